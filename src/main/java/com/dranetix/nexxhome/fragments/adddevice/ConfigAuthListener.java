/*
 * Receives the result of authenticating a device for a BleConfigModel setup and moves it onto the
 * activity's UI thread. Failure goes to ConfigAuthFailedRunnable with the message, and success
 * goes to ConfigAuthSuccessRunnable, which later sends the held data string.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.bluetooth.BluetoothDevice;

import com.dranetix.nexxhome.models.BleConfigModel;
import com.dranetix.nexxhome.utils.BLEManager;

class ConfigAuthListener implements BLEManager.OnDeviceAuth {
    final com.dranetix.nexxhome.fragments.adddevice.SelectWiFiFragment fragment;
    final String data;
    final BleConfigModel model;

    ConfigAuthListener(SelectWiFiFragment fragment, String data, BleConfigModel model) {
        this.fragment = fragment;
        this.data = data;
        this.model = model;
    }

    @Override
    public void onAuthFailed(String message) {
        // With no activity there is no UI thread to post to, so the result is dropped silently.
        if (fragment.mContext != null) {
            fragment.mContext.runOnUiThread(new ConfigAuthFailedRunnable(this, message));
        }
    }

    @Override
    public void onAuthSuccess(BluetoothDevice device) {
        if (fragment.mContext != null) {
            fragment.mContext.runOnUiThread(new ConfigAuthSuccessRunnable(this));
        }
    }
}
