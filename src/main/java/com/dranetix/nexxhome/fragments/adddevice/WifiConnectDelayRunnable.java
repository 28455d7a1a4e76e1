/*
 * Runs on the UI thread once WifiConnectAuthListener reports success, and schedules
 * WifiConnectSendTimerTask on a new Timer to fire 1000 ms later.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import java.util.Timer;
import java.util.TimerTask;

class WifiConnectDelayRunnable implements Runnable {
    final com.dranetix.nexxhome.fragments.adddevice.WifiConnectAuthListener authListener;

    WifiConnectDelayRunnable(WifiConnectAuthListener authListener) {
        this.authListener = authListener;
    }

    @Override
    public void run() {
        Timer timer = new Timer();
        TimerTask timerTask = new WifiConnectSendTimerTask(this);
        timer.schedule(timerTask, 1000);

    }
}
