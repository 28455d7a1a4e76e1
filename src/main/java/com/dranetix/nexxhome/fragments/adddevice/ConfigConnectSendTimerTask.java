/*
 * Fires on the Timer thread one second after authentication succeeds and posts
 * ConfigConnectSendDataRunnable to the activity's UI thread. It reaches the activity through the
 * delay runnable, auth listener, auth runnable and connect timer task.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import java.util.TimerTask;

class ConfigConnectSendTimerTask extends TimerTask {
    final com.dranetix.nexxhome.fragments.adddevice.ConfigConnectDelayRunnable delayRunnable;

    ConfigConnectSendTimerTask(com.dranetix.nexxhome.fragments.adddevice.ConfigConnectDelayRunnable delayRunnable) {
        this.delayRunnable = delayRunnable;
    }

    @Override
    public void run() {
        delayRunnable.authListener.runnable.task.listener.fragment.mContext.runOnUiThread(new ConfigConnectSendDataRunnable(this));
    }
}
