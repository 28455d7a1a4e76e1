/*
 * Ends the WifiAuth success chain on the UI thread by passing the listener's data string and the
 * fragment's device name to the BLE manager's sendData, flag true.
 */
package com.dranetix.nexxhome.fragments.adddevice;

class WifiAuthSendDataRunnable implements Runnable {
    final com.dranetix.nexxhome.fragments.adddevice.WifiAuthSuccessTimerTask timerTask;

    WifiAuthSendDataRunnable(com.dranetix.nexxhome.fragments.adddevice.WifiAuthSuccessTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        timerTask.runnable.listener.fragment.manager.sendData(timerTask.runnable.listener.data, timerTask.runnable.listener.fragment.bleDeviceName, true);
    }
}
