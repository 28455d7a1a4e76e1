package com.dranetix.nexxhome.fragments.adddevice;

import android.bluetooth.BluetoothDevice;

import com.dranetix.nexxhome.models.BleAlarmConfig;
import com.dranetix.nexxhome.utils.BLEManager;

/**
 * Receives the result of authenticating a device for a BleAlarmConfig setup and moves it onto the
 * activity's UI thread. Failure goes to WifiAuthFailedRunnable with the message, and success goes
 * to WifiAuthSuccessRunnable, which sends the held data string one second later.
 */
class WifiAuthListener implements BLEManager.OnDeviceAuth {

    final com.dranetix.nexxhome.fragments.adddevice.SelectWiFiFragment fragment;
    final String data;
    final BleAlarmConfig config;

    WifiAuthListener(SelectWiFiFragment fragment, String data, BleAlarmConfig config) {
        this.fragment = fragment;
        this.data = data;
        this.config = config;
    }

    @Override
    public void onAuthFailed(String message) {
        // With no activity there is no UI thread to post to, so the result is dropped silently.
        if (fragment.mContext != null) {
            fragment.mContext.runOnUiThread(new WifiAuthFailedRunnable(this, message));
        }
    }

    @Override
    public void onAuthSuccess(BluetoothDevice device) {
        if (fragment.mContext != null) {
            fragment.mContext.runOnUiThread(new WifiAuthSuccessRunnable(this));
        }
    }
}
