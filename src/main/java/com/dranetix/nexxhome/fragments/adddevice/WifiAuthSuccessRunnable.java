/*
 * Runs on the UI thread after authentication succeeds and schedules WifiAuthSuccessTimerTask on a
 * new Timer 1000 ms later, so the data is not sent at once.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import java.util.Timer;
import java.util.TimerTask;

class WifiAuthSuccessRunnable implements Runnable {
    final com.dranetix.nexxhome.fragments.adddevice.WifiAuthListener listener;

    WifiAuthSuccessRunnable(WifiAuthListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Timer timer = new Timer();
        TimerTask timerTask = new WifiAuthSuccessTimerTask(this);
        timer.schedule(timerTask, 1000);
    }
}
