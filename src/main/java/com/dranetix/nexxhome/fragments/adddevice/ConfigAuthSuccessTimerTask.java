/*
 * Fires on the Timer's background thread after the one-second delay and posts
 * ConfigAuthSendDataRunnable back to the activity's UI thread, where the send happens.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import java.util.TimerTask;

class ConfigAuthSuccessTimerTask extends TimerTask {
    final com.dranetix.nexxhome.fragments.adddevice.ConfigAuthSuccessRunnable runnable;

    ConfigAuthSuccessTimerTask(ConfigAuthSuccessRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.listener.fragment.mContext.runOnUiThread(new ConfigAuthSendDataRunnable(this));

    }
}
