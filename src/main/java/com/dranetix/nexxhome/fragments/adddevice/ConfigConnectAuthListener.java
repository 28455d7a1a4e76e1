/*
 * Receives the authentication result started by ConfigConnectAuthRunnable and reaches the fragment
 * through runnable.task.listener. Failure posts ConfigConnectAuthFailedRunnable with the message
 * to the UI thread. Success posts ConfigConnectDelayRunnable, which waits one second before the
 * payload is sent. Both are skipped when the fragment's activity is null.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.bluetooth.BluetoothDevice;

import com.dranetix.nexxhome.utils.BLEManager;

class ConfigConnectAuthListener implements BLEManager.OnDeviceAuth {
    final com.dranetix.nexxhome.fragments.adddevice.ConfigConnectAuthRunnable runnable;

    ConfigConnectAuthListener(com.dranetix.nexxhome.fragments.adddevice.ConfigConnectAuthRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAuthFailed(String message) {
        if (runnable.task.listener.fragment.mContext != null) {
            runnable.task.listener.fragment.mContext.runOnUiThread(new com.dranetix.nexxhome.fragments.adddevice.ConfigConnectAuthFailedRunnable(this, message));

        }
    }

    @Override
    public void onAuthSuccess(BluetoothDevice device) {
        if (runnable.task.listener.fragment.mContext != null) {
            runnable.task.listener.fragment.mContext.runOnUiThread(new com.dranetix.nexxhome.fragments.adddevice.ConfigConnectDelayRunnable(this));
        }
    }
}
