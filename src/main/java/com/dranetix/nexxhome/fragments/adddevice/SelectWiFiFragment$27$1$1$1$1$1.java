/*
 * Runs on the UI thread and starts a 130-second countdown with a 60-second interval, kept in the
 * fragment's countDownTimer field.
 */
package com.dranetix.nexxhome.fragments.adddevice;

class SelectWiFiFragment$27$1$1$1$1$1 implements Runnable {
    final SelectWiFiFragment$27$1$1$1$1 timerTask;

    SelectWiFiFragment$27$1$1$1$1$1(SelectWiFiFragment$27$1$1$1$1 timerTask) {
        this.timerTask = timerTask;
    }

    public void run() {
        // Keep checking the firmware while no Wi-Fi networks are known yet
        if (this.timerTask.scheduleTask.resultTask.uploadTask.startTask.fragment.wifiNetworkArrayList.size() == 0) {
            // start returns the timer itself, so the stored field holds the running countdown that
            // onFinish may later cancel.
            this.timerTask.scheduleTask.resultTask.uploadTask.startTask.fragment.countDownTimer = new SelectWiFiFragment$27$1$1$1$1$1$1(this, 130000, 60000).start();
        }
    }
}
