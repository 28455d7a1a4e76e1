package com.dranetix.nexxhome.fragments.adddevice;

import android.bluetooth.BluetoothDevice;

import com.dranetix.nexxhome.utils.BLEManager;

/**
 * Receives the authentication result started by WifiConnectAuthRunnable and reaches the fragment
 * through runnable.task.listener. Failure posts WifiConnectAuthFailedRunnable with the message to
 * the UI thread. Success posts WifiConnectDelayRunnable, which waits one second before the data is
 * sent. Both are skipped when the activity is null.
 */
class WifiConnectAuthListener implements BLEManager.OnDeviceAuth {
    final com.dranetix.nexxhome.fragments.adddevice.WifiConnectAuthRunnable runnable;

    WifiConnectAuthListener(com.dranetix.nexxhome.fragments.adddevice.WifiConnectAuthRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAuthFailed(String message) {
        if (runnable.task.listener.fragment.mContext != null) {
            runnable.task.listener.fragment.mContext.runOnUiThread(new WifiConnectAuthFailedRunnable(this, message));

        }
    }

    @Override
    public void onAuthSuccess(BluetoothDevice device) {
        if (runnable.task.listener.fragment.mContext != null) {
            runnable.task.listener.fragment.mContext.runOnUiThread(new WifiConnectDelayRunnable(this));
        }
    }
}
