/*
 * Reports a failed authentication for a BleAlarmConfig setup on the UI thread. It logs the device
 * name, message and the config's Wi-Fi settings as JSON, then shows an OK dialog; it neither
 * clears a waiting state nor shows a toast.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import com.google.gson.Gson;
import com.dranetix.nexxhome.utils.DialogUtil;

class WifiAuthFailedRunnable implements Runnable {

    final com.dranetix.nexxhome.fragments.adddevice.WifiAuthListener listener;
    final String message;

    WifiAuthFailedRunnable(WifiAuthListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        listener.fragment.setLog("Exception", "Auth failed " + listener.fragment.bleDeviceName + " msg : " + message + " " + (new Gson().toJson(listener.config.getWifi())), "", "");
        DialogUtil.showOkButtonDialog(listener.fragment.mContext, "Ok", "Auth Failed", "You are not authenticated to use this device.");
    }
}
