/*
 * Runs on the UI thread after the connect delay and asks the BLE manager to authenticate the
 * fragment's device with the vendor id command.
 */
package com.dranetix.nexxhome.fragments.adddevice;

class ConfigConnectAuthRunnable implements Runnable {
    final com.dranetix.nexxhome.fragments.adddevice.ConfigConnectTimerTask task;

    ConfigConnectAuthRunnable(com.dranetix.nexxhome.fragments.adddevice.ConfigConnectTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Authentication command: vendor device id wrapped as "(7<id>)"
        String data = "(7" + task.listener.bleConfigModel.getVendorDeviceId() + ")";
        // The new listener keeps this runnable, so later steps reach the fragment, model and
        // payload through task.listener.
        task.listener.fragment.manager.authenticateDevice(task.listener.fragment.bleDeviceName, data, new com.dranetix.nexxhome.fragments.adddevice.ConfigConnectAuthListener(this));
    }
}
