/*
 * Reads the alarm access code from a home device over Bluetooth LE when the screen opens, and
 * writes a new four-digit code back when the user saves. Both passes follow one chain: check
 * location and Bluetooth, connect at once if the device is already found or else scan for it,
 * authenticate with the vendor id, then send a read or a write request. The BLEManager singleton
 * reports each stage through the listener callbacks this activity implements. The isPostingAddress
 * flag picks read or write after authentication. A single runTask posted on the main handler is
 * the timeout for whichever stage is waiting, and the next stage to arrive cancels it.
 */
package com.dranetix.nexxhome.activities.settings;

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
 * Each BLEManager callback that touches views or dialogs moves onto the UI thread with
 * runOnUiThread first.
 */
public class MasterCodeActivity extends BaseActivity implements BLEManager.OnDeviceAuth, OnBLEListener,
        BLEManager.OnDeviceScan, BLEManager.OnDeviceConnected {

    /**
     * Supplies the connection info, device id and vendor id used by every scan, connect and
     * request below.
     */
    HomeDevice homeDevice;
    private BLEManager bleManager;
    private Handler handler;
    /**
     * True once authentication has been scheduled or a request is about to go out; while it is
     * set, onConnectionFailed shows no error dialog.
     */
    private boolean isPacketSent;
    /**
     * False for the read pass started by getMaster and true for the write pass started by save;
     * onAuthSuccess uses it to choose the request and onConnected to choose the progress text.
     */
    private boolean isPostingAddress = false;


    /**
     * Timeout for the current stage. Each stage replaces this reference, so
     * removeCallbacks(runTask) cancels only the most recently assigned task.
     */
    private Runnable runTask;
    private EditText mEditTextMaster;

    private void connectBLE() {
        runTask = new Runnable() {
            @Override
            public void run() {
                dismiss();
                DialogUtil.showOkButtonDialog(MasterCodeActivity.this, "Ok", "Alert!", "Device not connected. Please stay nearby devices to communication.");
            }
        };
        // onConnected cancels this 5000 ms timeout; if no connection arrives in time, the progress
        // is dismissed and the not-connected alert is shown.
        handler.postDelayed(runTask, 5000);//Wait 5 sec for the connection
        bleManager.connectDevice(homeDevice.getConnectionInfo());
    }

    /**
     * Read pass. When Bluetooth is off, it is only switched on and the pass stops; it is re-run
     * when the Bluetooth enable request returns RESULT_OK.
     */
    private void getMaster() {
        isPostingAddress = false;
        bleManager.intializeBLEManager(this, "");
        // Both early returns happen before showProgress, so no spinner is left open; on Android 10
        // (Q) and later the message asks for all-time location access.
        if (!bleManager.isLocationOn()) {
            String message = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    ? "Please enable location service and set permission 'access GPS all time'"
                    : "Please enable location service and allow permission.";
            DialogUtil.showBLELocationPermissionButtonDialog(this, "Setting", "Alert!", message);
            return;
        } else if (!bleManager.isConnected()) {
            // After the enable prompt, onActivityResult restarts this read pass.
            bleManager.enableBLE();
            return;
        }

        showProgress("Searching Device");
        // A device that is already known skips scanning and goes straight to connecting.
        if (bleManager.isDeviceFound(homeDevice.getConnectionInfo())) {
            connectBLE(); //connect if device found
        } else { //Scan until device found
            runTask = new Runnable() {
                @Override
                public void run() {
                    bleManager.stopScan();
                    dismiss();
                    DialogUtil.showOkButtonDialog(MasterCodeActivity.this, "Ok", "Alert!", getString(R.string.device_not_found));
                }
            };
            // 5000 * 4 gives a 20000 ms scan window; onDeviceFound cancels it once a matching name
            // is seen.
            handler.postDelayed(runTask, 5000 * 4);//Wait for 20 sec
            bleManager.startScan(homeDevice.getConnectionInfo());
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful answer to the Bluetooth enable request resumes, and it always resumes
        // with the read pass.
        if (requestCode == BLEManager.REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            getMaster();
        }
    }

    @Override
    public void onAuthFailed(String response) {
        // Clearing the flag lets a later connection failure report its error dialog again.
        isPacketSent = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
                DialogUtil.showOkButtonDialog(MasterCodeActivity.this, "Ok", "BLE", getString(R.string.generic_error_ble));
            }
        });
    }

    @Override
    public void onAuthSuccess(BluetoothDevice device) {
        // The flag is cleared here and set again inside the timer 2000 ms later, so a connection
        // failure in that gap still raises the error dialog.
        isPacketSent = false;
        // The Timer runs its task on a background thread, which is why the request is built inside
        // runOnUiThread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isPacketSent = true;
                        if (isPostingAddress) {//Storing login pin
                            try {
                                // With device id D1, code 1234 and no stored account, the request
                                // becomes (A{"did":"D1","evt":"80","data":{"master":"1234"}}); the
                                // reply comes back in onResponse as UPDATEMASTERCODE.
                                JSONObject masterLoginJSON = new JSONObject();
                                JSONObject requestContent = new JSONObject();
                                masterLoginJSON.put("did", homeDevice.getDeviceId());
                                masterLoginJSON.put("evt", "80");
                                requestContent.put("master", mEditTextMaster.getText().toString());
                                try {
                                    // The aid field is optional: a missing or unparseable stored
                                    // account leaves it out, and the write still goes ahead.
                                    if (!TextUtils.isEmpty(AppPreference.getStringPreferences("userAccount"))) {
                                        Gson gson = new Gson();
                                        Account account = gson.fromJson(AppPreference.getStringPreferences("userAccount"), Account.class);
                                        if (account != null && !TextUtils.isEmpty(account.getActionUserId())) {
                                            masterLoginJSON.put("aid", account.getActionUserId());
                                        }
                                    }
                                } catch (JsonSyntaxException | JSONException e) {
                                    e.printStackTrace();
                                }
                                masterLoginJSON.put("data", requestContent);
                                String requestStr = "(A" + masterLoginJSON.toString() + ")";
                                bleManager.saveMasterCode(requestStr, homeDevice.getConnectionInfo());
                            } catch (Exception e) {

                            }
                        } else {
                            try {
                                // The read request carries only the device id, for example
                                // (E{"did":"D1"}); the code comes back in onResponse as
                                // GETMASTERCODE.
                                JSONObject masterLoginJSON = new JSONObject();
                                masterLoginJSON.put("did", homeDevice.getDeviceId());

                                String requestStr = "(E" + masterLoginJSON.toString() + ")";
                                Log.e("Test", requestStr);
                                bleManager.getMasterCode(requestStr, homeDevice.getConnectionInfo());
                            } catch (Exception e) {

                            }
                        }
                    }
                });

            }
        }, 2000);//Wait for 2 sec
    }

    @Override
    public void onConnected(BluetoothDevice device, BluetoothGatt serialPort) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The connection arrived, so the 5000 ms timeout armed by connectBLE is cancelled.
                handler.removeCallbacks(runTask);
                // Clearing the listener stops further connect events from reaching this activity;
                // save registers it again before its own pass.
                bleManager.setOnDeviceConnected(null);
                // During a save, the "Updating Alarm Access Code" progress set by save stays on
                // screen.
                if (!isPostingAddress)
                    showProgress("Getting Alarm Access Code");
                connectAndAuthenticate(1000, bleManager);
            }
        });

    }

    @Override
    public void onConnectionFailed(BluetoothDevice device, String errorMessage) {
        Log.e("BLE", "Connection Failed");
        // Once authentication is under way, connection failures are dropped without a dialog.
        if (isPacketSent) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
                DialogUtil.showOkButtonDialog(MasterCodeActivity.this, "Ok", "BLE", getString(R.string.generic_error_ble));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_code);
        CommonUtils.adjustFontScale(this,getResources().getConfiguration());
        // The selected device arrives as a serializable extra and is the only source of
        // homeDevice.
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
                // Only the length is checked, and exactly four characters are needed before save
                // runs.
                if (mEditTextMaster.getText().toString().length() == 4) {
                    save();
                } else
                    DialogUtil.showOkButtonDialog(MasterCodeActivity.this, "Ok", "Alert!",
                            "Please enter 4 digits master code.");
            }
        });


        findViewById(R.id.ivDeviceSettingHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showHelpDialog(MasterCodeActivity.this, homeDevice.getProductCode(), "alarmaccesscode",
                        homeDevice.getDeviceId());
            }
        });

        // All timeouts are posted on this main-looper handler, so they run on the UI thread and
        // removeCallbacks can cancel them.
        handler = new Handler(Looper.getMainLooper());
        mEditTextMaster = findViewById(R.id.edtMasterCode);
        // The manager is a shared singleton, so this activity registers itself for scan, connect,
        // auth and data callbacks before the read pass starts.
        bleManager = BLEManager.getInstance();
        bleManager.setOnDeviceScan(this);
        bleManager.setOnDeviceConnected(this);
        bleManager.setOnDeviceAuth(this);
        bleManager.setOnBLEListener(this);

        getMaster();
    }

    @Override
    public void onDataSendResponse(boolean status, String message) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending timeout is removed first so it cannot fire a dialog after the activity is
        // gone; then every device is disconnected.
        handler.removeCallbacks(runTask);
        bleManager.disConnectAllDevice();
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        Log.e("Installer code found", device.getName());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This local handler shadows the field, and the name check waits 2000 ms; the
                // field is reached below as MasterCodeActivity.this.handler.
                android.os.Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String bleName = device.getName();
                        // The match ignores case, so a device named "ABC" matches connection info
                        // "abc"; nameless or other devices are ignored, and the scan and its
                        // timeout keep running.
                        if (!TextUtils.isEmpty(bleName) && bleName.equalsIgnoreCase(homeDevice.getConnectionInfo())) {
                            MasterCodeActivity.this.handler.removeCallbacks(runTask);
                            bleManager.stopScan();
                            // Clearing the scan listener stops later found events from starting a
                            // second connection.
                            bleManager.setOnDeviceScan(null);
                            showProgress("Connecting");
                            // connectAndAuthenticate either connects first or, if the link is
                            // already up, goes on to authentication.
                            connectAndAuthenticate(0, bleManager);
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
    public void onResponse(final boolean status, final BLEManager.BLERequestType requestType, final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any response, success or failure, cancels the pending timeout.
                handler.removeCallbacks(runTask);
                if (status) {
                    switch (requestType) {
                        case GETMASTERCODE:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                    Log.e("Code", "Alarm access code received");
                                    // The code read from the device fills the field, ready for
                                    // editing and saving.
                                    mEditTextMaster.setText(response);
                                    CommonUtils.showSoftKeyboard(MasterCodeActivity.this, mEditTextMaster);
                                }
                            });
                            break;
                        case UPDATEMASTERCODE:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                    DialogUtil.showOkButtonDialog(MasterCodeActivity.this, "Ok", "BLE", "Alarm Access Code has been updated to your device.");
                                }
                            });
                            break;
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            DialogUtil.showOkButtonDialog(MasterCodeActivity.this, "Ok", "BLE", getString(R.string.generic_error_ble));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onScanFailed(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
                DialogUtil.showOkButtonDialog(MasterCodeActivity.this, "Ok", "BLE", getString(R.string.generic_error_ble));
            }
        });
    }

    void scheduleAuthentication(int timeInterval, final BLEManager bleManager) {
        try {
            // The flag is set before the timer so that a connection failure between scheduling and
            // sending raises no dialog; the catch clears it if scheduling throws.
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
                            String deviceVendorId = homeDevice.getVendorDeviceId();
                            // The payload wraps the vendor device id, so vendor id V9 gives (7V9);
                            // the result comes back through onAuthSuccess or onAuthFailed.
                            String payLoad = "(7" + deviceVendorId + ")";
                            bleManager.authenticateDevice(homeDevice.getConnectionInfo(), payLoad);
                        }
                    });
                }
            }, timeInterval);
        } catch (Exception e) {
            e.printStackTrace();
            isPacketSent = false;
        }
    }

    void connectAndAuthenticate(int interval, BLEManager bleManager) {
        // When the device is not linked, connectBLE connects it and onConnected calls back here;
        // when it is linked, authentication is scheduled with no delay.
        if (!bleManager.isConnectedDevice(homeDevice.getConnectionInfo())) {
            connectBLE();
        } else {
            scheduleAuthentication(0, bleManager);
        }
    }

    void save() {
        // Setting the flag first makes onAuthSuccess send the write request and keeps onConnected
        // from replacing the progress text.
        isPostingAddress = true;
        // Any timeout still left from the read pass is cancelled before this pass arms its own.
        handler.removeCallbacks(runTask);
        if (!bleManager.isLocationOn()) {
            String message = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    ? "Please enable location service and set permission 'access GPS all time'"
                    : "Please enable location service and allow permission.";
            DialogUtil.showBLELocationPermissionButtonDialog(this, "Setting", "Alert!", message);
            return;
        } else if (!bleManager.isConnected()) {
            bleManager.enableBLE();
            return;
        }

        showProgress("Updating Alarm Access Code");
        // The listeners are registered again because onConnected cleared the connected listener
        // during the read pass.
        bleManager.setOnDeviceConnected(MasterCodeActivity.this);
        bleManager.setOnDeviceAuth(MasterCodeActivity.this);
        bleManager.setOnBLEListener(MasterCodeActivity.this);
        if (bleManager.isDeviceFound(homeDevice.getConnectionInfo())) {
            connectAndAuthenticate(1000, bleManager);
        } else {
            runTask = new Runnable() {
                @Override
                public void run() {
                    bleManager.stopScan();
                    dismiss();
                    DialogUtil.showOkButtonDialog(MasterCodeActivity.this, "Ok", "Alert!",
                            getString(R.string.ble_time_out));
                }
            };
            // 5000 * 6 gives a 30000 ms scan window, after which the scan stops and the time-out
            // message is shown.
            handler.postDelayed(runTask, 5000 * 6);
            bleManager.startScan(homeDevice.getConnectionInfo());
        }
    }
}
