/*
 * Reports an authentication failure on the connect path for a BleAlarmConfig: it logs the device
 * name, message and Wi-Fi settings as JSON, then shows an OK dialog. The fragment and config come
 * through authListener.runnable.task.listener, the WifiConnectListener that began the connection.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import com.google.gson.Gson;
import com.dranetix.nexxhome.utils.DialogUtil;

class WifiConnectAuthFailedRunnable implements Runnable {
    final WifiConnectAuthListener authListener;
    final String message;

    WifiConnectAuthFailedRunnable(WifiConnectAuthListener authListener, String message) {
        this.authListener = authListener;
        this.message = message;
    }

    @Override
    public void run() {
        authListener.runnable.task.listener.fragment.setLog("Exception", "Auth failed " + authListener.runnable.task.listener.fragment.bleDeviceName + " msg : " + message + " " + (new Gson().toJson(authListener.runnable.task.listener.config.getWifi())), "", "");
        DialogUtil.showOkButtonDialog(authListener.runnable.task.listener.fragment.mContext, "Ok", "Auth Failed", "You are not authenticated to use this device.");
    }
}
