/*
 * Fires on the Timer's background thread after the one-second delay and posts
 * WifiAuthSendDataRunnable to the activity's UI thread, where the BLE manager is called.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import java.util.TimerTask;

class WifiAuthSuccessTimerTask extends TimerTask {
    final com.dranetix.nexxhome.fragments.adddevice.WifiAuthSuccessRunnable runnable;

    WifiAuthSuccessTimerTask(com.dranetix.nexxhome.fragments.adddevice.WifiAuthSuccessRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.listener.fragment.mContext.runOnUiThread(new com.dranetix.nexxhome.fragments.adddevice.WifiAuthSendDataRunnable(this));
    }
}
