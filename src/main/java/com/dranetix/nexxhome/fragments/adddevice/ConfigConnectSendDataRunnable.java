package com.dranetix.nexxhome.fragments.adddevice;

class ConfigConnectSendDataRunnable implements Runnable {
    final com.dranetix.nexxhome.fragments.adddevice.ConfigConnectSendTimerTask timerTask;

    ConfigConnectSendDataRunnable(com.dranetix.nexxhome.fragments.adddevice.ConfigConnectSendTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        // Sends the data held by SelectWiFiFragment$17. It is reached through the delay runnable,
        // the auth listener, the auth runnable and the timer task.
        timerTask.delayRunnable.authListener.runnable.task.listener.fragment.manager.sendData(timerTask.delayRunnable.authListener.runnable.task.listener.payload, timerTask.delayRunnable.authListener.runnable.task.listener.fragment.bleDeviceName, true);
    }
}
