/*
 * Handles the result of authenticating a BLE device for the fragment. Failure is logged and
 * reported in an OK dialog. Success waits one second on a java.util.Timer, then, back on the UI
 * thread, passes the stored payload to the fragment's bleManager for the device named by
 * bleDeviceName. Each step first checks that the fragment still has an activity, so a detached
 * fragment drops the result without a message.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.dranetix.nexxhome.utils.BLEManager;
import com.dranetix.nexxhome.utils.DialogUtil;

import java.util.Timer;
import java.util.TimerTask;

class ChangeWiFiFragment$14 implements BLEManager.OnDeviceAuth {
    final ChangeWiFiFragment fragment;
    /**
     * Payload passed unchanged to sendData once authentication succeeds.
     */
    final String data;

    ChangeWiFiFragment$14(ChangeWiFiFragment fragment, String str) {
        this.fragment = fragment;
        this.data = str;
    }

    public void onAuthFailed(final String error) {
        if (this.fragment.getActivity() != null) {
            this.fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.setLog("Exception", "Auth failed "+fragment.bleDeviceName+" msg : "+error, "", "");
                    DialogUtil.showOkButtonDialog(fragment.getActivity(), "Ok", "Auth Failed", "You are not authenticated to use this device.");
                }
            });
        }
    }

    public void onAuthSuccess(BluetoothDevice device) {
        if (this.fragment.getActivity() != null) {
            this.fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Give the device a second before sending the data
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Timer callbacks run on the Timer's own thread, and the fragment may
                            // have detached during the one-second wait, so a null activity ends
                            // the send here.
                            Activity activity = fragment.getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.bleManager.sendData(data, fragment.bleDeviceName, true);
                                }
                            });
                        }
                    }, 1000);
                }
            });
        }
    }
}
