/*
 * Reports a failed device authentication for a BleConfigModel setup on the UI thread. It clears
 * the fragment's waiting state, logs the failure with the device name, message and the model's
 * Wi-Fi settings as JSON, shows the raw message in a long toast, and then opens an OK dialog.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.widget.Toast;

import com.google.gson.Gson;
import com.dranetix.nexxhome.utils.DialogUtil;

class ConfigAuthFailedRunnable implements Runnable {

    final com.dranetix.nexxhome.fragments.adddevice.ConfigAuthListener listener;
    final String message;

    ConfigAuthFailedRunnable(ConfigAuthListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        listener.fragment.dismiWaiting();
        listener.fragment.setLog("Exception", "configureDevice Auth failed " + listener.fragment.bleDeviceName + " msg : " + message + " " + (new Gson().toJson(listener.model.getWifi())), "", "");
        Toast.makeText(listener.fragment.mContext, "configureDevice onAuthFailed " + message, Toast.LENGTH_LONG).show();
        DialogUtil.showOkButtonDialog(listener.fragment.mContext, "Ok", "Auth Failed", "You are not authenticated to use this device.");

    }
}
