/*
 * Handles the upload result on the UI thread. It first calls unregisterForcefullyWiFi and then
 * records the start and end times as JSON for the log. A 200 code logs completion and starts the
 * delayed firmware check chain. Any other code logs the failure with the server's response message
 * and shows an alert.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.util.Log;

import com.google.gson.Gson;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

class SelectWiFiFragment$27$1$1 implements Runnable {
    final SelectWiFiFragment$27$1 uploadTask;
    /**
     * Status returned by the upload; only 200 counts as success.
     */
    final int responseCode;
    /**
     * Log time taken before the upload began, paired with the end time taken in run.
     */
    final String startTime;
    final HttpURLConnection connection;

    SelectWiFiFragment$27$1$1(SelectWiFiFragment$27$1 uploadTask, int i, String str, HttpURLConnection httpURLConnection) {
        this.uploadTask = uploadTask;
        this.responseCode = i;
        this.startTime = str;
        this.connection = httpURLConnection;
    }

    public void run() {
        // Called before the branch so it happens on success and failure alike.
        NetworkUtil.getInstance().unregisterForcefullyWiFi();
        String logTIme = CommonUtils.getLogTIme();
        TimeElapsed timeElapsed;
        if (this.responseCode == 200) {
            Log.e("UPDATE", "Updated successfully");
            timeElapsed = new TimeElapsed();
            timeElapsed.setStarttime(this.startTime);
            timeElapsed.setEndtime(logTIme);
            this.uploadTask.startTask.fragment.setLog("NormalTrace", "Firmware completed", new Gson().toJson(timeElapsed), "");
            this.uploadTask.startTask.fragment.mContext.runOnUiThread(new SelectWiFiFragment$27$1$1$1(this));
            return;
        }
        timeElapsed = new TimeElapsed();
        timeElapsed.setStarttime(this.startTime);
        timeElapsed.setEndtime(logTIme);
        // getResponseMessage declares IOException; if it throws, the log keeps the exception's
        // message in place of the server's.
        try {
            this.uploadTask.startTask.fragment.setLog("Exception", "Firmware failed", new Gson().toJson(timeElapsed), "Unable to update, please recycle device power and try again " + this.connection.getResponseMessage());
        } catch (IOException e) {
            e.printStackTrace();
            this.uploadTask.startTask.fragment.setLog("Exception", "Firmware failed", new Gson().toJson(timeElapsed), "Unable to update, please recycle device power and try again " + e.getLocalizedMessage());
        }
        DialogUtil.showOkButtonDialog(this.uploadTask.startTask.fragment.mContext, "Ok", NexxHomeApplication.get_instance().getString(R.string.alert), "Unable to update, please recycle device power and try again");
    }
}
