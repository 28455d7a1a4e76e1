/*
 * Runs the BLE WiFi-change sequence once a GATT connection is reported. After a one-second delay
 * it authenticates the device, and after successful authentication and another one-second delay it
 * sends the stored payload. Each delay runs on a new java.util.Timer thread and each BLE call goes
 * back to the UI thread, so every step repeats the activity check. Connection failures and
 * disconnects are only logged, with no retry or dialog.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.dranetix.nexxhome.models.BleConfigModel;
import com.dranetix.nexxhome.utils.BLEManager;
import com.dranetix.nexxhome.utils.DialogUtil;

import java.util.Timer;
import java.util.TimerTask;

class ChangeWiFiFragment$15 implements BLEManager.OnDeviceConnected {
    /**
     * Supplies the vendor device id used to build the authentication code.
     */
    final BleConfigModel model;
    final ChangeWiFiFragment fragment ;
    final String data;

    ChangeWiFiFragment$15(ChangeWiFiFragment fragment, BleConfigModel bleConfigModel, String str) {
        this.fragment = fragment;
        this.model = bleConfigModel;
        this.data =str;
    }

    public void onConnected(BluetoothDevice device, BluetoothGatt gatt) {
        // If the fragment has no activity when the connection is reported, neither authentication
        // nor the send ever starts.
        if (fragment.getActivity() != null) {
            // Authenticate a second after connecting, then send the data a second after authentication
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    Activity activity = fragment.getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The code wraps a fixed "(7" prefix and ")" around the vendor id; for
                            // example, an id of 42 gives "(742)".
                            String deviceCode = "(7" + model.getVendorDeviceId() + ")";
                            // This inline callback behaves like ChangeWiFiFragment$14: failure
                            // logs and shows an OK dialog, and success schedules the delayed send.
                            fragment.bleManager.authenticateDevice(fragment.bleDeviceName, deviceCode, new BLEManager.OnDeviceAuth() {
                                public void onAuthFailed(final String error) {
                                   if (fragment.getActivity() != null) {
                                       fragment.getActivity().runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               fragment.setLog("Exception", "Auth failed "+fragment.bleDeviceName+" msg : "+error, "", "");
                                               DialogUtil.showOkButtonDialog(fragment.getActivity(), "Ok", "Auth Failed", "You are not authenticated to use this device.");
                                           }
                                       });
                                   }
                                }

                                public void onAuthSuccess(BluetoothDevice device) {
                                    if (fragment.getActivity() != null) {
                                        fragment.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new Timer().schedule(new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        // The activity is read again because it may be gone
                                                        // after the second delay; without this check the
                                                        // send would be posted through a null activity.
                                                        Activity activity = fragment.getActivity();
                                                        if (activity == null) return;
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Logs the whole payload at error level before it is
                                                                // sent.
                                                                Log.e("BLE", "send " + data);
                                                                fragment.bleManager.sendData(data, fragment.bleDeviceName, true);
                                                            }
                                                        });
                                                    }
                                                }, 1000);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                }
            }, 1000);
        }
    }

    /**
     * Only records the failure in the fragment log; nothing is retried here.
     */
    public void onConnectionFailed(BluetoothDevice device, String error) {
        fragment.setLog("Exception", "Connection failed "+fragment.bleDeviceName+" msg : "+error, "", "");
    }

    /**
     * A disconnect at any point in the sequence, including during the delays, is also only logged,
     * so pending timers still fire and try to authenticate or send.
     */
    public void onDisconnected(BluetoothDevice device, String error) {
        fragment.setLog("Exception", "Disconnected "+fragment.bleDeviceName+" msg : "+error, "", "");
    }
}
