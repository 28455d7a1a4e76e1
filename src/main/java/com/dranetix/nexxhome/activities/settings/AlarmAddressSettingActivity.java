/*
 * Reads and writes a keypad address on a home device over Bluetooth LE, using the shared
 * BLEManager singleton as its only channel. Both the read and the write run the same chain: check
 * location and Bluetooth, find the device (already known or by scan), connect, authenticate
 * through AuthenticationTimerTask, then after a further pause send a D frame to read or an A frame
 * carrying the typed number to write. BLEManager calls back into this activity for scan, connect,
 * auth and response events, and each callback moves its work to the UI thread. The callbacks share
 * three pieces of state: isPostingAddress, isPacketSent and the single pending timeout runTask.
 */
package com.dranetix.nexxhome.activities.settings;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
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

/**
 * Serves as BLEManager's listener for four event kinds. onCreate sets these registrations and save
 * sets three of them again; onDeviceFound clears the scan registration and onConnected clears the
 * connect one once each has been used.
 */
public class AlarmAddressSettingActivity extends BaseActivity implements BLEManager.OnDeviceAuth, OnBLEListener, BLEManager.OnDeviceScan, BLEManager.OnDeviceConnected {
    private EditText mEditTextKeypad;
    /**
     * Package-private so AuthenticationRunnable can read the vendor ID and connection info. Every
     * flow dereferences it, so the screen relies on the selectedDevice extra.
     */
    HomeDevice homeDevice;
    /**
     * True from the moment authentication is scheduled until its result arrives, and again once a
     * read or write frame is built. It is false during the 2000 ms wait after a successful
     * authentication. While it is true, onConnectionFailed shows nothing.
     */
    private boolean isPacketSent;
    /**
     * Chooses which frame is sent after authentication: false (set by getAddress) sends the read
     * request, and true (set by save) sends the write.
     */
    private boolean isPostingAddress = false;
    private TextView textViewTitle;
    private Handler handler;
    /**
     * The one pending timeout. connectBLE, getAddress and save each replace it, so every
     * removeCallbacks(runTask) cancels only the latest one, and success paths must cancel it
     * before its dialog fires.
     */
    private Runnable runTask;
    private BLEManager bleManager;

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Bluetooth enable request returning RESULT_OK restarts the read. Any other
        // result leaves the screen idle.
        if (requestCode == BLEManager.REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                getAddress();
            }
        }
    }

    @Override
    public void onAuthFailed(String error) {
        isPacketSent = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
                String generic = getString(R.string.generic_error_ble);
                DialogUtil.showOkButtonDialog(AlarmAddressSettingActivity.this, "Ok", "BLE", generic);
            }
        });
    }

    @Override
    public void onAuthSuccess(BluetoothDevice device) {
        isPacketSent = false;
        // The 2000 ms wait runs on a Timer thread, and the frame is then built back on the UI
        // thread, where the EditText can be read.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the frame as sent before building it, so a connection drop
                        // reported from here on no longer shows an error.
                        isPacketSent = true;
                        if (isPostingAddress) {
                            JSONObject finalObject = new JSONObject();
                            JSONObject kNumInfoObject = new JSONObject();
                            try {
                                finalObject.put("did", homeDevice.getDeviceId());
                                // The write payload holds did, evt, an optional aid and data with
                                // kNum. kNum is the raw field text, which the Save button has
                                // already checked is not empty.
                                finalObject.put("evt", "80");
                                kNumInfoObject.put("kNum", mEditTextKeypad.getText().toString());

                                // A missing or unparsable stored account only leaves out aid; the
                                // write is still sent.
                                try {
                                    if (!TextUtils.isEmpty(AppPreference.getStringPreferences("userAccount"))) {
                                        Account account = new Gson().fromJson(AppPreference.getStringPreferences("userAccount"),Account.class);
                                        if (account != null && !TextUtils.isEmpty(account.getActionUserId())) {
                                            finalObject.put("aid", account.getActionUserId());
                                        }
                                    }
                                } catch (JsonSyntaxException | JSONException ex) {
                                    ex.printStackTrace();
                                }

                                finalObject.put("data", kNumInfoObject);
                                String data = finalObject.toString();
                                // The frame is the letter A followed by the JSON text, all inside
                                // parentheses, so a payload {...} is sent as (A{...}).
                                String key = "(A" + data + ")";
                                bleManager.saveKeypadAddress(key, homeDevice.getConnectionInfo());
                            } catch (Exception ex) {

                            }
                        } else {
                            JSONObject finalObject = new JSONObject();
                            try {
                                finalObject.put("did", homeDevice.getDeviceId());
                                String data = finalObject.toString();
                                // A read sends only the device ID, framed the same way but with D.
                                // The answer arrives in onResponse as GETKEYPADADDRESS.
                                String key = "(D" + data + ")";
                                Log.e("Test",key);
                                bleManager.getKeypadAddress(key, homeDevice.getConnectionInfo());
                            } catch (Exception ex) {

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
                // The connection arrived before the 3000 ms timeout set by connectBLE, so that
                // timeout's dialog is cancelled.
                handler.removeCallbacks(runTask);
                // Unregistering stops a later connect event from starting a second authentication.
                // save registers the listener again before its own attempt.
                bleManager.setOnDeviceConnected(null);
                // During a save, the progress text shown by save stays on screen.
                if (!isPostingAddress) {
                    showProgress("Getting keypad Address");
                }
                // The device is connected by now, so this goes straight to startAuthentication,
                // which connectOrAuthenticate always calls with zero delay.
                connectOrAuthenticate(1000, bleManager);
            }
        });
    }

    @Override
    public void onConnectionFailed(BluetoothDevice device, String message) {
        // Once authentication is under way or a frame has been sent, connection failures are left
        // to the auth and response callbacks.
        if (isPacketSent) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
                String generic = getString(R.string.generic_error_ble);
                DialogUtil.showOkButtonDialog(AlarmAddressSettingActivity.this, "Ok", "BLE",  generic);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_alarm_address_setting);

        if (getIntent() != null) {
            if (getIntent().hasExtra("selectedDevice")) {
                this.homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
                TextView tvDeviceSettingTitle = (TextView) findViewById(R.id.tvDeviceSettingTitle);
                tvDeviceSettingTitle.setText(homeDevice.getDeviceNickName());
            }
        }

        TextView tvDeviceName = (TextView) findViewById(R.id.tvDeviceName);
        // Unlike the title above, this line runs even when the extra is absent, so homeDevice must
        // already be set here.
        tvDeviceName.setText(homeDevice.getDeviceNickName());

        findViewById(R.id.ivDeviceSettingBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.tvDeviceSettingSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; any other text goes into the write frame
                // exactly as typed.
                if (TextUtils.isEmpty(mEditTextKeypad.getText().toString())) {
                    String generic = "Please enter keypad address.";
                    String ok = "Ok";
                    DialogUtil.showOkButtonDialog(AlarmAddressSettingActivity.this, ok, "Alert!", generic);
                } else {
                    save();
                }
            }
        });

        findViewById(R.id.ivDeviceSettingHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showHelpDialog(AlarmAddressSettingActivity.this, homeDevice.getProductCode(), "addresssettings", homeDevice.getDeviceId());
            }
        });

        // Main-looper handler that owns every timeout; onDestroy removes the pending one.
        handler = new Handler(Looper.getMainLooper());
        mEditTextKeypad = (EditText) findViewById(R.id.edtKeypadCode);
        // The manager is a shared singleton; these calls point its scan, connect, auth and
        // response callbacks at this screen.
        bleManager = BLEManager.getInstance();
        bleManager.setOnDeviceScan(this);
        bleManager.setOnDeviceConnected(this);
        bleManager.setOnDeviceAuth(this);
        bleManager.setOnBLEListener(this);
        // The screen reads the current address as soon as it opens.
        getAddress();
    }

    @Override
    public void onDataSendResponse(boolean isSuccess, String message) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timeout keeps its dialog from appearing on a destroyed activity, and the
        // disconnect keeps the singleton's links from outliving the screen.
        handler.removeCallbacks(runTask);
        bleManager.disConnectAllDevice();
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        Log.e("Address", device.getName());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The 2000 ms pause comes before the name check. The scan timeout set by
                // getAddress or save stays pending meanwhile and is cancelled only when the name
                // matches.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String name = device.getName();
                        // Devices are matched by advertised name against connectionInfo, ignoring
                        // case. A device with no name never matches, and other scan results are
                        // ignored.
                        if (!TextUtils.isEmpty(name) && name.equalsIgnoreCase(homeDevice.getConnectionInfo())) {
                            handler.removeCallbacks(runTask);
                            // Stopping the scan and clearing the scan listener keeps further
                            // results from starting a second connect.
                            bleManager.stopScan();
                            bleManager.setOnDeviceScan(null);
                            showProgress("Connecting");
                            connectOrAuthenticate(0, bleManager);
                        }
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onDisconnected(BluetoothDevice device, String message) {

    }


    @Override
    public void onResponse(boolean isSuccess, BLEManager.BLERequestType requestType, String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any response, successful or not, cancels the pending timeout first.
                handler.removeCallbacks(runTask);
                if (isSuccess) {
                    switch (requestType) {
                        case KEYPADADDRESS: {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                    String string = "Keypad number has been updated to your device.";
                                    String ok = "Ok";
                                    DialogUtil.showOkButtonDialog(AlarmAddressSettingActivity.this, ok, "BLE", string);
                                }
                            });
                        }
                        break;

                        case GETKEYPADADDRESS: {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                    // The response text is shown as the current address, and the
                                    // keyboard opens so the user can edit it and save.
                                    mEditTextKeypad.setText(response);
                                    CommonUtils.showSoftKeyboard(AlarmAddressSettingActivity.this, mEditTextKeypad);
                                }
                            });
                        }
                        break;

                        // Other request types do nothing here and leave the progress indicator
                        // showing.
                        default:
                            break;
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            String error = getString(R.string.generic_error_ble);
                            DialogUtil.showOkButtonDialog(AlarmAddressSettingActivity.this, "Ok", "BLE", error);
                        }
                    });
                }
            }
        });
    }


    @Override
    public void onScanFailed(String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
                String generic = getString(R.string.generic_error_ble);
                DialogUtil.showOkButtonDialog(AlarmAddressSettingActivity.this, "Ok", "BLE", generic);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void connectBLE() {
        // 3000 ms is the window for the connection: if onConnected has not cancelled this task by
        // then, the not-found dialog appears.
        runTask = new Runnable() {
            @Override
            public void run() {
                dismiss();
                String msg = getString(R.string.device_not_found);
                DialogUtil.showOkButtonDialog(AlarmAddressSettingActivity.this, "Ok", "Alert!", msg);
            }
        };
        handler.postDelayed(runTask, 3000);
        this.bleManager.connectDevice(this.homeDevice.getConnectionInfo());
    }

    /**
     * Read flow. Checks run in order: location first, then BLE through isConnected(). A failing
     * check only prompts and returns, so the read must be started again; onActivityResult with
     * the Bluetooth enable request does that.
     */
    private void getAddress() {
        // Resets the mode, so a read that follows a save sends the D frame.
        isPostingAddress = false;
        bleManager.intializeBLEManager(this, "");
        if (!bleManager.isLocationOn()) {
            String generic = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                generic = "Please enable location service and set permission 'access GPS all time'";
            } else {
                generic = "Please enable location service and allow permission.";
            }
            String setting = "Setting";
            DialogUtil.showBLELocationPermissionButtonDialog(this, setting, "Alert!", generic);
        } else if (!bleManager.isConnected()) {
            // Enabling Bluetooth comes back through onActivityResult, which calls this method
            // again. A save that stops at this step in save() therefore resumes as a read.
            bleManager.enableBLE();
        } else {
            showProgress("Searching Device");
            // A device already known to the manager skips the scan. Otherwise the scan has 15000
            // ms before the not-found dialog appears.
            if (bleManager.isDeviceFound(homeDevice.getConnectionInfo())) {
                connectBLE();
            } else {
                runTask = new Runnable() {
                    @Override
                    public void run() {
                        bleManager.stopScan();
                        dismiss();
                        String msg = getString(R.string.device_not_found);
                        DialogUtil.showOkButtonDialog(AlarmAddressSettingActivity.this, "Ok", "Alert!", msg);
                    }
                };
                handler.postDelayed(runTask, 15000);
                bleManager.startScan(homeDevice.getConnectionInfo());
            }
        }
    }

    void startAuthentication(int delay, BLEManager manager) {
        try {
            // Set before scheduling so that onConnectionFailed stays silent during the wait; a
            // scheduling failure clears it again.
            this.isPacketSent = true;
            // Authentication replaces the connect or scan timeout.
            handler.removeCallbacks(runTask);
            // The task runs on a Timer thread and posts AuthenticationRunnable to the UI thread.
            new Timer().schedule(new AuthenticationTimerTask(this, manager), delay);
        } catch (Exception ex) {
            ex.printStackTrace();
            isPacketSent = false;
        }
    }

    void connectOrAuthenticate(int delay, BLEManager manager) {
        // If there is no link to this device yet, this connects and waits for onConnected, which
        // calls back into this method to authenticate.
        if (!manager.isConnectedDevice(homeDevice.getConnectionInfo())) {
            connectBLE();
        } else {
            startAuthentication(0, manager);
        }
    }

    void save() {
        // Write mode must be set before any other step so that onAuthSuccess sends the A frame.
        isPostingAddress = true;
        // Cancels any timeout left from the read flow, which would otherwise show its dialog
        // during the save.
        handler.removeCallbacks(runTask);
        if (!bleManager.isLocationOn()) {
            String generic = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                generic = "Please enable location service and set permission 'access GPS all time'";
            } else {
                generic = "Please enable location service and allow permission.";
            }
            String setting = "Setting";
            DialogUtil.showBLELocationPermissionButtonDialog(this, setting, "Alert!", generic);
        } else {
            if (!bleManager.isConnected()) {
                bleManager.enableBLE();
            } else {
                showProgress("Updating keypad number");
                // Registers the connect, auth and response listeners again, because onConnected
                // cleared the connect listener after the read.
                bleManager.setOnDeviceConnected(this);
                bleManager.setOnDeviceAuth(this);
                bleManager.setOnBLEListener(this);
                if (bleManager.isDeviceFound(homeDevice.getConnectionInfo())) {
                    connectOrAuthenticate(1000, bleManager);
                } else {
                    runTask = new Runnable() {
                        @Override
                        public void run() {
                            bleManager.stopScan();
                            dismiss();
                            String msg = getString(R.string.ble_time_out);
                            DialogUtil.showOkButtonDialog(AlarmAddressSettingActivity.this, "Ok", "Alert!", msg);
                        }
                    };
                    // A save allows 30000 ms, twice the 15000 ms scan window of the read flow, and
                    // shows the time-out message instead of not-found.
                    handler.postDelayed(runTask, 30000);
                    bleManager.startScan(homeDevice.getConnectionInfo());
                }
            }
        }
    }
}
