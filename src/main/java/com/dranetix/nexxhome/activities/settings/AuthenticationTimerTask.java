/*
 * Timer-thread task that hands a delayed authentication back to the activity's UI thread by
 * posting an AuthenticationRunnable, which reads the activity and manager fields kept here.
 */
package com.dranetix.nexxhome.activities.settings;

import com.dranetix.nexxhome.utils.BLEManager;

import java.util.TimerTask;

class AuthenticationTimerTask extends TimerTask {

    final AlarmAddressSettingActivity activity;
    final BLEManager manager;

    AuthenticationTimerTask(AlarmAddressSettingActivity activity, BLEManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new AuthenticationRunnable(this));
    }
}
