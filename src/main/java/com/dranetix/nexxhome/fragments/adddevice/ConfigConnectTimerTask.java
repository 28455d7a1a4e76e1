/*
 * Fires on a Timer thread after the delay its scheduler sets, and posts ConfigConnectAuthRunnable
 * to the activity's UI thread to start authentication.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import java.util.TimerTask;

class ConfigConnectTimerTask extends TimerTask {
    final SelectWiFiFragment$17 listener;

    ConfigConnectTimerTask(SelectWiFiFragment$17 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.mContext.runOnUiThread(new ConfigConnectAuthRunnable(this));
    }
}
