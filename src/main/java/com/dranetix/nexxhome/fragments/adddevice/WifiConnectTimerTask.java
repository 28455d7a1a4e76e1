/*
 * Fires on a Timer thread one second after the device connects and posts WifiConnectAuthRunnable
 * to the activity's UI thread.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import java.util.TimerTask;

class WifiConnectTimerTask extends TimerTask {
    final WifiConnectListener listener;

    WifiConnectTimerTask(com.dranetix.nexxhome.fragments.adddevice.WifiConnectListener listener) {
        this.listener = listener;

    }

    @Override
    public void run() {
        listener.fragment.mContext.runOnUiThread(new WifiConnectAuthRunnable(this));

    }
}
