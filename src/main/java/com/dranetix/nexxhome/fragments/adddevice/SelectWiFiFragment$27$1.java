/*
 * Uploads a firmware file to the device by HTTP POST on a background thread. It logs the start and
 * sends the file bytes with a Content-Length taken from the file read as a string. It then reads
 * and discards the reply body, disconnects, and passes the status code, start time and connection
 * to the UI-thread result handler. Each exception type logs the failure and posts its own alert
 * runnable. The URL and general I/O branches also call unregisterForcefullyWiFi, and the protocol
 * branch does not.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.util.Log;

import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.NetworkUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

class SelectWiFiFragment$27$1 implements Runnable {
    final SelectWiFiFragment$27 startTask;

    SelectWiFiFragment$27$1(SelectWiFiFragment$27 startTask) {
        this.startTask = startTask;
    }

    public void run() {
        try {
            Log.e("localip ", this.startTask.url);
            // Captured before any I/O so the result handler can report how long the update took.
            String logTIme = CommonUtils.getLogTIme();
            this.startTask.fragment.setLog("NormalTrace", "Firmware start " + this.startTask.url, "", "");
            String fileContent = this.startTask.fragment.getStringFile(this.startTask.file);
            URL url = new URL(this.startTask.url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Accept", "*/*");
            // The same byte count is also given to getbyteFile below when the body is written.
            httpURLConnection.setRequestProperty("Content-Length", "" + fileContent.getBytes().length);
            httpURLConnection.setRequestMethod("POST");
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(this.startTask.fragment.getbyteFile(this.startTask.file, fileContent.getBytes().length));
            outputStream.flush();
            outputStream.close();
            // getOutputStream has already opened the connection, so HttpURLConnection ignores this
            // call.
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            Log.e("responsecode ", "" + responseCode);
            // For a status of 400 or above getInputStream throws, so a 500 reply, for example,
            // ends in the IOException branch and not in the non-200 path of the result handler.
            InputStream inputStream = httpURLConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                stringBuilder.append(readLine);
            }
            httpURLConnection.disconnect();
            this.startTask.fragment.mContext.runOnUiThread(new SelectWiFiFragment$27$1$1(this, responseCode, logTIme, httpURLConnection));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            NetworkUtil.getInstance().unregisterForcefullyWiFi();
            this.startTask.fragment.setLog("Exception", "Firmware failed", "", "Unable to update, please recycle device power and try again " + e.getLocalizedMessage());
            Log.e("response malform", e.getLocalizedMessage());
            this.startTask.fragment.mContext.runOnUiThread(new SelectWiFiFragment$27$1$2(this));
        } catch (ProtocolException e) {
            e.printStackTrace();
            Log.e("response protocol", e.getLocalizedMessage());
            this.startTask.fragment.setLog("Exception", "Firmware failed", "", "Unable to update, please recycle device power and try again " + e.getLocalizedMessage());
            this.startTask.fragment.mContext.runOnUiThread(new SelectWiFiFragment$27$1$3(this));
        } catch (IOException e) {
            e.printStackTrace();
            NetworkUtil.getInstance().unregisterForcefullyWiFi();
            Log.e("response io", e.getLocalizedMessage());
            this.startTask.fragment.setLog("Exception", "Firmware failed", "", "Unable to update, please recycle device power and try again " + e.getLocalizedMessage());
            this.startTask.fragment.mContext.runOnUiThread(new SelectWiFiFragment$27$1$4(this));
        }
    }
}
