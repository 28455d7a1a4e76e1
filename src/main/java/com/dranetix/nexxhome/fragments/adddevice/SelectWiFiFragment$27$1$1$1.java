/*
 * After a successful upload, waits 60 seconds on a new Timer before the firmware check countdown
 * can start.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import java.util.Timer;

class SelectWiFiFragment$27$1$1$1 implements Runnable {
    final SelectWiFiFragment$27$1$1 resultTask;

    SelectWiFiFragment$27$1$1$1(SelectWiFiFragment$27$1$1 resultTask) {
        this.resultTask = resultTask;
    }

    public void run() {
        new Timer().schedule(new SelectWiFiFragment$27$1$1$1$1(this), 60000);
    }
}
