/*
 * Counts down and asks the fragment to check the device firmware on each tick, about once a minute
 * over 130 seconds. At the end it checks once more only if no Wi-Fi networks have been found, and
 * otherwise it cancels the fragment's countdown.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.os.CountDownTimer;
import android.util.Log;

class SelectWiFiFragment$27$1$1$1$1$1$1 extends CountDownTimer {
    final SelectWiFiFragment$27$1$1$1$1$1 uiTask;

    SelectWiFiFragment$27$1$1$1$1$1$1(SelectWiFiFragment$27$1$1$1$1$1 uiTask, long j, long j2) {
        super(j, j2);
        this.uiTask = uiTask;
    }

    public void onTick(long j) {
        Log.e("FW", "tick");
        // The field chain walks back through the enclosing tasks to reach the fragment.
        this.uiTask.timerTask.scheduleTask.resultTask.uploadTask.startTask.fragment.checkDeviceFirmaware();
    }

    public void onFinish() {
        if (this.uiTask.timerTask.scheduleTask.resultTask.uploadTask.startTask.fragment.wifiNetworkArrayList.size() == 0) {
            this.uiTask.timerTask.scheduleTask.resultTask.uploadTask.startTask.fragment.checkDeviceFirmaware();
        } else {
            this.uiTask.timerTask.scheduleTask.resultTask.uploadTask.startTask.fragment.countDownTimer.cancel();
        }
    }
}
