/*
 * Runs two seconds after a connection failure and shows the failure message in a long toast.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.widget.Toast;

class ConfigConnectToastRunnable implements Runnable {
    final com.dranetix.nexxhome.fragments.adddevice.ConfigConnectFailedRunnable failedRunnable;

    ConfigConnectToastRunnable(com.dranetix.nexxhome.fragments.adddevice.ConfigConnectFailedRunnable failedRunnable) {
        this.failedRunnable = failedRunnable;
    }

    @Override
    public void run() {
        // The flag is read when the toast is due, not when the failure happened, so a device
        // configured during the two-second wait suppresses the message.
        if (!failedRunnable.listener.fragment.isBLEConfigured) {
            Toast.makeText(failedRunnable.listener.fragment.mContext, "onConnectionFailed Connection failed " + failedRunnable.message, Toast.LENGTH_LONG).show();
        }
    }
}
