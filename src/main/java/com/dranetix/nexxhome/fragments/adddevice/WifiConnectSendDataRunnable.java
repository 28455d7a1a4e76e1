/*
 * Final step of the WifiConnect chain, run on the UI thread. It logs the data string under the BLE
 * tag at error level, then passes it with the fragment's device name to the BLE manager's
 * sendData, flag true.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.util.Log;

class WifiConnectSendDataRunnable implements Runnable {
    final com.dranetix.nexxhome.fragments.adddevice.WifiConnectSendTimerTask timerTask;

    WifiConnectSendDataRunnable(com.dranetix.nexxhome.fragments.adddevice.WifiConnectSendTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        Log.e("BLE", "send " + timerTask.delayRunnable.authListener.runnable.task.listener.data);
        timerTask.delayRunnable.authListener.runnable.task.listener.fragment.manager.sendData(timerTask.delayRunnable.authListener.runnable.task.listener.data, timerTask.delayRunnable.authListener.runnable.task.listener.fragment.bleDeviceName, true);
    }
}
