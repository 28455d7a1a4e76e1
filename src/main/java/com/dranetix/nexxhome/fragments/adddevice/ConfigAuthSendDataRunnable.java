/*
 * Ends the ConfigAuth success chain by handing the listener's data string and the fragment's
 * device name to the BLE manager's sendData, flag true.
 */
package com.dranetix.nexxhome.fragments.adddevice;

class ConfigAuthSendDataRunnable implements Runnable {
    final com.dranetix.nexxhome.fragments.adddevice.ConfigAuthSuccessTimerTask timerTask;

    ConfigAuthSendDataRunnable(ConfigAuthSuccessTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        timerTask.runnable.listener.fragment.manager.sendData(timerTask.runnable.listener.data, timerTask.runnable.listener.fragment.bleDeviceName, true);
    }
}
