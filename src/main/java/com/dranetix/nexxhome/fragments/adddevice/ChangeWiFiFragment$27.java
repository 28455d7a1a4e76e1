/*
 * Uploads a firmware file to the device and follows up on the result. run shows an "Updating"
 * progress dialog, then a new worker thread POSTs the file to url with HttpURLConnection, reads
 * the response and returns to the UI thread. There the forced WiFi registration is released and
 * the start and end times are logged. A 200 leads, after a one-minute delay, to repeated
 * checkDeviceFirmaware calls while wifiNetworks is empty, and any other code shows an alert.
 * Exceptions on the worker thread are logged and, if the activity is still alive, close the
 * progress dialog and show the same alert.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.CountDownTimer;
import android.util.Log;

import com.google.gson.Gson;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

class ChangeWiFiFragment$27 implements Runnable {
    /**
     * The firmware file is read twice: once as a string to size the request and once as bytes for
     * the body.
     */
    final File file;
    final ChangeWiFiFragment fragment;
    /**
     * Endpoint for the POST. It is also logged, and a malformed value ends in the
     * MalformedURLException branch.
     */
    final String url;

    ChangeWiFiFragment$27(ChangeWiFiFragment fragment, String str, File file) {
        this.fragment = fragment;
        this.url = str;
        this.file = file;
    }

    @Override
    public void run() {
        // ProgressDialog.show needs a thread with a Looper, normally the UI thread, so this task
        // is expected to be posted there. The dialog is kept on the fragment so the worker's error
        // handlers can dismiss it later.
        fragment.updateProgressDialog = ProgressDialog.show(fragment.getActivity(), "Updating", "Please wait...");
        // Upload the firmware file to the device off the UI thread
        new Thread(new Runnable() {
            public void run() {
                Activity activity;
                Runnable errorRunnable;
                try {
                    Log.e("localip ", url);
                    // Captured before any network work so that the TimeElapsed log covers the
                    // whole upload.
                    final String startTime = CommonUtils.getLogTIme();

                    fragment.setLog("NormalTrace", "Firmware start " + url, "", "");

                    String stringFile = fragment.getStringFile(file);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    httpURLConnection.setRequestProperty("Accept", "*/*");
                    // The declared length and the length passed to getbyteFile both come from the
                    // same byte count of the string, in the platform default charset.
                    httpURLConnection.setRequestProperty("Content-Length", "" + stringFile.getBytes().length);
                    httpURLConnection.setRequestMethod("POST");
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    // The body is written and closed before the response is requested.
                    // getOutputStream already opens the connection, so the later connect call does
                    // not start a new one.
                    outputStream.write(fragment.getbyteFile(file, stringFile.getBytes().length));
                    outputStream.flush();
                    outputStream.close();
                    httpURLConnection.connect();
                    final int responseCode = httpURLConnection.getResponseCode();
                    Log.e("responsecode ", responseCode + "");
                    // For codes of 400 and above, getInputStream throws an IOException, so those
                    // responses end in the IOException branch rather than the non-200 path.
                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder sb = new StringBuilder();
                    // Drains the response body line by line until readLine returns null at end of
                    // stream; line breaks are dropped.
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        sb.append(readLine);
                    }
                    httpURLConnection.disconnect();
                    // Result handling moves to the UI thread because it shows dialogs and creates
                    // a CountDownTimer, which needs a Looper thread.
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // The forced WiFi registration is released whatever the response code.
                            NetworkUtil.getInstance().unregisterForcefullyWiFi();
                            String endTime = CommonUtils.getLogTIme();
                            if (responseCode == 200) {
                                Log.e("UPDATE", "Updated successfully");

                                TimeElapsed timeElapsed = new TimeElapsed();
                                timeElapsed.setStarttime(startTime);
                                timeElapsed.setEndtime(endTime);
                                fragment.setLog("NormalTrace", "Firmware completed", new Gson().toJson(timeElapsed), "");

                                fragment.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Wait a minute, then keep checking the device firmware while no networks are known
                                        new Timer().schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                fragment.getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // If networks already arrived during the minute, no
                                                        // firmware checks are started.
                                                        if (fragment.wifiNetworks.size() == 0) {
                                                            // Runs for 130 s with ticks about 60 s apart, the
                                                            // first firing right at start; each tick calls
                                                            // checkDeviceFirmaware.
                                                            fragment.firmwareCheckTimer = new CountDownTimer(130000, 60000) {
                                                                public void onFinish() {
                                                                    // At the end, a list that is still empty sets
                                                                    // firmwareCheckTime to 130 and runs one more check;
                                                                    // otherwise the timer is cancelled.
                                                                    if (fragment.wifiNetworks.size() == 0) {
                                                                        fragment.firmwareCheckTime = 130;
                                                                        fragment.checkDeviceFirmaware();
                                                                        return;
                                                                    }
                                                                    fragment.firmwareCheckTimer.cancel();
                                                                }

                                                                public void onTick(long j) {
                                                                    Log.e("FW", "tick");
                                                                    fragment.checkDeviceFirmaware();
                                                                }
                                                            };
                                                            fragment.firmwareCheckTimer.start();
                                                        }


                                                    }
                                                });
                                            }
                                        }, 60000);

                                    }
                                });

                            } else {
                                // The non-200 path logs the same start and end times under a
                                // failure entry.
                                TimeElapsed timeElapsed = new TimeElapsed();
                                timeElapsed.setStarttime(startTime);
                                timeElapsed.setEndtime(endTime);

                                // getResponseMessage can itself throw IOException, so the fallback
                                // log uses the exception's message instead.
                                try {
                                    fragment.setLog("Exception", "Firmware failed", new Gson().toJson(timeElapsed), "Unable to update, please recycle device power and try again " + httpURLConnection.getResponseMessage());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    fragment.setLog("Exception", "Firmware failed", new Gson().toJson(timeElapsed), "Unable to update, please recycle device power and try again " + e.getLocalizedMessage());

                                }

                                DialogUtil.showOkButtonDialog(fragment.getActivity(), "Ok", fragment.getString(R.string.alert), "Unable to update, please recycle device power and try again");
                            }
                        }
                    });
                } catch (MalformedURLException e) {
                    // MalformedURLException and ProtocolException are subclasses of IOException,
                    // so they must be caught before the general IOException clause.
                    e.printStackTrace();
                    NetworkUtil.getInstance().unregisterForcefullyWiFi();
                    fragment.setLog("Exception", "Firmware failed", "", "Unable to update, please recycle device power and try again " + e.getLocalizedMessage());
                    Log.e("response malform", e.getLocalizedMessage());
                    // The activity is read on the worker thread; if the fragment has detached, no
                    // dialog is shown.
                    activity = fragment.getActivity();
                    errorRunnable = new Runnable() {
                        public void run() {
                            // Checked again on the UI thread because the activity may finish
                            // between posting and running; the dismiss and alert are skipped for a
                            // finishing or destroyed activity.
                            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.getActivity().isDestroyed()) {
                                fragment.updateProgressDialog.dismiss();
                                DialogUtil.showOkButtonDialog(fragment.getActivity(), "Ok", fragment.getString(R.string.alert), "Unable to update, please recycle device power and try again");
                            }
                        }
                    };
                    if (activity != null) {
                        activity.runOnUiThread(errorRunnable);
                    }
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    // ProtocolException comes from setRequestMethod, which throws it for an
                    // unsupported method.
                    Log.e("response protocol", e.getLocalizedMessage());
                    fragment.setLog("Exception", "Firmware failed", "", "Unable to update, please recycle device power and try again " + e.getLocalizedMessage());

                    activity = fragment.getActivity();
                    errorRunnable = new Runnable() {
                        public void run() {
                            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.getActivity().isDestroyed()) {
                                fragment.updateProgressDialog.dismiss();
                                DialogUtil.showOkButtonDialog(fragment.getActivity(), "Ok", fragment.getString(R.string.alert), "Unable to update, please recycle device power and try again");
                            }
                        }
                    };
                    if (activity != null) {
                        activity.runOnUiThread(errorRunnable);
                    }
                } catch (IOException e) {
                    // Covers opening, writing and reading the connection, including error statuses
                    // raised by getInputStream.
                    e.printStackTrace();
                    NetworkUtil.getInstance().unregisterForcefullyWiFi();

                    Log.e("response io", e.getLocalizedMessage());
                    fragment.setLog("Exception", "Firmware failed", "", "Unable to update, please recycle device power and try again " + e.getLocalizedMessage());

                    // Same error handling as the other branches: a detach check here, a liveness
                    // check on the UI thread, then dismiss and alert.
                    activity = fragment.getActivity();
                    errorRunnable = new Runnable() {
                        public void run() {
                            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.getActivity().isDestroyed()) {
                                fragment.updateProgressDialog.dismiss();
                                DialogUtil.showOkButtonDialog(fragment.getActivity(), "Ok", fragment.getString(R.string.alert), "Unable to update, please recycle device power and try again");
                            }
                        }
                    };
                    if (activity != null) {
                        activity.runOnUiThread(errorRunnable);
                    }
                }
            }
        }).start();
    }
}
