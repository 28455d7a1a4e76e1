/*
 * Handles a failed connection by posting ConfigConnectToastRunnable with a 2000 ms delay through a
 * new Handler, which binds to the looper of the thread that runs this.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.os.Handler;

class ConfigConnectFailedRunnable implements Runnable {
    final SelectWiFiFragment$17 listener;
    final String message;

    ConfigConnectFailedRunnable(SelectWiFiFragment$17 listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new ConfigConnectToastRunnable(this), 2000);

    }
}
