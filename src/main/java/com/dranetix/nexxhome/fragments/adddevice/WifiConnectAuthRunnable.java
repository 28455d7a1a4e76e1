/*
 * Runs on the UI thread one second after the device connects and asks the BLE manager to
 * authenticate it with the vendor id command.
 */
package com.dranetix.nexxhome.fragments.adddevice;

class WifiConnectAuthRunnable implements Runnable {
    final WifiConnectTimerTask task;

    WifiConnectAuthRunnable(WifiConnectTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Authentication command: vendor device id wrapped as "(7<id>)"
        String data = "(7" + task.listener.config.getVendorDeviceId() + ")";
        // The listener keeps this runnable so later steps reach the data string through
        // task.listener.
        task.listener.fragment.manager.authenticateDevice(task.listener.fragment.bleDeviceName, data, new WifiConnectAuthListener(this));
    }
}
