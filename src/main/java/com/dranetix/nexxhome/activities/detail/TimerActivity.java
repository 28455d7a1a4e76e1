/*
 * Shows, starts and stops a countdown timer for one home device passed in the intent extra
 * "selectedDevice". onCreate binds the views and shows the action choices that fit the device
 * type: on/off for a plug, coded alarm options for an alarm, open/close for a garage or gate. It
 * then calls getTimerInfo, whose reply sets the timerInfo field and calls updateUI, the one place
 * that turns timerInfo into screen state and starts a CountDownTimer for the time left. The start
 * button validates the chosen action and duration and calls saveTimerInfo(true); the stop button
 * and the end of the countdown call saveTimerInfo(false). A successful reply again goes through
 * updateUI, each request that is sent also fills and saves a LogTable row, and in widget mode a
 * started timer is stored in preferences and pushed to the home-screen widget before the activity
 * closes.
 */
package com.dranetix.nexxhome.activities.detail;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.widget.NexxWidget;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.fragments.CustomTimePickerDialog;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.RequestPostType;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.models.TimerInfo;
import com.dranetix.nexxhome.models.TimerInfoResponse;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * One onClick handles the time fields, the action icons and the start, stop and back controls; the
 * alarm option buttons use alarmOptionClickListener instead.
 */
