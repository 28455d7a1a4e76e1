package com.dranetix.nexxhome.fragments.adddevice;

import android.widget.Toast;

import com.google.gson.Gson;
import com.dranetix.nexxhome.utils.DialogUtil;

class ConfigConnectAuthFailedRunnable implements Runnable {
    final com.dranetix.nexxhome.fragments.adddevice.ConfigConnectAuthListener authListener;
    final String message;

    ConfigConnectAuthFailedRunnable(ConfigConnectAuthListener authListener, String message) {
        this.authListener = authListener;
        this.message = message;
    }

    @Override
    public void run() {
        // Clears the waiting state, then reports the failure three ways. It shows a toast with the
        // raw message, logs the SelectWiFiFragment$17 config's Wi-Fi as JSON, and opens a dialog.
        authListener.runnable.task.listener.fragment.dismiWaiting();
        Toast.makeText(authListener.runnable.task.listener.fragment.mContext, "configureDevice1 Connection failed " + message, Toast.LENGTH_LONG).show();
        authListener.runnable.task.listener.fragment.setLog("Exception", "Auth failed " + authListener.runnable.task.listener.fragment.bleDeviceName + " msg : " + message + " " + (new Gson().toJson(authListener.runnable.task.listener.bleConfigModel.getWifi())), "", "");

        DialogUtil.showOkButtonDialog(authListener.runnable.task.listener.fragment.mContext, "Ok", "Auth Failed", "You are not authenticated to use this device.");

    }
}
