/*
 * Runs on the UI thread to send the authentication frame to the device named by its connection
 * info. The frame is the digit 7 followed by the vendor ID, inside parentheses.
 */
package com.dranetix.nexxhome.activities.settings;

import android.util.Log;

class AuthenticationRunnable implements Runnable {

    final AuthenticationTimerTask task;

    AuthenticationRunnable(AuthenticationTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Log.e("GATT", "Connected Sending data");
        String data = "(7" + task.activity.homeDevice.getVendorDeviceId() + ")";
        task.manager.authenticateDevice(task.activity.homeDevice.getConnectionInfo(), data);
    }
}
