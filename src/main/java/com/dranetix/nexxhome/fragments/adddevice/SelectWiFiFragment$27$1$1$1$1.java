/*
 * Fires once after its Timer delay and moves the next step onto the UI thread, where the firmware
 * countdown is created.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import java.util.TimerTask;

class SelectWiFiFragment$27$1$1$1$1 extends TimerTask {
    final SelectWiFiFragment$27$1$1$1 scheduleTask;

    SelectWiFiFragment$27$1$1$1$1(SelectWiFiFragment$27$1$1$1 scheduleTask) {
        this.scheduleTask = scheduleTask;
    }

    public void run() {
        this.scheduleTask.resultTask.uploadTask.startTask.fragment.mContext.runOnUiThread(new SelectWiFiFragment$27$1$1$1$1$1(this));
    }
}
