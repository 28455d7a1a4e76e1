/*
 * Runs on the UI thread once ConfigConnectAuthListener reports success, and schedules
 * ConfigConnectSendTimerTask on a new Timer to fire 1000 ms later.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import java.util.Timer;
import java.util.TimerTask;

class ConfigConnectDelayRunnable implements Runnable {
    final com.dranetix.nexxhome.fragments.adddevice.ConfigConnectAuthListener authListener;

    ConfigConnectDelayRunnable(com.dranetix.nexxhome.fragments.adddevice.ConfigConnectAuthListener authListener) {
        this.authListener = authListener;
    }

    @Override
    public void run() {
        Timer timer = new Timer();
        TimerTask timerTask = new ConfigConnectSendTimerTask(this);
        timer.schedule(timerTask, 1000);

    }
}
