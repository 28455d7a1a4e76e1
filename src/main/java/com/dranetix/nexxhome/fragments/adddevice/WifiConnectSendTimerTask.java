/*
 * Fires on the Timer thread one second after authentication succeeds and posts
 * WifiConnectSendDataRunnable to the activity's UI thread to send the data.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import java.util.TimerTask;

class WifiConnectSendTimerTask extends TimerTask {
    final WifiConnectDelayRunnable delayRunnable;

    WifiConnectSendTimerTask(com.dranetix.nexxhome.fragments.adddevice.WifiConnectDelayRunnable delayRunnable) {
        this.delayRunnable = delayRunnable;
    }

    @Override
    public void run() {
        delayRunnable.authListener.runnable.task.listener.fragment.mContext.runOnUiThread(new WifiConnectSendDataRunnable(this));
    }
}