public class TimerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Action panels; onCreate makes visible the one matching the device type. llAlarmOptions is
     * walked as rows of LinearLayout, each child a RelativeLayout whose first child is a Button,
     * and the casts in onCreate, updateUI and the alarm listener depend on that layout shape.
     */
    private LinearLayout llTimerOpenClose, llTimerOnOff,llAlarmOptions;
    /**
     * Read from the "selectedDevice" extra in onCreate. Its device type picks the panel, the event
     * codes and the reset branches throughout, and its id is sent when loading a timer and when
     * creating a new one.
     */
    private HomeDevice homeDevice;
    /**
     * Recreated for each request and shown as non-cancelable, so the user cannot act on the screen
     * until a callback dismisses it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Hold the chosen duration only as text such as "05 Hrs" and "30 Min"; there is no numeric
     * field, so saveTimerInfo and the start handler parse the digits back out of this text.
     */
    private TextView tvTimerHour, tvTimerMinute;
    /**
     * Each action is a pair of icons, one selected and one deselected, and the code here always
     * shows one icon of a pair and hides the other. The chosen action is not stored anywhere else:
     * saveTimerInfo and the start handler read it from which icon is VISIBLE.
     */
    private ImageView ivTimerOpenSelected, ivTimerOpenDeSelected, ivTimerCloseSelected,
            ivTimerCloseDeSelected,
            ivTimerOnDeSelected, ivTimerOnSelected,
            ivTimerOffDeSelected, ivTimerOffSelected;
    /**
     * updateUI, the save callback and the reset paths set these so that one is visible and the
     * other gone: start while there is no active timer, stop while there is one.
     */
    private Button btnStartTimer, btnStopTimer;
    /**
     * Countdown panel, hidden in onCreate and shown by updateUI for an active timer.
     */
    private RelativeLayout rlCountdown;
    /**
     * Set only by startTimer and cleared by stopCountdown; null means no countdown is ticking.
     */
    private CountDownTimer countDownTimer;
    /**
     * Live countdown text filled by onTick; lblTimerCountdown switches between the countdown label
     * and the finishing label.
     */
    private TextView tvTimerCountHour, tvTimerCountMinute, tvTimerCountSec, lblTimerCountdown;
    /**
     * Null, or an EventType of -1 (stopped or finished), means no active timer. While one is
     * active, the time fields, action icons and alarm options refuse changes.
     */
    private TimerInfo timerInfo;
    /**
     * Suffixes appended after the zero-padded numbers; the parsing code strips every non-digit, so
     * "05 Hrs" reads back as 5.
     */
    private static final String HRS = " Hrs";
    private static final String MIN = " Min";
    /**
     * Widget to refresh after a timer is started in widget mode; taken from the "widgetId" extra,
     * 0 when absent.
     */
    private int appWidgetId;
    /**
     * Background timer that delays the automatic stop request by one second after the countdown
     * ends. Created lazily in onFinish, cancelled and cleared when updateUI resets the screen and
     * in onDestroy.
     */
    private Timer timer;
    /**
     * Root layout used as the anchor for every snackbar and for DialogUtil.startTimer.
     */
    private RelativeLayout containerNewTimer;
    /**
     * Log timestamps written into TimeElapsed: startTime is taken when a request begins and
     * endTime in the failure callbacks.
     */
    private String startTime = "", endTime = "";
    boolean isActionOn = false;
    private boolean isFirstLaunch = true;
    /**
     * -1 means no alarm option is picked; otherwise it is the tag of the chosen option button (6,
     * 7, 8 or 10 as set in onCreate), sent as the EventType for an alarm device.
     */
    int selectedAlarmType = -1;
    /**
     * True when opened from the widget through the "isWidget" extra; a successful start then
     * updates the widget and closes the activity.
     */
    private boolean isWidget = false;

    /** A stopped or finished timer (EventType -1) counts as none. */
    private boolean isTimerActive() {
        return timerInfo != null && timerInfo.getEventType() != -1;
    }

    // get timer info of device
    private void getTimerInfo() {
        isFirstLaunch = false;
        if (NetworkUtil.isOnline(this)) {
            /*
             * Showing progressdialog before making http request
             */

            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.show();

            // Marks the request start so the callbacks can log how long the call took.
            startTime = CommonUtils.getLogTIme();

            // Final so both callbacks can complete and save this same row; it starts as a
            // NormalTrace row and is turned into an Exception row on failure.
            final LogTable logTable = new LogTable();

            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setScreenName("DeviceAddTime");
            logTable.setActivityName("TimerGet");
            logTable.setActivityType("NormalTrace");
            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
            logTable.setLogTimeStamp(CommonUtils.getLogTIme());

            // Request body carrying only the device id; a JSONException here is printed and the
            // request is still sent.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("DeviceId", homeDevice.getDeviceId());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestPostType requestPostType = new RequestPostType();
            requestPostType.setDeviceId(homeDevice.getDeviceId());
            requestPostType.setPostType("GET");
            // Started before the call; both callbacks dismiss it as their first step.
            DialogUtil.startTimer(this, containerNewTimer);
            DeviceApiClient.getTimer(jsonObject, homeDevice.getDeviceType(), new ApiResponse() {
                @Override
                public void onFailed(Throwable e) {
                    // Failure means no response arrived. Dialogs are closed and the error is
                    // logged; an IOException such as a timeout gets the network message and
                    // anything else gets the generic one. timerInfo and the screen are left
                    // unchanged.
                    try {

                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        StackTraceElement[] trace = e.getStackTrace();
                        // Takes the top frame for the log. Any exception while reporting,
                        // including an empty stack trace here, falls to the catch below, and the
                        // log row is still saved after it.
                        StackTraceElement stack = trace[0];

                        LogUtil.displayErrorLog("ex msg", e.getLocalizedMessage());
                        LogUtil.displayErrorLog("ex class", e.getClass().getName());
                        LogUtil.displayErrorLog("kkkk", stack.getClassName() + "/" + stack.getMethodName() + ":" + stack.getLineNumber());

                        endTime = CommonUtils.getLogTIme();
                        TimeElapsed elapsed = new TimeElapsed();
                        elapsed.setStarttime(startTime);
                        elapsed.setEndtime(endTime);
                        // The row that began as a NormalTrace is relabelled so the failure and its
                        // duration are recorded.
                        logTable.setActivityType("Exception");
                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setTimeElapsed(new Gson().toJson(elapsed));
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        if (e instanceof IOException) {
                            logTable.setRemarks("Request time out.");
                            DialogUtil.showErrorSnackBar(TimerActivity.this, containerNewTimer, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            DialogUtil.showErrorSnackBar(TimerActivity.this, containerNewTimer, getString(R.string.something_went_wrong));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Outside the try so the row is saved even when the reporting above threw.
                    logTable.save();
                }

                @Override
                public void onSuccess(Object response) {
                    // Success here means an HTTP response arrived, not that the server accepted
                    // the request; the code and body status below decide that.
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // A trace row is saved before the reply is read; a failure while filling it is
                    // only logged and does not stop the reply handling.
                    try {

                        if (!TextUtils.isEmpty(homeDevice.getDeviceNickName())) {
                            logTable.setRemarks("Sharing setting for Device " + homeDevice.getDeviceNickName());
                        }

                        TimeElapsed elapsed = new TimeElapsed();
                        elapsed.setStarttime(startTime);
                        elapsed.setEndtime(endTime);
                        logTable.setTimeElapsed(new Gson().toJson(elapsed));
                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        logTable.save();
                    } catch (Exception ex) {
                        LogUtil.displayException("Login", ex);
                    }
                    // ApiResponse passes an Object; for this call it is the Retrofit Response
                    // carrying a TimerInfoResponse body.
                    Response<TimerInfoResponse> restApiResponse = (Response<TimerInfoResponse>) response;
                    // Default text for the error snackbar at the end; the branches that break out
                    // of the switch may replace it with the server's own message.
                    String errorMessage = getString(R.string.something_went_wrong);
                    // HTTP 200 is read further by body status, 401 ends the screen, and every
                    // other code shows the generic error.
                    switch (restApiResponse.code()) {
                        case 200:
                            if (restApiResponse.isSuccessful()) {
                                TimerInfoResponse integrationResponse = restApiResponse.body();
                                DialogUtil.dismissSnackbar();
                                // Status 0 is success and returns without an error snackbar;
                                // status 1 falls through to the error snackbar with the server's
                                // message; any other status returns without showing anything.
                                switch (integrationResponse.getStatus()) {
                                    case 0:
                                        // An empty or "ok" message means the body describes the
                                        // timer: a non-null timer replaces timerInfo and is drawn,
                                        // while a null one leaves the screen as it was. Any other
                                        // message is treated as no timer: timerInfo is cleared,
                                        // the message is shown as a success note and updateUI
                                        // resets to the empty state.
                                        if (TextUtils.isEmpty(integrationResponse.getMessage()) || "ok".equalsIgnoreCase(integrationResponse.getMessage())) {
                                            if (integrationResponse.getTimerInfo() != null) {
                                                timerInfo = integrationResponse.getTimerInfo();
                                                updateUI();
                                            }
                                        } else {
                                            timerInfo = null;
                                            DialogUtil.showSuccessSnackBar(TimerActivity.this, containerNewTimer, integrationResponse.getMessage());
                                            updateUI();
                                        }
                                        return;
                                    case 1:
                                        // The server's code and message go into the log row saved
                                        // at the bottom.
                                        logTable.setRemarks("Error code: " + integrationResponse.getStatusCode() + ", Error message: " + integrationResponse.getMessage());
                                        if (!TextUtils.isEmpty(integrationResponse.getMessage())) {
                                            errorMessage = integrationResponse.getMessage();
                                        }

                                        break;
                                    default:
                                        return;
                                }

                            } else {
                                if (restApiResponse.errorBody() != null) {
                                    try {
                                        // Reads the error body as a TimerInfoResponse to use its
                                        // error description; a parse failure keeps the default
                                        // message.
                                        TimerInfoResponse commonResponse = new Gson().fromJson(restApiResponse.errorBody().string(), TimerInfoResponse.class);
                                        if (!TextUtils.isEmpty(commonResponse.getErrorDescription())) {
                                            errorMessage = commonResponse.getErrorDescription();
                                        }
                                        logTable.setRemarks(errorMessage);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (!TextUtils.isEmpty(restApiResponse.message())) {

                                    errorMessage = restApiResponse.message();
                                }
                            }
                            break;
                        // Unauthorized: logs and shows the message, hands the activity to
                        // DialogUtil.finishActivityTimer and returns before the common error path.
                        case 401:
                            logTable.setRemarks(getString(R.string.error_unauthorized));
                            logTable.save();
                            DialogUtil.showErrorSnackBar(TimerActivity.this, containerNewTimer, getString(R.string.error_unauthorized));
                            DialogUtil.finishActivityTimer(TimerActivity.this, true);
                            return;
                        default:
                            errorMessage = getString(R.string.something_went_wrong);
                            // The log keeps the HTTP reason phrase when present, but the user sees
                            // the generic message.
                            logTable.setRemarks(TextUtils.isEmpty(restApiResponse.message()) ? errorMessage : restApiResponse.message());

                            break;
                    }
                    // Reached by status 1 and by the failure paths that break out of the switch;
                    // the row is saved with whatever remark they set.
                    logTable.save();
                    DialogUtil.showErrorSnackBar(TimerActivity.this, containerNewTimer, errorMessage);

                }
            });

        } else {

            DialogUtil.showErrorSnackBar(TimerActivity.this, containerNewTimer, getString(R.string.error_net_not_found_no_pull));
        }
    }

    //save new timer info to device
    private void saveTimerInfo(final boolean isEnable) {
        // Puts back the label that onFinish changes to the finishing text, since a stop started by
        // the end of the countdown comes through here.
        lblTimerCountdown.setText(getString(R.string.countdown));

        if (NetworkUtil.isOnline(this)) {
            /*
             * Showing progressdialog before making http request
             */

            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.show();

            startTime = CommonUtils.getLogTIme();
            final LogTable logTable = new LogTable();
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setScreenName("DeviceAddTime");
            logTable.setActivityName("TimerAdd");
            logTable.setActivityType("NormalTrace");
            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
            logTable.setLogTimeStamp(CommonUtils.getLogTIme());

            // The request carries a copy, so timerInfo is unchanged until the server accepts it;
            // a new timer is only built for the request.
            TimerInfo requestTimerInfo = timerInfo == null ? null : new Gson().fromJson(new Gson().toJson(timerInfo), TimerInfo.class);
            // Tells the API client whether this is a new timer rather than a change to the one
            // already loaded.
            boolean isNew = false;
            if (requestTimerInfo == null) {
                requestTimerInfo = new TimerInfo();
                requestTimerInfo.setDeviceId(homeDevice.getDeviceId());
                isNew = true;
            }
            // Digits are pulled from text like "07 Hrs" to give 7; empty text gives 0. The same
            // parse is used for the minute field.
            int hour = TextUtils.isEmpty(tvTimerHour.getText().toString().trim()) ? 0 : Integer.parseInt(tvTimerHour.getText().toString().trim().replaceAll("[^0-9]", ""));
            int minute = TextUtils.isEmpty(tvTimerMinute.getText().toString().trim()) ? 0 : Integer.parseInt(tvTimerMinute.getText().toString().trim().replaceAll("[^0-9]", ""));

            requestTimerInfo.setScheduleHour(hour);
            requestTimerInfo.setScheduleMinute(minute);
            // The server-side timer runs from this moment; updateUI later adds the schedule to it
            // to find the end time.
            requestTimerInfo.setActivatedOn(CommonUtils.getCurrentLocalDateToUtc());
            // Event codes: 3 on and 4 off for a plug, the chosen alarm option for an alarm, and 1
            // open or 2 close for any other type. If no icon is selected the event code is left as
            // it was, which is why the start handler checks for a choice before calling this.
            if (isEnable) {
                requestTimerInfo.setEnabled(true);
                if ("NexxPlug".equalsIgnoreCase(homeDevice.getDeviceType())) {

                    if (ivTimerOnSelected.getVisibility() == View.VISIBLE) {
                        requestTimerInfo.setEventType(3);
                    }

                    if (ivTimerOffSelected.getVisibility() == View.VISIBLE) {
                        requestTimerInfo.setEventType(4);
                    }
                }else if ("NexxAlarm".equalsIgnoreCase(homeDevice.getDeviceType())) {
                    requestTimerInfo.setEventType(selectedAlarmType);
                }else {
                    if (ivTimerOpenSelected.getVisibility() == View.VISIBLE) {
                        requestTimerInfo.setEventType(1);
                    }

                    if (ivTimerCloseSelected.getVisibility() == View.VISIBLE) {
                        requestTimerInfo.setEventType(2);
                    }
                }

            } else {
                // -1 is the stopped code that updateUI and isTimerActive treat as no timer.
                requestTimerInfo.setEventType(-1);
                requestTimerInfo.setEnabled(false);
            }
            DialogUtil.startTimer(this, containerNewTimer);
            // Final reference for the callback, used when the reply to a change carries no timer.
            final TimerInfo sentTimerInfo = requestTimerInfo;


            DeviceApiClient.saveTimer(requestTimerInfo, homeDevice.getDeviceType(), isNew, new ApiResponse() {
                @Override
                public void onFailed(Throwable e) {
                    try {

                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        StackTraceElement[] trace = e.getStackTrace();
                        StackTraceElement stack = trace[0];

                        LogUtil.displayErrorLog("ex msg", e.getLocalizedMessage());
                        LogUtil.displayErrorLog("ex class", e.getClass().getName());
                        LogUtil.displayErrorLog("kkkk", stack.getClassName() + "/" + stack.getMethodName() + ":" + stack.getLineNumber());

                        endTime = CommonUtils.getLogTIme();
                        TimeElapsed elapsed = new TimeElapsed();
                        elapsed.setStarttime(startTime);
                        elapsed.setEndtime(endTime);
                        logTable.setActivityType("Exception");
                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setTimeElapsed(new Gson().toJson(elapsed));
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        if (e instanceof IOException) {
                            logTable.setRemarks("Request time out.");
                            DialogUtil.showErrorSnackBar(TimerActivity.this, containerNewTimer, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            DialogUtil.showErrorSnackBar(TimerActivity.this, containerNewTimer, getString(R.string.something_went_wrong));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    logTable.save();
                }

                @Override
                public void onSuccess(Object response) {
                    // The trace row is saved first as in getTimerInfo; the server accepted the
                    // request only when the body status below is 0.
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();
                    try {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (!TextUtils.isEmpty(homeDevice.getDeviceNickName())) {
                            logTable.setRemarks("Sharing setting for Device " + homeDevice.getDeviceNickName());
                        }

                        TimeElapsed elapsed = new TimeElapsed();
                        elapsed.setStarttime(startTime);
                        elapsed.setEndtime(endTime);
                        logTable.setTimeElapsed(new Gson().toJson(elapsed));
                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        logTable.save();
                    } catch (Exception ex) {
                        LogUtil.displayException("Login", ex);
                    }
                    Response<TimerInfoResponse> restApiResponse = (Response<TimerInfoResponse>) response;

                    String errorMessage = getString(R.string.something_went_wrong);

                    switch (restApiResponse.code()) {
                        case 200:
                            if (restApiResponse.isSuccessful()) {
                                TimerInfoResponse commonResponse = restApiResponse.body();
                                DialogUtil.dismissSnackbar();
                                // Status 0: the server message is shown as a success note and the
                                // local state then follows the request; an exception in this block
                                // is logged and ends the update.
                                switch (commonResponse.getStatus()) {
                                    case 0:
                                        try {
                                            logTable.save();
                                            DialogUtil.showSuccessSnackBar(TimerActivity.this, containerNewTimer, commonResponse.getMessage());
                                            // Start: the reply's timer, if any, becomes timerInfo
                                            // and the buttons switch to stop.
                                            if (isEnable) {
                                                // Takes the sent timer if the reply has no timer
                                                // body. For a new timer the field stays null.
                                                if (commonResponse.getTimerInfo() != null) {
                                                    timerInfo = null;
                                                    timerInfo = commonResponse.getTimerInfo();
                                                } else if (timerInfo != null) {
                                                    timerInfo = sentTimerInfo;
                                                }
                                                // Widget mode with a known timer: the timer, tagged
                                                // with the device's nickname, is stored as JSON
                                                // under "WidgetTimer", an update broadcast for this
                                                // widget id goes to NexxWidget, and the activity
                                                // returns RESULT_OK and finishes. With no timer the
                                                // activity stays open.
                                                if (isWidget) {
                                                    if(timerInfo!=null) {
                                                        timerInfo.setDeviceName(homeDevice.getDeviceNickName());
                                                        AppPreference.setStringPreferences("WidgetTimer", new Gson().toJson(timerInfo));
                                                        Intent intent = new Intent
                                                                (AppWidgetManager.ACTION_APPWIDGET_UPDATE,
                                                                        null, TimerActivity.this,
                                                                        NexxWidget.class);
                                                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                                                        sendBroadcast(intent);
                                                        setResult(RESULT_OK);
                                                        finish();
                                                    }
                                                }
                                                // updateUI below sets these again from timerInfo;
                                                // when timerInfo is still null it shows the start
                                                // button again.
                                                btnStartTimer.setVisibility(View.GONE);
                                                btnStopTimer.setVisibility(View.VISIBLE);

                                            } else {
                                                // Stop: the countdown is cancelled and timerInfo
                                                // cleared, so updateUI takes its no-timer branch and
                                                // resets the schedule text, icons and alarm options.
                                                stopCountdown();
                                                timerInfo = null;
                                                countDownTimer = null;
                                                btnStartTimer.setVisibility(View.VISIBLE);
                                                btnStopTimer.setVisibility(View.GONE);
                                                tvTimerCountSec.setText("");

                                            }
                                            // Redraws from the new timerInfo and, for a started
                                            // timer with time left, starts the countdown.
                                            updateUI();
                                        } catch (Exception e) {
                                            LogUtil.displayException("IntegrationResponse save", e);
                                        }
                                        return;
                                    case 1:
                                        logTable.setRemarks("Error code: " + commonResponse.getStatusCode() + ", Error message: " + commonResponse.getMessage());
                                        if (!TextUtils.isEmpty(commonResponse.getMessage())) {
                                            errorMessage = commonResponse.getMessage();
                                        }

                                        break;
                                    default:
                                        return;
                                }

                            } else {
                                if (restApiResponse.errorBody() != null) {
                                    try {
                                        // The error body is read as a CommonResponse here, where
                                        // the load call uses TimerInfoResponse.
                                        CommonResponse commonResponse = new Gson().fromJson(restApiResponse.errorBody().string(), CommonResponse.class);

                                        if (!TextUtils.isEmpty(commonResponse.getErrorDescription())) {
                                            errorMessage = commonResponse.getErrorDescription();
                                        }
                                        logTable.setRemarks(errorMessage);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (!TextUtils.isEmpty(restApiResponse.message())) {

                                    errorMessage = restApiResponse.message();
                                }
                            }
                            break;
                        case 401:
                            getString(R.string.something_went_wrong);
                            logTable.setRemarks(getString(R.string.error_unauthorized));
                            logTable.save();
                            DialogUtil.showErrorSnackBar(TimerActivity.this, containerNewTimer, getString(R.string.error_unauthorized));
                            DialogUtil.finishActivityTimer(TimerActivity.this, true);
                            return;
                        default:
                            errorMessage = getString(R.string.something_went_wrong);
                            logTable.setRemarks(TextUtils.isEmpty(restApiResponse.message()) ? errorMessage : restApiResponse.message());

                            break;
                    }
                    logTable.save();
                    DialogUtil.showErrorSnackBar(TimerActivity.this, containerNewTimer, errorMessage);

                }
            });
        } else {

            DialogUtil.showErrorSnackBar(TimerActivity.this, containerNewTimer ,getString(R.string.error_net_not_found_no_pull));
        }
    }

    /**
     * Runs a countdown of the given milliseconds with one tick per second, showing hours, leftover
     * minutes and leftover seconds. For 3,725,000 ms the first tick shows 1 hrs, 62 - 60 = 2 mins
     * and 3,725 - 3,720 = 5 sec. When it ends it sends a stop request itself after a one-second
     * wait.
     */
    private void startTimer(long date) {

        Log.e("Timer Start", "" + TimeUnit.MILLISECONDS.toHours(date));
        // The field keeps this instance so stopCountdown can cancel it.
        countDownTimer = new CountDownTimer(date, 1000) {

            @Override
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {

                tvTimerCountHour.setText(TimeUnit.MILLISECONDS.toHours(millisUntilFinished) + " hrs");
                // Minutes left after whole hours are taken away: total minutes minus hours times
                // 60.
                long min = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
                tvTimerCountMinute.setText(min + " mins");
                // Seconds left after whole minutes are taken away, computed the same way from
                // total seconds.
                long sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));

                // A zero remainder is shown as "1 sec", so the seconds text does not read 0 while
                // ticking.
                if (sec == 0) {
                    tvTimerCountSec.setText("1 sec");
                } else {
                    tvTimerCountSec.setText(sec + " sec");
                }
            }

            @Override
            public void onFinish() {
                LogUtil.displayErrorLog("hms===", "onFinish");
                // Clears the field; the CountDownTimer itself has already finished.
                stopCountdown();

                // Shown during the one-second wait; saveTimerInfo puts the countdown label back
                // when it runs.
                lblTimerCountdown.setText(getString(R.string.finishing_please_wait));
                tvTimerCountSec.setText("1 sec");
                // One Timer is reused across finishes; it becomes null again only when updateUI's
                // reset or onDestroy cancels it.
                if (timer == null) {
                    timer = new Timer();
                }

                // A TimerTask runs on the Timer's own thread, so the save is posted to the UI
                // thread because it reads and changes views.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    saveTimerInfo(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                }, 1000 /*time wait in milliseconds*/);


            }
        }.start();

    }

    /**
     * Cancels and clears the countdown; does nothing when none is running, so every reset path can
     * call it.
     */
    private void stopCountdown() {
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns timerInfo into screen state. A null timer resets everything to the empty state. A
     * timer with EventType -1 is shown as stopped with its schedule zeroed. An active timer gets
     * the stop button, its schedule and action drawn, and a countdown to ActivatedOn plus the
     * schedule; if that moment has passed, timerInfo is cleared and the screen is reset.
     */
    private void updateUI() {
        if (timerInfo != null) {
            // Stopped timer: the object is kept but its schedule is zeroed, so the time fields
            // below show "00 Hrs" and "00 Min".
            if (-1 == timerInfo.getEventType()) {
                rlCountdown.setVisibility(View.GONE);
                btnStopTimer.setVisibility(View.GONE);
                btnStartTimer.setVisibility(View.VISIBLE);
                timerInfo.setScheduleMinute(0);
                timerInfo.setScheduleHour(0);
                timerInfo.setEventType(-1);
                tvTimerCountHour.setText("");
                tvTimerCountMinute.setText("");
                tvTimerCountSec.setText("");
                if ("NexxPlug".equalsIgnoreCase(homeDevice.getDeviceType())) {
                    ivTimerOnSelected.setVisibility(View.GONE);
                    ivTimerOnDeSelected.setVisibility(View.VISIBLE);
                    ivTimerOffSelected.setVisibility(View.GONE);
                    ivTimerOffDeSelected.setVisibility(View.VISIBLE);
                } else if ("NexxGarage".equalsIgnoreCase(homeDevice.getDeviceType()) ||
                        "NexxGate".equalsIgnoreCase(homeDevice.getDeviceType())) {
                    ivTimerOpenSelected.setVisibility(View.GONE);
                    ivTimerOpenDeSelected.setVisibility(View.VISIBLE);
                    ivTimerCloseDeSelected.setVisibility(View.VISIBLE);
                    ivTimerCloseSelected.setVisibility(View.GONE);
                }

            } else {
                // Active timer: stop button and countdown panel are shown before the time left is
                // known; the expired branch below hides them again.
                btnStopTimer.setVisibility(View.VISIBLE);
                btnStartTimer.setVisibility(View.GONE);
                rlCountdown.setVisibility(View.VISIBLE);
            }

            // Zero-pads values below 10: 5 gives "05 Hrs", 12 gives "12 Hrs".
            tvTimerHour.setText((timerInfo.getScheduleHour() < 10 ? "0" + timerInfo.getScheduleHour() : timerInfo.getScheduleHour()) + HRS);
            tvTimerMinute.setText((timerInfo.getScheduleMinute() < 10 ? "0" + timerInfo.getScheduleMinute() : timerInfo.getScheduleMinute()) + MIN);
            // Marks the saved action for a plug; an unknown code shows neither on nor off
            // selected.
            if ("NexxPlug".equalsIgnoreCase(homeDevice.getDeviceType())) {
                switch (timerInfo.getEventType()) {
                    case 3:
                        isActionOn = true;
                        ivTimerOnSelected.setVisibility(View.VISIBLE);
                        ivTimerOnDeSelected.setVisibility(View.GONE);
                        ivTimerOffSelected.setVisibility(View.GONE);
                        ivTimerOffDeSelected.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        isActionOn = false;
                        ivTimerOnSelected.setVisibility(View.GONE);
                        ivTimerOnDeSelected.setVisibility(View.VISIBLE);
                        ivTimerOffSelected.setVisibility(View.VISIBLE);
                        ivTimerOffDeSelected.setVisibility(View.GONE);
                        break;
                    default:
                        isActionOn = false;
                        ivTimerOnSelected.setVisibility(View.GONE);
                        ivTimerOnDeSelected.setVisibility(View.VISIBLE);
                        ivTimerOffSelected.setVisibility(View.GONE);
                        ivTimerOffDeSelected.setVisibility(View.VISIBLE);
                        break;
                }
            }else if ("NexxAlarm".equalsIgnoreCase(homeDevice.getDeviceType())) {
                // Re-attaches the listener and marks the button whose tag matches the saved event
                // code, also setting selectedAlarmType; other buttons keep their current mark.
                for (int childIndex = 0; childIndex < llAlarmOptions.getChildCount(); childIndex++) {
                    LinearLayout linearLayout = (LinearLayout) llAlarmOptions.getChildAt(childIndex);
                    for (int childIndex2 = 0; childIndex2 < linearLayout.getChildCount(); childIndex2++) {
                        RelativeLayout relativeLayout = (RelativeLayout) linearLayout.getChildAt(childIndex2);
                        Button childButton = (Button) relativeLayout.getChildAt(0);
                        childButton.setOnClickListener(alarmOptionClickListener);
                        if (timerInfo.getEventType() == (int) childButton.getTag()) {
                            selectedAlarmType = timerInfo.getEventType();
                            childButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.select_blue, null), null, null, null);
                        }
                    }
                }
            }else {
                // Open/close types: 1 selects open, 2 selects close, and -1 or any other code
                // clears both.
                switch (timerInfo.getEventType()) {
                    case -1:
                        isActionOn = false;
                        ivTimerOpenSelected.setVisibility(View.GONE);
                        ivTimerOpenDeSelected.setVisibility(View.VISIBLE);
                        ivTimerCloseDeSelected.setVisibility(View.VISIBLE);
                        ivTimerCloseSelected.setVisibility(View.GONE);
                        break;
                    case 1:
                        isActionOn = true;
                        ivTimerOpenSelected.setVisibility(View.VISIBLE);
                        ivTimerOpenDeSelected.setVisibility(View.GONE);
                        ivTimerCloseDeSelected.setVisibility(View.VISIBLE);
                        ivTimerCloseSelected.setVisibility(View.GONE);
                        break;
                    case 2:
                        isActionOn = true;
                        ivTimerOpenSelected.setVisibility(View.GONE);
                        ivTimerOpenDeSelected.setVisibility(View.VISIBLE);
                        ivTimerCloseDeSelected.setVisibility(View.GONE);
                        ivTimerCloseSelected.setVisibility(View.VISIBLE);
                        break;
                    default:
                        isActionOn = false;
                        ivTimerOpenSelected.setVisibility(View.GONE);
                        ivTimerOpenDeSelected.setVisibility(View.VISIBLE);
                        ivTimerCloseDeSelected.setVisibility(View.VISIBLE);
                        ivTimerCloseSelected.setVisibility(View.GONE);
                        break;
                }
            }

            try {
                // A stopped timer needs no countdown.
                if (-1 == timerInfo.getEventType()) {
                    return;
                }
                // Without ActivatedOn no end time can be computed, so no countdown runs and the
                // buttons stay as set above.
                if (!TextUtils.isEmpty(timerInfo.getActivatedOn())) {

                    // ActivatedOn is read as UTC, matching the UTC time saveTimerInfo stamps.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                            Locale.US);
                    sdf.setTimeZone(TimeZone
                            .getTimeZone("UTC"));
                    Date date = sdf.parse(timerInfo.getActivatedOn());
                    // End time is activation plus schedule. Example: activated at 10:00:00 UTC
                    // with 1 h 30 min gives 11:30:00 UTC; if now resolves to 11:00:00 UTC, diff is
                    // 1,800,000 ms and a 30-minute countdown starts.
                    long millis = date.getTime() + (timerInfo.getScheduleHour() * 60 * 60 * 1000) + (timerInfo.getScheduleMinute() * 60 * 1000);

                    // The current time string is parsed with no time zone set, so it is read in
                    // the device's default zone before the two epoch values are compared.
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    Date currentLocalDateTime = sdf2.parse(CommonUtils.getCurrentTimeWithFormat("yyyy-MM-dd HH:mm:ss"));

                    long diff = millis - currentLocalDateTime.getTime();
                    LogUtil.displayErrorLog("diff", diff + "");
                    // Time left: start the countdown and show the stop button and panel.
                    if (diff > 0) {
                        startTimer(diff);
                        btnStartTimer.setVisibility(View.GONE);
                        btnStopTimer.setVisibility(View.VISIBLE);
                        rlCountdown.setVisibility(View.VISIBLE);
                    } else {
                        // Expired: handled like no timer, with the delayed stop task and the
                        // countdown cancelled and the screen reset; no request is sent from here.
                        try {
                            timerInfo = null;
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            stopCountdown();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lblTimerCountdown.setText(getString(R.string.countdown));
                        isActionOn = false;
                        tvTimerHour.setText("00 Hrs");
                        tvTimerMinute.setText("00 Min");
                        btnStopTimer.setVisibility(View.GONE);
                        btnStartTimer.setVisibility(View.VISIBLE);
                        rlCountdown.setVisibility(View.GONE);
                        tvTimerCountHour.setText("");
                        tvTimerCountMinute.setText("");
                        tvTimerCountSec.setText("");
                        if ("NexxPlug".equalsIgnoreCase(homeDevice.getDeviceType())) {
                            ivTimerOnSelected.setVisibility(View.GONE);
                            ivTimerOnDeSelected.setVisibility(View.VISIBLE);
                            ivTimerOffSelected.setVisibility(View.GONE);
                            ivTimerOffDeSelected.setVisibility(View.VISIBLE);
                        } else if ("NexxGarage".equalsIgnoreCase(homeDevice.getDeviceType()) ||
                                "NexxGate".equalsIgnoreCase(homeDevice.getDeviceType())) {
                            ivTimerOpenSelected.setVisibility(View.GONE);
                            ivTimerOpenDeSelected.setVisibility(View.VISIBLE);
                            ivTimerCloseDeSelected.setVisibility(View.VISIBLE);
                            ivTimerCloseSelected.setVisibility(View.GONE);
                        }else if ("NexxAlarm".equalsIgnoreCase(homeDevice.getDeviceType())) {
                            for (int childIndex = 0; childIndex < llAlarmOptions.getChildCount(); childIndex++) {
                                LinearLayout linearLayout = (LinearLayout) llAlarmOptions.getChildAt(childIndex);
                                for (int childIndex2 = 0; childIndex2 < linearLayout.getChildCount(); childIndex2++) {
                                    RelativeLayout relativeLayout = (RelativeLayout) linearLayout.getChildAt(childIndex2);
                                    Button childButton = (Button) relativeLayout.getChildAt(0);
                                    // Clears the remembered choice along with each button's mark.
                                    selectedAlarmType=-1;
                                    childButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.deselect_dot, null), null, null, null);
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // No timer: cancel any pending delayed stop and the countdown, then reset label,
            // schedule, buttons, count text and action choices to their empty state.
            timerInfo = null;
            try {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                stopCountdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            lblTimerCountdown.setText(getString(R.string.countdown));

            isActionOn = false;
            tvTimerHour.setText("00 Hrs");
            tvTimerMinute.setText("00 Min");
            btnStopTimer.setVisibility(View.GONE);
            btnStartTimer.setVisibility(View.VISIBLE);
            rlCountdown.setVisibility(View.GONE);
            tvTimerCountHour.setText("");
            tvTimerCountMinute.setText("");
            tvTimerCountSec.setText("");
            rlCountdown.setVisibility(View.GONE);
            if ("NexxPlug".equalsIgnoreCase(homeDevice.getDeviceType())) {
                ivTimerOnSelected.setVisibility(View.GONE);
                ivTimerOnDeSelected.setVisibility(View.VISIBLE);
                ivTimerOffSelected.setVisibility(View.GONE);
                ivTimerOffDeSelected.setVisibility(View.VISIBLE);
            } else if ("NexxGarage".equalsIgnoreCase(homeDevice.getDeviceType()) ||
                    "NexxGate".equalsIgnoreCase(homeDevice.getDeviceType())) {
                ivTimerOpenSelected.setVisibility(View.GONE);
                ivTimerOpenDeSelected.setVisibility(View.VISIBLE);
                ivTimerCloseDeSelected.setVisibility(View.VISIBLE);
                ivTimerCloseSelected.setVisibility(View.GONE);
            }else if ("NexxAlarm".equalsIgnoreCase(homeDevice.getDeviceType())) {
                for (int childIndex = 0; childIndex < llAlarmOptions.getChildCount(); childIndex++) {
                    LinearLayout linearLayout = (LinearLayout) llAlarmOptions.getChildAt(childIndex);
                    for (int childIndex2 = 0; childIndex2 < linearLayout.getChildCount(); childIndex2++) {
                        RelativeLayout relativeLayout = (RelativeLayout) linearLayout.getChildAt(childIndex2);
                        Button childButton = (Button) relativeLayout.getChildAt(0);
                        childButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.deselect_dot, null), null, null, null);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvTimerHour:
            case R.id.tvTimerMinute:
                // The schedule cannot be edited while a timer is active. This returns silently,
                // unlike the action icons, which explain why.
                if (isTimerActive()) {
                    return;
                }
                // Opens at 0:00 in 24-hour mode; a choice of 7 h 5 min is written as "07 Hrs" and
                // "05 Min".
                new CustomTimePickerDialog(TimerActivity.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        LogUtil.displayErrorLog("selected", hour + " : " + minute);
                        tvTimerHour.setText(hour < 10 ? "0" + hour + HRS : hour + HRS);
                        tvTimerMinute.setText(minute < 10 ? "0" + minute + MIN : minute + MIN);


                    }
                }, 0, 0, true).show();

                break;
            case R.id.ivTimerOpenSelected:
                if (isTimerActive()) {
                    DialogUtil.showOkButtonDialog(this, getString(R.string.ok), "", getString(R.string.error_timer_change));
                    return;
                }
                ivTimerOpenSelected.setVisibility(View.GONE);
                ivTimerOpenDeSelected.setVisibility(View.VISIBLE);
                ivTimerCloseDeSelected.setVisibility(View.VISIBLE);
                ivTimerCloseSelected.setVisibility(View.GONE);
                break;
            case R.id.ivTimerCloseSelected:
                if (isTimerActive()) {
                    DialogUtil.showOkButtonDialog(this, getString(R.string.ok), "", getString(R.string.error_timer_change));
                    return;
                }
                ivTimerOpenSelected.setVisibility(View.GONE);
                ivTimerOpenDeSelected.setVisibility(View.VISIBLE);
                ivTimerCloseDeSelected.setVisibility(View.VISIBLE);
                ivTimerCloseSelected.setVisibility(View.GONE);
                break;
            case R.id.ivTimerOpenDeSelected:
                if (isTimerActive()) {
                    DialogUtil.showOkButtonDialog(this, getString(R.string.ok), "", getString(R.string.error_timer_change));
                    return;
                }
                ivTimerOpenSelected.setVisibility(View.VISIBLE);
                ivTimerOpenDeSelected.setVisibility(View.GONE);
                ivTimerCloseDeSelected.setVisibility(View.VISIBLE);
                ivTimerCloseSelected.setVisibility(View.GONE);
                break;
            case R.id.ivTimerCloseDeSelected:
                if (isTimerActive()) {
                    DialogUtil.showOkButtonDialog(this, getString(R.string.ok), "", getString(R.string.error_timer_change));
                    return;
                }
                ivTimerOpenSelected.setVisibility(View.GONE);
                ivTimerOpenDeSelected.setVisibility(View.VISIBLE);
                ivTimerCloseDeSelected.setVisibility(View.GONE);
                ivTimerCloseSelected.setVisibility(View.VISIBLE);
                break;
            case R.id.ivTimerOnSelected:
                if (isTimerActive()) {
                    DialogUtil.showOkButtonDialog(this, getString(R.string.ok), "", getString(R.string.error_timer_change));
                    return;
                }
                ivTimerOnSelected.setVisibility(View.GONE);
                ivTimerOnDeSelected.setVisibility(View.VISIBLE);
                ivTimerOffSelected.setVisibility(View.GONE);
                ivTimerOffDeSelected.setVisibility(View.VISIBLE);
                break;
            case R.id.ivTimerOnDeSelected:
                if (isTimerActive()) {
                    DialogUtil.showOkButtonDialog(this, getString(R.string.ok), "", getString(R.string.error_timer_change));
                    return;
                }
                ivTimerOnSelected.setVisibility(View.VISIBLE);
                ivTimerOnDeSelected.setVisibility(View.GONE);
                ivTimerOffSelected.setVisibility(View.GONE);
                ivTimerOffDeSelected.setVisibility(View.VISIBLE);
                break;
            case R.id.ivTimerOffSelected:
                if (isTimerActive()) {
                    DialogUtil.showOkButtonDialog(this, getString(R.string.ok), "", getString(R.string.error_timer_change));
                    return;
                }
                ivTimerOnSelected.setVisibility(View.GONE);
                ivTimerOnDeSelected.setVisibility(View.VISIBLE);
                ivTimerOffSelected.setVisibility(View.GONE);
                ivTimerOffDeSelected.setVisibility(View.VISIBLE);
                break;
            case R.id.ivTimerOffDeSelected:
                if (isTimerActive()) {
                    DialogUtil.showOkButtonDialog(this, getString(R.string.ok), "", getString(R.string.error_timer_change));
                    return;
                }
                ivTimerOnSelected.setVisibility(View.GONE);
                ivTimerOnDeSelected.setVisibility(View.VISIBLE);
                ivTimerOffSelected.setVisibility(View.VISIBLE);
                ivTimerOffDeSelected.setVisibility(View.GONE);
                break;

            // Stopping is allowed at any time. A click already runs on the UI thread, so
            // runOnUiThread runs the save at once; an exception from it is only printed.
            case R.id.btnStopTimer:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            saveTimerInfo(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;

            // Start needs an action chosen for the device type and a non-zero duration before
            // saveTimerInfo(true) is called; each failed check shows a snackbar and returns.
            case R.id.btnStartTimer:
                if ("NexxPlug".equalsIgnoreCase(homeDevice.getDeviceType())) {
                    if (ivTimerOnDeSelected.getVisibility() == View.VISIBLE
                            && ivTimerOffDeSelected.getVisibility() == View.VISIBLE) {
                        DialogUtil.showErrorSnackBar(TimerActivity.this, containerNewTimer, getString(R.string.error_select_timer_action));
                        return;
                    }
                }else if ("NexxAlarm".equalsIgnoreCase(homeDevice.getDeviceType())) {
                    if(selectedAlarmType==-1){
                        DialogUtil.showErrorSnackBar(TimerActivity.this, containerNewTimer, getString(R.string.error_select_timer_action));
                        return;
                    }
                } else {
                    if (ivTimerOpenDeSelected.getVisibility() == View.VISIBLE
                            && ivTimerCloseDeSelected.getVisibility() == View.VISIBLE) {
                        DialogUtil.showErrorSnackBar(TimerActivity.this, containerNewTimer, getString(R.string.error_select_timer_action));
                        return;
                    }
                }
                int hour = TextUtils.isEmpty(tvTimerHour.getText().toString().trim()) ? 0 : Integer.parseInt(tvTimerHour.getText().toString().trim().replaceAll("[^0-9]", ""));
                int minute = TextUtils.isEmpty(tvTimerMinute.getText().toString().trim()) ? 0 : Integer.parseInt(tvTimerMinute.getText().toString().trim().replaceAll("[^0-9]", ""));
                // "00 Hrs" and "00 Min" parse to 0 and 0, and a zero duration is refused.
                if (hour == 0 && minute == 0) {
                    DialogUtil.showErrorSnackBar(TimerActivity.this, containerNewTimer, getString(R.string.error_select_hour_minute));
                    return;
                }

                saveTimerInfo(true);
                break;
            case R.id.tvDeviceSettingBack: {
                finish();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_timer);

        // Widget mode and the widget id come only from the extras; they are read once here.
        isWidget = getIntent().getBooleanExtra("isWidget", false);
        appWidgetId = getIntent().getIntExtra("widgetId", 0);
        llTimerOpenClose = (LinearLayout) findViewById(R.id.llTimerOpenClose);
        llTimerOnOff = (LinearLayout) findViewById(R.id.llTimerOnOff);

        tvTimerHour = (TextView) findViewById(R.id.tvTimerHour);
        tvTimerMinute = (TextView) findViewById(R.id.tvTimerMinute);
        tvTimerCountHour = (TextView) findViewById(R.id.tvTimerCountHour);

        tvTimerCountMinute = (TextView) findViewById(R.id.tvTimerCountMinute);
        tvTimerCountSec = (TextView) findViewById(R.id.tvTimerCountSec);
        lblTimerCountdown = (TextView) findViewById(R.id.lblTimerCountdown);

        tvTimerHour.setOnClickListener(this);
        tvTimerMinute.setOnClickListener(this);

        ivTimerOpenSelected = (ImageView) findViewById(R.id.ivTimerOpenSelected);
        ivTimerOpenSelected.setOnClickListener(this);
        ivTimerOpenDeSelected = (ImageView) findViewById(R.id.ivTimerOpenDeSelected);
        ivTimerOpenDeSelected.setOnClickListener(this);
        ivTimerCloseDeSelected = (ImageView) findViewById(R.id.ivTimerCloseDeSelected);
        ivTimerCloseDeSelected.setOnClickListener(this);
        ivTimerCloseSelected = (ImageView) findViewById(R.id.ivTimerCloseSelected);
        ivTimerCloseSelected.setOnClickListener(this);


        ivTimerOnSelected = (ImageView) findViewById(R.id.ivTimerOnSelected);
        ivTimerOnSelected.setOnClickListener(this);
        ivTimerOnDeSelected = (ImageView) findViewById(R.id.ivTimerOnDeSelected);
        ivTimerOnDeSelected.setOnClickListener(this);
        ivTimerOffDeSelected = (ImageView) findViewById(R.id.ivTimerOffDeSelected);
        ivTimerOffDeSelected.setOnClickListener(this);
        ivTimerOffSelected = (ImageView) findViewById(R.id.ivTimerOffSelected);
        ivTimerOffSelected.setOnClickListener(this);

        btnStartTimer = (Button) findViewById(R.id.btnStartTimer);
        btnStartTimer.setOnClickListener(this);
        btnStopTimer = (Button) findViewById(R.id.btnStopTimer);
        btnStopTimer.setOnClickListener(this);

        rlCountdown = (RelativeLayout) findViewById(R.id.rlCountdown);
        // Hidden until updateUI finds an active timer.
        rlCountdown.setVisibility(View.GONE);
        llAlarmOptions = (LinearLayout) findViewById(R.id.layoutAlarmOptions);
        TextView tvDeviceSettingBack = (TextView) findViewById(R.id.tvDeviceSettingBack);
        tvDeviceSettingBack.setOnClickListener(this);

        containerNewTimer = (RelativeLayout) findViewById(R.id.containerNewTimer);

        // Without the extra, homeDevice stays null and the device-type setup below is skipped.
        if (getIntent() != null && getIntent().hasExtra("selectedDevice")) {
            homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
            if (homeDevice != null) {
                // Records that the timer screen was opened for this device.
                LogTable logTable = new LogTable();
                logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                logTable.setScreenName("DeviceAddTime");
                logTable.setActivityName("TimerAdd");
                logTable.setRemarks("Timer for Device id " + homeDevice.getDeviceId());
                logTable.setActivityType("NormalTrace");
                logTable.save();
                if (!TextUtils.isEmpty(homeDevice.getDeviceType())) {
                    if ("NexxPlug".equalsIgnoreCase(homeDevice.getDeviceType())) {
                        llTimerOnOff.setVisibility(View.VISIBLE);
                        llTimerOpenClose.setVisibility(View.GONE);
                    }else if ("NexxAlarm".equalsIgnoreCase(homeDevice.getDeviceType())) {
                        findViewById(R.id.llTimerActionOption).setVisibility(View.GONE);
                        llAlarmOptions.setVisibility(View.VISIBLE);
                        // Event codes given to the alarm option buttons in child order, row by
                        // row; the layout must hold at most four option buttons or the index runs
                        // past this array.
                        int[] alarmTypes = {6, 7, 8, 10};
                        int alarmTypeIndex = 0;
                        for (int childIndex = 0; childIndex < llAlarmOptions.getChildCount(); childIndex++) {
                            LinearLayout linearLayout = (LinearLayout) llAlarmOptions.getChildAt(childIndex);
                            for (int childIndex2 = 0; childIndex2 < linearLayout.getChildCount(); childIndex2++) {
                                RelativeLayout relativeLayout = (RelativeLayout) linearLayout.getChildAt(childIndex2);
                                Button childButton = (Button) relativeLayout.getChildAt(0);
                                childButton.setOnClickListener(alarmOptionClickListener);
                                childButton.setTag(alarmTypes[alarmTypeIndex]);
                                alarmTypeIndex++;
                            }
                        }

                    }  else if ("NexxGarage".equalsIgnoreCase(homeDevice.getDeviceType()) ||
                            "NexxGate".equalsIgnoreCase(homeDevice.getDeviceType())) {
                        llTimerOnOff.setVisibility(View.GONE);
                        llTimerOpenClose.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Runs after every view field is bound, because the reply goes to updateUI, which touches
        // them.
        getTimerInfo();
    }

    /**
     * Created with the activity instance, so it already exists when onCreate attaches it to the
     * buttons.
     */
    View.OnClickListener alarmOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Options cannot change while a timer is active, matching the open, close, on and off
            // icons.
            if (isTimerActive()) {
                DialogUtil.showOkButtonDialog(TimerActivity.this, getString(R.string.ok), "", getString(R.string.error_timer_change));
                return;
            }
            // Clears every option's mark, then marks the tapped button and stores its tag, the
            // Integer set in onCreate, as the selected alarm type.
            for (int childIndex = 0; childIndex < llAlarmOptions.getChildCount(); childIndex++) {
                LinearLayout linearLayout = (LinearLayout) llAlarmOptions.getChildAt(childIndex);
                for (int childIndex2 = 0; childIndex2 < linearLayout.getChildCount(); childIndex2++) {
                    RelativeLayout relativeLayout = (RelativeLayout) linearLayout.getChildAt(childIndex2);
                    Button childButton = (Button) relativeLayout.getChildAt(0);
                    childButton.setOnClickListener(alarmOptionClickListener);
                    childButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.deselect_dot, null), null, null, null);
                }
            }
            selectedAlarmType = (int) view.getTag();

            ((Button) view).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.select_blue, null), null, null, null);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountdown();
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
