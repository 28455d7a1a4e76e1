/*
 * Reads and writes an installer code on a Bluetooth LE home device through the shared BLEManager
 * instance. onCreate registers this activity as the scan, connect, auth and response listener,
 * then getMaster checks location and Bluetooth and either scans for the device or connects to it.
 * Once connected, an authentication packet is sent, and onAuthSuccess then sends a read command
 * or, after save, a write command carrying the typed code. isPostingAddress chooses read or write,
 * and handler with runTask holds one pending timeout that later callbacks cancel. onResponse fills
 * the field or confirms the update.
 */
package com.dranetix.nexxhome.activities.settings;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.models.Account;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.BLEManager;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.OnBLEListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallerCodeActivity extends BaseActivity implements BLEManager.OnDeviceAuth, OnBLEListener, BLEManager.OnDeviceScan,BLEManager.OnDeviceConnected {

    /**
     * Set true when authentication is scheduled and again just before a command goes out; while
     * true, onConnectionFailed stays silent. It is cleared on auth success or failure, or if
     * scheduling throws.
     */
    private boolean isPacketSent;

    /**
     * False after getMaster (read the code), true after save (write it); onConnected and
     * onAuthSuccess branch on it.
     */
    private boolean isPostingAddress = false;
    /**
     * Main-looper handler that runs the timeout runnables, so their dialogs appear on the UI
     * thread.
     */
    private Handler handler;
    /**
     * The single pending timeout; connectBLE, getMaster and save each replace it, so
     * removeCallbacks only cancels the most recent one.
     */
    private Runnable runTask;
    /**
     * Comes from the "selectedDevice" extra; its connection info is both the scan name to match
     * and the connect target, and its device id goes into every command payload.
     */
    HomeDevice homeDevice;
    private BLEManager bleManager;
    private Context mContext;
    private EditText mEditTextInstaller;

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return for the Bluetooth enable request restarts the read. A
        // cancelled result leaves the screen idle.
        if(requestCode == BLEManager.REQUEST_ENABLE_BT){
            if(resultCode == Activity.RESULT_OK){
                getMaster();
            }
        }
    }

    @Override
    public void onAuthFailed(String description) {
        // Clearing the flag lets a later connection failure show its error again.
        isPacketSent=false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
                DialogUtil.showOkButtonDialog(mContext,"Ok", "BLE", getString(R.string.generic_error_ble));
            }
        });

    }

    @Override
    public void onAuthSuccess(BluetoothDevice device) {
        isPacketSent = false;
        // The command is sent 2000 ms after authentication succeeds, on the UI thread, because the
        // Timer runs on its own thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isPacketSent = true;
                        // Write mode builds a payload such as
                        // {"did":"D1","evt":"80","data":{"installer":"1234"}} for device id D1 and
                        // typed code 1234.
                        if (isPostingAddress) {
                            JSONObject j = new JSONObject();
                            JSONObject jsonData = new JSONObject();
                            try {
                                j.put("did", homeDevice.getDeviceId());
                                j.put("evt", "80");
                                jsonData.put("installer", mEditTextInstaller.getText().toString());
                                // The action user id is optional: a missing or unparsable saved
                                // account only logs, and the command still goes out without "aid".
                                try {
                                    if (!TextUtils.isEmpty(AppPreference.getStringPreferences("userAccount"))) {
                                        Gson gson = new Gson();
                                        Account account = gson.fromJson(AppPreference.getStringPreferences("userAccount"), Account.class);
                                        if (account != null && !TextUtils.isEmpty(account.getActionUserId())) {
                                            j.put("aid", account.getActionUserId());
                                        }
                                    }
                                } catch (JsonSyntaxException | JSONException e) {
                                    e.printStackTrace();
                                }
                                j.put("data", jsonData);
                                // Framing is "(A" + JSON + ")", so the example above is sent as
                                // (A{...}) through saveInstallerCode.
                                String command = "(A".concat(j.toString()).concat(")");
                                bleManager.saveInstallerCode(command, homeDevice.getConnectionInfo());
                            } catch (Exception e) {
                                Log.e("Installler", e.getLocalizedMessage());
                            }
                        } else {
                            // Read mode sends only the device id, framed as "(F" + JSON + ")",
                            // e.g. (F{"did":"D1"}), through getInstallerCode.
                            JSONObject j = new JSONObject();
                            try {
                                j.put("did", homeDevice.getDeviceId());
                                String command = "(F".concat(j.toString()).concat(")");
                                Log.e("Test", command);
                                bleManager.getInstallerCode(command, homeDevice.getConnectionInfo());
                            } catch (Exception e) {

                            }
                        }
                    }
                });
            }
        }, 2000);
    }


    @Override
    public void onConnected(BluetoothDevice device, BluetoothGatt gatt) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Connection arrived, so the 5-second connect timeout is cancelled; detaching the
                // connect listener keeps a later reconnection from re-entering this path, and save
                // registers it again.
                handler.removeCallbacks(runTask);
                bleManager.setOnDeviceConnected(null);
                // Save has already shown "Updating Installer code", so a progress message is only
                // added for the read flow.
                if (!isPostingAddress) {
                    showProgress("Getting Installer Code");
                }
                authenticateWhenConnected(1000, bleManager);
            }
        });
    }

    @Override
    public void onConnectionFailed(BluetoothDevice device, String errorMessage) {
        // Once a command has been sent, a dropped connection is not reported as an error here.
        if (isPacketSent) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
                DialogUtil.showOkButtonDialog(mContext,"Ok", "BLE", getString(R.string.generic_error_ble));
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installer_code);
        mContext = InstallerCodeActivity.this;
        CommonUtils.adjustFontScale(this,getResources().getConfiguration());
        // The device title is only set when the extra is present; the lines below use homeDevice
        // unconditionally.
        if (getIntent() != null && getIntent().hasExtra("selectedDevice")) {
            homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
            ((TextView) findViewById(R.id.tvDeviceSettingTitle)).setText(homeDevice.getDeviceNickName());
        }
        ((TextView) findViewById(R.id.tvDeviceName)).setText(homeDevice.getDeviceNickName());
        findViewById(R.id.ivDeviceSettingBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tvDeviceSettingSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code is rejected with a dialog; only non-empty text reaches save.
                if (TextUtils.isEmpty(mEditTextInstaller.getText().toString())) {
                    DialogUtil.showOkButtonDialog(mContext,"Ok", "Alert!", "Please enter Installer Code.");
                } else {
                    save();
                }

            }
        });
        findViewById(R.id.ivDeviceSettingHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showHelpDialog(InstallerCodeActivity.this,homeDevice.getProductCode(),"installcode",homeDevice.getDeviceId());
            }
        });
        // Created before getMaster runs, because getMaster and connectBLE post timeouts on it.
        handler = new Handler(Looper.getMainLooper());
        mEditTextInstaller = findViewById(R.id.edtInstalerCode);
        // All four listener roles are bound to this activity before the read starts, so every BLE
        // callback lands here.
        bleManager = BLEManager.getInstance();
        bleManager.setOnDeviceScan(this);
        bleManager.setOnDeviceConnected(this);
        bleManager.setOnDeviceAuth(this);
        bleManager.setOnBLEListener(this);
        getMaster();
    }

    @Override
    public void onDataSendResponse(boolean status, String error) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timeout stops its dialog from firing after the activity is gone, and all
        // BLE connections are closed.
        handler.removeCallbacks(runTask);
        bleManager.disConnectAllDevice();
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        Log.e("Installer code found",device.getName());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each scan hit is checked after a further 2000 ms; only a name equal, ignoring
                // case, to the device's connection info stops the scan and moves on to connecting.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String deviceName = device.getName();
                        if(!TextUtils.isEmpty(deviceName) && deviceName.equalsIgnoreCase(homeDevice.getConnectionInfo())){
                            handler.removeCallbacks(runTask);
                            bleManager.stopScan();
                            // Detaching the scan listener stops later scan results from starting a
                            // second connection.
                            bleManager.setOnDeviceScan(null);
                            showProgress("Connecting");
                            authenticateWhenConnected(0, bleManager);
                        }
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onDisconnected(BluetoothDevice device, String errorMessage) {

    }

    @Override
    public void onResponse(boolean status, BLEManager.BLERequestType requestType, String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any response cancels the pending timeout, so a late "device not found" dialog
                // cannot follow a result.
                handler.removeCallbacks(runTask);
                if (status) {
                    switch (requestType) {
                        // A read result replaces the field text and opens the keyboard so the user
                        // can edit it and save.
                        case GETINSTALLERCODE:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                    mEditTextInstaller.setText(response);
                                    CommonUtils.showSoftKeyboard(InstallerCodeActivity.this, mEditTextInstaller);
                                }
                            });
                            break;
                        case UPDATEINSTALLERCODE:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                    DialogUtil.showOkButtonDialog(mContext,"Ok", "BLE", "Installer code has been updated to your device.");
                                }
                            });
                            break;
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            DialogUtil.showOkButtonDialog(mContext,"Ok", "BLE", getString(R.string.generic_error_ble));
                        }
                    });

                }
            }
        });

    }

    @Override
    public void onScanFailed(String description) {
        // Scanning stopped with an error: the progress is closed and the generic BLE error shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
                DialogUtil.showOkButtonDialog(mContext,"Ok", "BLE", getString(R.string.generic_error_ble));
            }
        });

    }

    /**
     * Marks a packet as in flight, cancels the timeout, and after the delay sends the
     * authentication packet from the UI thread; for vendor id V1 the packet is (7V1). The outcome
     * returns through onAuthSuccess or onAuthFailed.
     */
    void scheduleAuthentication(int delay, BLEManager manager) {
        try {

            isPacketSent = true;
            handler.removeCallbacks(runTask);
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("GATT", "Connected Sending data");
                            // Authentication packet carries the vendor device id
                            String authCommand = "(7" + homeDevice.getVendorDeviceId() + ")";
                            manager.authenticateDevice(homeDevice.getConnectionInfo(), authCommand);
                        }
                    });
                }
            }, delay);
        } catch (Exception e) {
            e.printStackTrace();
            isPacketSent = false;
        }
    }

    /**
     * Not yet connected: connectBLE starts the connection, and onConnected calls back into this
     * method, which then finds the device connected and schedules authentication. The delay
     * argument is not forwarded; authentication is always scheduled with 0.
     */
    void authenticateWhenConnected(int delay, BLEManager manager) {
        if (!manager.isConnectedDevice(homeDevice.getConnectionInfo())) {
            connectBLE();
        } else {
            scheduleAuthentication(0, manager);
        }
    }

    private void connectBLE() {
        // Gives the connection 5000 ms; onConnected removes this runnable, otherwise the "device
        // not found" dialog appears.
        runTask = new Runnable() {
            @Override
            public void run() {
                dismiss();
                DialogUtil.showOkButtonDialog(InstallerCodeActivity.this, "Ok", "Alert!", getString(R.string.device_not_found));
            }
        };
        handler.postDelayed(runTask, 5000);
        bleManager.connectDevice(homeDevice.getConnectionInfo());
    }

    /**
     * Checks run in order: location service, then Bluetooth, then the device search. When
     * Bluetooth is off, enableBLE is called, and a successful REQUEST_ENABLE_BT result in
     * onActivityResult reruns this method.
     */
    private void getMaster() {

        // Resets the activity to read mode, which also happens when Bluetooth is re-enabled after
        // a save attempt.
        isPostingAddress = false;
        bleManager.intializeBLEManager(InstallerCodeActivity.this,"");

        if(!bleManager.isLocationOn())
        {
            DialogUtil.showBLELocationPermissionButtonDialog(this, "Setting", "Alert!",  Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "Please enable location service and set permission 'access GPS all time'" : "Please enable location service and allow permission.");
        }
        else if (!bleManager.isConnected()){
            bleManager.enableBLE();
        }
        else {
            showProgress("Searching Device");
            // A device BLEManager already knows is connected directly; otherwise a scan starts
            // with a 15000 ms timeout that also stops the scan.
            if (bleManager.isDeviceFound(homeDevice.getConnectionInfo())) {
                connectBLE();
            } else {
                runTask = new Runnable() {
                    @Override
                    public void run() {
                        bleManager.stopScan();
                        dismiss();
                        DialogUtil.showOkButtonDialog(InstallerCodeActivity.this,"Ok", "Alert!", getString(R.string.device_not_found));
                    }
                };
                handler.postDelayed(runTask, 15000);
                bleManager.startScan(homeDevice.getConnectionInfo());
            }
        }
    }

    /**
     * Switches to write mode and cancels any earlier timeout before starting; the connect, auth
     * and response listeners are re-registered because onConnected detaches the connect listener.
     */
    void save() {
        isPostingAddress = true;
        handler.removeCallbacks(runTask);
        if (bleManager.isLocationOn())
        {
            if (bleManager.isConnected()) {
                showProgress("Updating Installer code");
                bleManager.setOnDeviceConnected(this);
                bleManager.setOnDeviceAuth(this);
                bleManager.setOnBLEListener(this);
                // A known device goes straight to connect or authenticate; otherwise a scan gets
                // 30000 ms before it is stopped and a timeout dialog shown.
                if (bleManager.isDeviceFound(homeDevice.getConnectionInfo())) {
                    authenticateWhenConnected(1000, bleManager);
                } else {
                    runTask = new Runnable() {
                        @Override
                        public void run() {
                            bleManager.stopScan();
                            dismiss();
                            DialogUtil.showOkButtonDialog(InstallerCodeActivity.this,"Ok", "Alert!", getString(R.string.ble_time_out));
                        }
                    };
                    handler.postDelayed(runTask, 30000);
                    bleManager.startScan(homeDevice.getConnectionInfo());
                }
            } else {
                // Bluetooth is off, so it is enabled; when that returns, onActivityResult runs a
                // read, not the save.
                bleManager.enableBLE();
            }
        }
        else {
            DialogUtil.showBLELocationPermissionButtonDialog(this, "Setting", "Alert!",  Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "Please enable location service and set permission 'access GPS all time'" : "Please enable location service and allow permission.");
        }
    }
}
