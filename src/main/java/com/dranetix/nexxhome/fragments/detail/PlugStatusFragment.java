/*
 * Shows one device's on/off state and lets the user switch it with a long press, refresh it, mark
 * it favorite, toggle its left-open reminder, and open its schedule, timer and history screens.
 * onCreateView reads the device model into homeDevice. Network callbacks change that model in
 * place, and updateUI redraws every view from it. Each request follows one pattern: show the
 * progress dialog and the DialogUtil timer, build a LogTable entry, and call an inherited request
 * method with an ApiResponse callback. The callback then branches on the HTTP code and the body
 * status, saves the entry and shows a snackbar. A long press also starts a 20-second Timer that
 * refreshes the state, unless a push delivered through NotificationHelper while the fragment is
 * resumed cancels it first.
 */
package com.dranetix.nexxhome.fragments.detail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.activities.detail.DeviceDetailActivity;
import com.dranetix.nexxhome.activities.detail.HistoryActivity;
import com.dranetix.nexxhome.activities.detail.ScheduleActivity;
import com.dranetix.nexxhome.activities.detail.TimerActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.fragments.BaseDeviceDetailFragment;
import com.dranetix.nexxhome.interfaces.OnDeviceStatusReceivedInterface;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.DeviceLeftStateNotification;
import com.dranetix.nexxhome.models.GetDeviceStatus;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.NotificationHelper;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.skydoves.balloon.OnBalloonOutsideTouchListener;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

/**
 * One onClick handler serves the action rows and the status image, and onLongClick starts the
 * on/off toggle. onDeviceStatusReceived is the push entry point, and only gets called between
 * onResume and onPause, because those two methods register and clear this fragment with
 * NotificationHelper.
 */
public class PlugStatusFragment extends BaseDeviceDetailFragment implements View.OnClickListener,View.OnLongClickListener,OnDeviceStatusReceivedInterface {
    /**
     * checkOrientation rewrites the orientation and weights of detailContainer and statusLayout.
     * updateUI hides activityDeviceLayout while the device is offline.
     */
    LinearLayout detailContainer;
    LinearLayout statusLayout;
    LinearLayout activityDeviceLayout;
    /**
     * A long press schedules the fallback refresh on notificationTimer. A push cancels that timer
     * and sets the field to null, because a cancelled java.util.Timer refuses new tasks and the
     * next long press must build a fresh one.
     */
    private Timer lockTimer, notificationTimer;

    /**
     * A non-cancelable dialog built in onCreateView. The reminder branch of onClick replaces it
     * with a new instance, so each callback dismisses whichever dialog the field holds when it
     * runs.
     */
    private ProgressDialog mProgressDialog;

    private ImageView ivDoorOpenClose, ivDoorFavorite, ivNotification, ivWifiStatus;

    private SwipeRefreshLayout swipeRefreshDoor;

    private RelativeLayout rlDoorBg;

    private TextView tvDoorStatus, tvTapTo, tvLastActivityTypeDoor, tvDeviceLastActivityDateDoor, tvLastActivityDoorBy, mTextViewOffline, tvTapToHz;
    private AnimationDrawable animDoorOpen, animDoorClose;
    /**
     * Tooltip shown on a single tap of the status image. It is kept in a field so the next tap can
     * dismiss it before building a new one.
     */
    private Balloon balloon;

    /**
     * Model of the shown device, read from the "selectedDevice" argument. Callbacks flip its
     * status, favorite and reminder flags in place, and updateUI reads only this object when
     * redrawing, so the model must be updated before updateUI is called.
     */
    protected HomeDevice homeDevice;
    /**
     * Copied from homeDevice.isFavorite() on every updateUI call.
     */
    private boolean isFavorite = false;
    /**
     * True while a push-triggered refresh is pending. getUpdatedDeviceState uses it to copy the
     * server result into homeDevice, then resets it. A long press also clears it.
     */
    private boolean isFromPushNotification = false;
    /**
     * updateUI fills these from homeDevice. When deviceName is not empty, it is added to the
     * refresh and favorite log remarks.
     */
    private String deviceName = "", deviceId = "";

    /**
     * Log timestamps shared by every request in this class. Each request overwrites startTime when
     * it begins, so two requests that overlap both record the later start.
     */
    private String startTime = "";
    private String endTime = "";

    private static final long CLICK_DISABLE_TIME=3000L;
    public static final String PARAM_DOOR_NAME = "doorNameParam";

    private static final String TAG = PlugStatusFragment.class.getSimpleName();
    /**
     * Delay before the fallback refresh after a long press: 20 × 1000 = 20000 milliseconds.
     */
    private static final long NOTIFICATION_WAITING_TIME = 20 * 1000;

    /**
     * Guards onLongClick so a second toggle cannot start while one is in flight. onLongClick sets
     * it, and the status and refresh callbacks clear it on their finishing paths.
     */
    protected boolean isStatusChanging = false;
    private boolean isLoading = false;//used to avoid refreshing again on swiping repeatedly

    /**
     * Sends a toggle for homeDevice, and does nothing at all when homeDevice is null. Offline, it
     * only shows the no-network snackbar. Online, it shows the progress dialog and timer, prepares
     * a log entry, works out the target state, and calls the inherited overload. The callback then
     * dismisses the progress UI, clears isStatusChanging and handles the result.
     */
    protected void changeDeviceStatus() {

        if (homeDevice != null) {
            if (NetworkUtil.isOnline(getActivity())) {
                try {
                    // Any exception from showing the dialog is printed, and the request still goes
                    // ahead.
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                }

                // The request start is kept in the shared field, so the callbacks can write a
                // start/end pair into the log entry.
                startTime = CommonUtils.getLogTIme();

                final LogTable logTable = new LogTable();
                logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());


                // Status 3 (drawn as on by updateUI) and 0 (drawn as unknown) are logged as
                // Deactivate, because the target computed below for both is OFF. Any other value
                // is logged as Activate.
                if(homeDevice.getDeviceStatus()==3 || homeDevice.getDeviceStatus()==0){
                    logTable.setActivityName("Deactivate");

                }else{
                    logTable.setActivityName("Activate");
                }

                logTable.setActivityType("NormalTrace");

                DialogUtil.startTimer(getActivity(), rlDoorBg);

                // These four trigger fields are passed on as they stand. Only TriggeredType gets a
                // value below, MANUAL.
                String TriggeredBy = "";
                String TriggeredAction = "";
                String TriggeredSchedulerId = "";
                String TriggeredType = "";

                // the target is the opposite of the current state; an unknown state turns the plug off
                String targetStatus = homeDevice.getDeviceStatus()==3 ? "OFF" : "ON";
                // Traced: status 3 gives OFF from the ternary and 4 gives ON. Status 0 first gets
                // ON from the ternary and is then overwritten to OFF here. Any other value stays
                // ON.
                if(homeDevice.getDeviceStatus()==0){
                    targetStatus = "OFF";
                }

                TriggeredType = "MANUAL";

                // The inherited overload receives the device, 0, the four trigger strings, the
                // target and null. Whatever happens next is decided in the two callback methods
                // below.
                changeDeviceStatus(homeDevice, 0, TriggeredBy, TriggeredAction, TriggeredSchedulerId, TriggeredType, targetStatus, null, new ApiResponse() {
                    @Override
                    public void onFailed(Throwable e) {

                        try {
                            if(mProgressDialog!=null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }

                            DialogUtil.dismissTimer();
                            DialogUtil.dismissSnackbar();

                            StackTraceElement traceElement = e.getStackTrace()[0];

                            LogUtil.displayErrorLog("ex msg", e.getLocalizedMessage());
                            LogUtil.displayErrorLog("ex class", e.getClass().getName());

                            LogUtil.displayErrorLog("kkkk", traceElement.getClassName() + "/" + traceElement.getMethodName() + ":" + traceElement.getLineNumber());

                            endTime = CommonUtils.getLogTIme();
                            TimeElapsed timeElapsed1 = new TimeElapsed();
                            timeElapsed1.setStarttime(startTime);
                            timeElapsed1.setEndtime(endTime);

                            logTable.setActivityType("Exception");

                            logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                            logTable.setTimeElapsed(new Gson().toJson(timeElapsed1));
                            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));

                            // An IOException gets the no-network message and the remark "Request
                            // time out.". Any other throwable gets the generic
                            // something-went-wrong message, with no remark.
                            if (e instanceof IOException) {
                                logTable.setRemarks("Request time out.");
                                if (getActivity() != null && !getActivity().isFinishing())
                                    DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, getString(R.string.error_net_not_found_no_pull));

                            } else {
                                if (getActivity() != null && !getActivity().isFinishing())
                                    DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, getString(R.string.something_went_wrong));

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Cleared after the try block, so a new long press is accepted even if the
                        // error reporting above threw. The log entry is saved last for the same
                        // reason.
                        isStatusChanging = false;

                        logTable.save();
                    }

                    @Override
                    public void onSuccess(Object body) {
                        // Success only means an HTTP answer arrived. The dialog and timer are
                        // closed and isStatusChanging is cleared first. The HTTP code and body
                        // status then decide whether the toggle is applied or reported as an
                        // error.
                        endTime = CommonUtils.getLogTIme();

                        isStatusChanging = false;

                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        DialogUtil.dismissTimer();

                        // The entry is saved here with its timing. The error branches below add a
                        // remark and save the same entry again.
                        try {
                            TimeElapsed timeElapsed1 = new TimeElapsed();
                            timeElapsed1.setStarttime(startTime);
                            timeElapsed1.setEndtime(CommonUtils.getLogTIme());
                            logTable.setTimeElapsed(new Gson().toJson(timeElapsed1));

                            logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                            logTable.save();

                        } catch (Exception ex) {
                            LogUtil.displayException("Login", ex);
                        }
                        String message = "";
                        // The callback passes an untyped body. It is cast to a Retrofit Response
                        // so the HTTP code, the parsed body and the error body can be read.
                        Response<CommonResponse> response = (Response<CommonResponse>) body;

                        // The outcome is decided in three layers: the HTTP code, then isSuccessful
                        // for a 200, then the status field of the body. Status 0 accepts the
                        // command, and 1 carries an error code and message.
                        switch (response.code()) {
                            case 200:
                                if (response.isSuccessful()) {
                                    DialogUtil.dismissSnackbar();
                                    CommonResponse result = response.body();

                                    switch (result.getStatus()) {
                                        case 0:

                                            // On status 0 the local status is flipped at once,
                                            // without waiting for the device. 3 becomes 4 with the
                                            // off image, 4 becomes 3 with the on image, and 0
                                            // becomes 4. Other values are left unchanged. A later
                                            // refresh may overwrite this value with the server's.
                                            if (homeDevice.getDeviceStatus() == 3) {
                                                ivDoorOpenClose.setImageResource(R.drawable.plugswitchedoff);
                                                homeDevice.setDeviceStatus(4);
                                            } else if (homeDevice.getDeviceStatus() == 4) {
                                                ivDoorOpenClose.setImageResource(R.drawable.plugswitchedon);
                                                homeDevice.setDeviceStatus(3);
                                            } else if (homeDevice.getDeviceStatus() == 0) {
                                                ivDoorOpenClose.setImageResource(R.drawable.plugswitchedoff);
                                                homeDevice.setDeviceStatus(4);
                                            }

                                            // Redraws texts, colours and the status bar from the
                                            // flipped status. The image set just above is redrawn
                                            // there as well.
                                            updateUI();
                                            break;
                                        case 1:
                                            isStatusChanging = false;

                                            // The log keeps both the server error code and its
                                            // message. The snackbar below shows the message, or
                                            // the literal "Error" when the message is empty.
                                            logTable.setRemarks("Error code: " + result.getStatusCode() + ", Error message: " + result.getMessage());


                                            message = NexxHomeApplication.get_instance().getString(R.string.something_went_wrong);
                                            if (!TextUtils.isEmpty(result.getMessage())) {
                                                message = result.getMessage();
                                            }

                                            logTable.save();

                                            // Every snackbar in this class is guarded by this
                                            // check, so nothing is shown on a missing or finishing
                                            // host activity.
                                            if (getActivity() != null && !getActivity().isFinishing()) {
                                                DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, TextUtils.isEmpty(result.getMessage()) ? "Error" : result.getMessage());
                                            }
                                            break;
                                    }
                                }else {
                                    // For a 200 that is not successful, the error body is parsed
                                    // as CommonResponse and its error description replaces the
                                    // generic text. A parse failure keeps the generic text.
                                    // Without an error body, the HTTP reason phrase is used when
                                    // it is not empty.
                                    message = NexxHomeApplication.get_instance().getString(R.string.something_went_wrong);
                                    if(response.errorBody()!=null){
                                        try {
                                            CommonResponse tempResponse =
                                                    new Gson().fromJson(response.errorBody().string(), CommonResponse.class);
                                            if(!TextUtils.isEmpty(tempResponse.getErrorDescription())){
                                                message = tempResponse.getErrorDescription();
                                            }
                                            logTable.setRemarks(message);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }else {
                                        if (!TextUtils.isEmpty(response.message())) {
                                            message = response.message();
                                        }
                                    }

                                    logTable.save();

                                    if (getActivity() != null && !getActivity().isFinishing())

                                        DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, message);
                                }

                                break;
                            // Unauthorized: the log and the snackbar both use the unauthorized
                            // string, and DialogUtil.finishActivityTimer is started on the host
                            // activity with true.
                            case 401:
                                message = NexxHomeApplication.get_instance().getString(R.string.something_went_wrong);
                                if (!TextUtils.isEmpty(response.message())) {
                                    message = response.message();
                                }
                                logTable.setRemarks(NexxHomeApplication.get_instance().getString(R.string.error_unauthorized));

                                logTable.save();

                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, getString(R.string.error_unauthorized));
                                    DialogUtil.finishActivityTimer(getActivity(), true);
                                }
                                break;
                            // Any other HTTP code shows and logs the reason phrase, falling back
                            // to the generic message when the phrase is empty.
                            default:
                                message = NexxHomeApplication.get_instance().getString(R.string.something_went_wrong);
                                if (!TextUtils.isEmpty(response.message())) {
                                    message = response.message();
                                }
                                logTable.setRemarks(message);

                                logTable.save();

                                if (getActivity() != null && !getActivity().isFinishing())
                                    DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, message);
                                break;
                        }
                    }
                });
            } else {
                // Offline: nothing is sent and no log entry is made, only the no-network snackbar.
                if (getActivity() != null && !getActivity().isFinishing())
                    DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, getString(R.string.error_net_not_found_no_pull));
            }
        }
    }

    /**
     * Fetches the device's current state without changing it. isLoading stays true from the start
     * until either callback, which keeps the swipe listener from stacking requests. isSwipeRefresh
     * decides whether the pull-to-refresh spinner is stopped. Together with
     * isFromPushNotification, it also decides whether the server values are copied into
     * homeDevice.
     */
    private void getUpdatedDeviceState( boolean isSwipeRefresh) {
        if (NetworkUtil.isOnline(getActivity())) {
            isLoading = true;

            // The dialog is shown only on a live activity and only when it is not already showing,
            // so a refresh that starts during a toggle reuses the open dialog.
            if (getActivity() != null && !getActivity().isFinishing() && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }

            startTime = CommonUtils.getLogTIme();

            final LogTable logTable = new LogTable();
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());

            logTable.setActivityName("Favorite");

            logTable.setActivityType("NormalTrace");

            DialogUtil.startTimer(getActivity(), rlDoorBg);

            // Queries by the device id and device type from the model. Nothing on the device is
            // changed by this call.
            getDeviceStatus(homeDevice.getDeviceId(), homeDevice.getDeviceType(), new ApiResponse() {
                @Override
                public void onFailed(Throwable e) {

                    try {
                        if(mProgressDialog!=null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        // Cleared in both callbacks so the next pull is accepted. If neither
                        // callback ran, the swipe listener would stay blocked.
                        isLoading = false;

                        // Only swipe-style refreshes stop the spinner. Every caller in this class
                        // passes true.
                        if (isSwipeRefresh)
                            swipeRefreshDoor.setRefreshing(false);

                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        StackTraceElement traceElement = e.getStackTrace()[0];

                        LogUtil.displayErrorLog("ex msg", e.getLocalizedMessage());
                        LogUtil.displayErrorLog("ex class", e.getClass().getName());

                        LogUtil.displayErrorLog("kkkk", traceElement.getClassName() + "/" + traceElement.getMethodName() + ":" + traceElement.getLineNumber());

                        endTime = CommonUtils.getLogTIme();
                        TimeElapsed timeElapsed1 = new TimeElapsed();
                        timeElapsed1.setStarttime(startTime);
                        timeElapsed1.setEndtime(endTime);

                        logTable.setActivityType("Exception");

                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed1));
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));

                        if (e instanceof IOException) {
                            logTable.setRemarks("Request time out.");
                            if (getActivity() != null && !getActivity().isFinishing())
                                DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, getString(R.string.error_net_not_found_no_pull));

                        } else {
                            if (getActivity() != null && !getActivity().isFinishing())
                                DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, getString(R.string.something_went_wrong));

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // A failed refresh also re-enables long press. This matters when the refresh
                    // is the 20-second fallback after a toggle.
                    isStatusChanging = false;

                    logTable.save();
                }

                @Override
                public void onSuccess(Object body) {

                    try {
                        if (mProgressDialog != null && getActivity()!=null && !getActivity().isFinishing() && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Cleared before any parsing, so a crash in the result handling below cannot
                    // leave swipes blocked.
                    isLoading = false;//say that you are done with loading

                    if (isSwipeRefresh)
                        swipeRefreshDoor.setRefreshing(false);

                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();

                    try {
                        // The remark is added only when updateUI has already filled deviceName.
                        if (!TextUtils.isEmpty(deviceName))
                            logTable.setRemarks("Device Status for: " + deviceName);

                        TimeElapsed timeElapsed1 = new TimeElapsed();
                        timeElapsed1.setStarttime(startTime);
                        timeElapsed1.setEndtime(endTime);
                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed1));

                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        logTable.save();

                    } catch (Exception e) {
                        LogUtil.displayException("Login", e);
                    }

                    // The body is cast to a Retrofit Response carrying a GetDeviceStatus, the
                    // refresh counterpart of the toggle's CommonResponse.
                    Response<GetDeviceStatus> response = (Response<GetDeviceStatus>) body;

                    String message = "";
                    switch (response.code()) {
                        case 200:
                            if (response.isSuccessful()) {
                                DialogUtil.dismissTimer();
                                DialogUtil.dismissSnackbar();
                                GetDeviceStatus result = response.body();

                                // Body status 0 means a result is available. The inner switch
                                // tests the same value again, so its case 0 is the one that runs
                                // here.
                                switch (result.getStatus()) {
                                    case 0:
                                        DialogUtil.dismissSnackbar();
                                        DialogUtil.dismissTimer();
                                        int status = result.getStatus();

                                        switch (status) {

                                            case 0:
                                                // The model is overwritten only after a push, or
                                                // after a swipe-style refresh whose result is not
                                                // null. Otherwise the response is logged and the
                                                // views keep showing the current model.
                                                if (isFromPushNotification || (isSwipeRefresh && result.getResult() !=null)) {

                                                    // Both timestamps are copied only when the last
                                                    // operation timestamp is non-empty. An empty value
                                                    // keeps the previous timestamps and the date label.
                                                    if(!TextUtils.isEmpty(result.getResult().getLastOperationTimestamp())) {
                                                        homeDevice.setLastOperationTimestamp(result.getResult().getLastOperationTimestamp());

                                                        homeDevice.setActivityTimeStamp(result.getResult().getActivityTimeStamp());

                                                        if (!TextUtils.isEmpty(homeDevice.getActivityTimeStamp())) {

                                                            // The activity timestamp is split on spaces and
                                                            // shown as "first at second third". For example, "D
                                                            // T AM" becomes "D at T AM". The string therefore
                                                            // needs at least three space-separated parts.
                                                            String[] parts = homeDevice.getActivityTimeStamp().split(" ");

                                                            parts[0] += " at " + parts[1] + " " + parts[2];
                                                            tvDeviceLastActivityDateDoor.setText(parts[0]);
                                                        } else {

                                                            tvDeviceLastActivityDateDoor.setText(getString(R.string.msg_no_activity));

                                                        }
                                                    }

                                                    // A missing status name is stored and shown as the
                                                    // unknown string, so updateUI later draws the same
                                                    // text.
                                                    if (!TextUtils.isEmpty(result.getResult().getDeviceStatusName())) {
                                                        homeDevice.setDeviceStatusName(result.getResult().getDeviceStatusName());

                                                        tvLastActivityDoorBy.setText(result.getResult().getDeviceStatusName());
                                                    } else {
                                                        homeDevice.setDeviceStatusName(getString(R.string.unknown));

                                                        tvLastActivityDoorBy.setText(getString(R.string.unknown));
                                                    }

                                                    // Reset here, so only the first refresh after a push
                                                    // counts as push-driven. Later refreshes rely on
                                                    // isSwipeRefresh alone.
                                                    isFromPushNotification = false;

                                                    homeDevice.setOnline(result.getResult().isOnline());

                                                    // Writing the server's status here replaces the
                                                    // optimistic flip made after a toggle. updateUI then
                                                    // redraws from it, and long press is re-enabled.
                                                    homeDevice.setDeviceStatus(result.getResult().getDeviceStatus());

                                                    updateUI();

                                                    isStatusChanging = false;

                                                }
                                                break;
                                            case 1:
                                                isStatusChanging = false;

                                                logTable.setRemarks("Error code: " + result.getStatusCode() + ", Error message: " + result.getMessage());

                                                message = getString(R.string.something_went_wrong);
                                                if (!TextUtils.isEmpty(result.getMessage())) {
                                                    message = result.getMessage();
                                                }

                                                logTable.save();

                                                if (getActivity() != null && !getActivity().isFinishing())
                                                    DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, TextUtils.isEmpty(result.getMessage()) ? "Error" : result.getMessage());

                                                break;
                                        }
                                        break;


                                    case 1:
                                        // Error status from the server: the remark keeps the code
                                        // and message, and the snackbar shows the message or
                                        // "Error".
                                        isStatusChanging = false;

                                        logTable.setRemarks("Error code: " + result.getStatusCode() + ", Error message: " + result.getMessage());


                                        DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, TextUtils.isEmpty(result.getMessage()) ? "Error" : result.getMessage());


                                        message = getString(R.string.something_went_wrong);
                                        if (!TextUtils.isEmpty(result.getMessage())) {
                                            message = result.getMessage();
                                        }

                                        logTable.save();


                                        break;
                                }
                            } else {
                                // Same error-body handling as the toggle: use the parsed error
                                // description, else the reason phrase, else the generic text.
                                // isStatusChanging is also cleared here.
                                message = getString(R.string.something_went_wrong);
                                if(response.errorBody()!=null){
                                    try {
                                        GetDeviceStatus tempResponse =
                                                new Gson().fromJson(response.errorBody().string(), GetDeviceStatus.class);
                                        if(!TextUtils.isEmpty(tempResponse.getErrorDescription())){
                                            message = tempResponse.getErrorDescription();
                                        }
                                        logTable.setRemarks(message);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }else {
                                    if (!TextUtils.isEmpty(response.message())) {
                                        message = response.message();
                                    }
                                }

                                isStatusChanging = false;

                                logTable.save();

                                if (getActivity() != null && !getActivity().isFinishing())

                                    DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, message);
                            }
                            break;
                        // Unauthorized: the unauthorized string is logged and shown, and
                        // finishActivityTimer starts on the host activity.
                        case 401:
                            message = getString(R.string.something_went_wrong);
                            if (!TextUtils.isEmpty(response.message())) {
                                message = response.message();
                            }

                            logTable.setRemarks(getString(R.string.error_unauthorized));

                            logTable.save();

                            if (getActivity() != null && !getActivity().isFinishing()) {
                                DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, getString(R.string.error_unauthorized));
                                DialogUtil.finishActivityTimer(getActivity(), true);
                            }
                            break;
                        default:
                            // Any other HTTP code re-enables long press, then logs and shows the
                            // reason phrase, or the generic message when the phrase is empty.
                            isStatusChanging = false;

                            message = getString(R.string.something_went_wrong);

                            if (!TextUtils.isEmpty(response.message())) {
                                message = response.message();
                            }
                            logTable.setRemarks(message);

                            logTable.save();

                            if (getActivity() != null && !getActivity().isFinishing())

                                DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, message);
                            break;
                    }

                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();
                }
            });
        } else {
            // Offline: isLoading is never set, so a later swipe can try again straight away.
            if (getActivity() != null && !getActivity().isFinishing())
                DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, getString(R.string.error_net_not_found_no_pull));
        }
    }

    /**
     * Redraws every view from homeDevice. DialogUtil's timer and snackbar are cleared first. The
     * method then returns early when there is no device or the fragment is not attached, because
     * the code below uses getView(), resources and the host activity.
     */
    protected void updateUI() {
        DialogUtil.dismissTimer();
        DialogUtil.dismissSnackbar();

        if (homeDevice == null || !isAdded())
            return;

        // This screen always hides the alarm status block and shows the on/off block.
        getView().findViewById(R.id.rlDeviceAlarmStatius).setVisibility(View.GONE);
        getView().findViewById(R.id.rlDeviceStatius).setVisibility(View.VISIBLE);

        deviceName = homeDevice.getDeviceNickName();
        deviceId = homeDevice.getDeviceId();

        // Online devices show the activity rows and the tap hint. Offline devices show the offline
        // label instead and keep the hint's space with INVISIBLE rather than GONE.
        if (homeDevice.isOnline()) {
            activityDeviceLayout.setVisibility(View.VISIBLE);
            mTextViewOffline.setVisibility(View.GONE);
            tvTapTo.setVisibility(View.VISIBLE);
        } else {
            activityDeviceLayout.setVisibility(View.GONE);
            mTextViewOffline.setVisibility(View.VISIBLE);
            tvTapTo.setVisibility(View.INVISIBLE);
        }

        // An offline device always gets the plug_offline image. Only the background, texts and
        // status bar colour still follow the status.
        int resID = R.drawable.plug_offline;
        // Status 0 is drawn as unknown, 3 as on and 4 as off. Any other value matches no case and
        // leaves the image, texts and colours from the previous draw.
        switch (homeDevice.getDeviceStatus()){
            case 0:
                ivDoorOpenClose.setImageResource(homeDevice.isOnline()?R.drawable.unknown:resID);
                rlDoorBg.setBackgroundColor(getResources().getColor(R.color.off_plug));
                tvLastActivityTypeDoor.setText(getString(R.string.last_off));
                tvTapTo.setText(getString(R.string.tap_to_update));
                tvDoorStatus.setText(R.string.unknown);
                tvLastActivityDoorBy.setText(R.string.msg_unknown);

                try {
                    if (getActivity() != null) {
                        // The host is treated as DeviceDetailActivity when it is one, and as
                        // MainActivity otherwise. The try prints any exception from the cast or
                        // the call instead of letting it escape.
                        if(getActivity() instanceof DeviceDetailActivity){
                            ((DeviceDetailActivity) getActivity()).changeStatusBarColor(true,R.color.off_plug,R.color.off_plug);
                        }else{
                            ((MainActivity) getActivity()).changeStatusBarColor(true,R.color.off_plug,R.color.off_plug);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                ivDoorOpenClose.setImageResource(homeDevice.isOnline()?R.drawable.plugswitchedon:resID);
                tvDoorStatus.setText(R.string.on);
                rlDoorBg.setBackgroundColor(getResources().getColor(R.color.c_DA6762));
                tvTapTo.setText(R.string.tap_to_turn_off);
                tvLastActivityTypeDoor.setText(getString(R.string.last_on));

                try {
                    if (getActivity() != null) {
                        if(getActivity() instanceof DeviceDetailActivity) {
                            ((DeviceDetailActivity) getActivity()).changeStatusBarColor(true, R.color.c_DA6762,R.color.c_DA6762);
                        }else{
                            ((MainActivity) getActivity()).changeStatusBarColor(true, R.color.c_DA6762,R.color.c_DA6762);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                ivDoorOpenClose.setImageResource(homeDevice.isOnline()?R.drawable.plugswitchedoff:resID);
                tvDoorStatus.setText(R.string.off);
                rlDoorBg.setBackgroundColor(getResources().getColor(R.color.off_plug));
                tvTapTo.setText(R.string.tap_to_turn_on);
                tvLastActivityTypeDoor.setText(getString(R.string.last_off));

                if (getActivity() != null) {
                    if(getActivity() instanceof DeviceDetailActivity){
                        ((DeviceDetailActivity) getActivity()).changeStatusBarColor(true,R.color.off_plug,R.color.off_plug);
                    }else {
                        ((MainActivity) getActivity()).changeStatusBarColor(true,R.color.off_plug,R.color.off_plug);
                    }
                }

                break;
        }


        // Same "first at second third" formatting as in the refresh, so the date reads the same
        // whichever method drew it last.
        if (!TextUtils.isEmpty(homeDevice.getActivityTimeStamp())) {

            String[] parts = homeDevice.getActivityTimeStamp().split(" ");

            parts[0] += " at " + parts[1] + " " + parts[2];
            tvDeviceLastActivityDateDoor.setText(parts[0]);
        } else {

            tvDeviceLastActivityDateDoor.setText(getString(R.string.msg_no_activity));

        }

        // The star background follows the model's favorite flag, and the local copy is refreshed
        // with it.
        if (homeDevice.isFavorite()) {
            ivDoorFavorite.setBackgroundResource(R.drawable.ratingfillicon);
            isFavorite = true;
        } else {
            ivDoorFavorite.setBackgroundResource(R.drawable.ratingicon);
            isFavorite = false;
        }

        // The reminder icon follows the model's left-open notification flag.
        if (homeDevice.isLeftOpenNotification()) {

            ivNotification.setImageResource(R.drawable.reminder);
        } else {

            ivNotification.setImageResource(R.drawable.close_reminder);
        }


        // An empty status name is shown as the unknown string.
        if (!TextUtils.isEmpty(homeDevice.getDeviceStatusName())) {

            tvLastActivityDoorBy.setText(homeDevice.getDeviceStatusName());
        } else {
            tvLastActivityDoorBy.setText(getString(R.string.unknown));
        }
    }

    /**
     * Lays out the three blocks for the given orientation. It needs the view, so callers run it
     * from onResume or onConfigurationChanged, after the view exists. In landscape the container
     * becomes a horizontal row, and the status, last-activity and on/off blocks get weight 1 each,
     * which adds up to the weight sum of 3.
     */
    void checkOrientation(Configuration configuration) {
        //adjust the layout to landscape or portrait orientation
        LinearLayout lastActivity = (LinearLayout) getView().findViewById(R.id.llLastActivityDoor);

        RelativeLayout relativeLayoutOnOff = (RelativeLayout) getView().findViewById(R.id.rlDeviceStatius);

        switch (configuration.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                detailContainer.setOrientation(LinearLayout.HORIZONTAL);
                detailContainer.setWeightSum(3);
                LinearLayout.LayoutParams layoutParamsa = (LinearLayout.LayoutParams) statusLayout.getLayoutParams();
                layoutParamsa.weight = 1;
                layoutParamsa.gravity = Gravity.CENTER_VERTICAL;
                layoutParamsa.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParamsa.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                statusLayout.setLayoutParams(layoutParamsa);

                statusLayout.invalidate();

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lastActivity.getLayoutParams();
                layoutParams.weight = 1;
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                lastActivity.setGravity(Gravity.CENTER_VERTICAL);
                lastActivity.setLayoutParams(layoutParams);

                LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) relativeLayoutOnOff.getLayoutParams();
                lp3.weight = 1;
                relativeLayoutOnOff.setLayoutParams(lp3);
                // In landscape the status text is right-aligned, and the horizontal hint replaces
                // the vertical one.
                tvDoorStatus.setGravity(Gravity.RIGHT);

                tvTapToHz.setVisibility(View.VISIBLE);
                tvTapTo.setVisibility(View.GONE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                // In portrait the blocks are stacked with weights 0.1, 2.8 and 0.1, which again
                // add up to the weight sum: 0.1 + 2.8 + 0.1 = 3.
                detailContainer.setOrientation(LinearLayout.VERTICAL);
                detailContainer.setWeightSum(3);
                LinearLayout.LayoutParams layoutParamsb = (LinearLayout.LayoutParams) statusLayout.getLayoutParams();
                layoutParamsb.weight = 0.1f;
                layoutParamsb.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParamsb.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                tvDoorStatus.setGravity(Gravity.CENTER);
                layoutParamsb.gravity = Gravity.CENTER_HORIZONTAL;
                tvDoorStatus.setLayoutParams(layoutParamsb);


                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) lastActivity.getLayoutParams();
                layoutParams1.weight = 2.8f;
                layoutParams1.gravity = Gravity.CENTER_VERTICAL;
                layoutParams1.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                lastActivity.setGravity(Gravity.CENTER_HORIZONTAL);
                lastActivity.setLayoutParams(layoutParams1);


                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) relativeLayoutOnOff.getLayoutParams();
                lp2.weight = 0.1f;
                relativeLayoutOnOff.setLayoutParams(lp2);

                // Portrait swaps the hints back: the vertical hint is visible and the horizontal
                // one is gone.
                tvTapToHz.setVisibility(View.GONE);
                tvTapTo.setVisibility(View.VISIBLE);

                statusLayout.setLayoutParams(layoutParamsb);

                statusLayout.invalidate();
                break;
            default:
                break;
        }
    }

    /**
     * Draws the initial state once both the views from onCreateView and the activity exist.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateUI();
    }

    /**
     * One handler for every view registered in onCreateView, chosen by view id. The favorite icon
     * and its row share one branch.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ivDoorFavorite:
            case R.id.llFavorite:

                // Without a device model there is nothing to send, so the tap is ignored.
                if (homeDevice == null)
                    return;

                if (NetworkUtil.isOnline(getActivity())) {
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }

                    startTime = CommonUtils.getLogTIme();

                    final LogTable logTable = new LogTable();
                    logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());

                    logTable.setActivityName("Favorite");

                    logTable.setActivityType("NormalTrace");

                    DialogUtil.startTimer(getActivity(), rlDoorBg);

                    // Sends the current model. The local favorite flag changes only after the
                    // server answers with body status 0.
                    setFavoriteDevice(homeDevice, new ApiResponse() {
                        @Override
                        public void onFailed(Throwable e) {

                            try {
                                if(mProgressDialog!=null && getActivity()!=null && !getActivity().isFinishing() && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }

                                DialogUtil.dismissTimer();
                                DialogUtil.dismissSnackbar();
                                StackTraceElement traceElement = e.getStackTrace()[0];

                                LogUtil.displayErrorLog("ex msg", e.getLocalizedMessage());
                                LogUtil.displayErrorLog("ex class", e.getClass().getName());

                                LogUtil.displayErrorLog("kkkk", traceElement.getClassName() + "/" + traceElement.getMethodName() + ":" + traceElement.getLineNumber());

                                endTime = CommonUtils.getLogTIme();
                                TimeElapsed timeElapsed1 = new TimeElapsed();
                                timeElapsed1.setStarttime(startTime);
                                timeElapsed1.setEndtime(endTime);

                                logTable.setActivityType("Exception");

                                logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                                logTable.setTimeElapsed(new Gson().toJson(timeElapsed1));
                                logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));

                                if (e instanceof IOException) {
                                    if (getActivity() != null && !getActivity().isFinishing())

                                        DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, getString(R.string.error_net_not_found_no_pull));

                                } else {
                                    if (getActivity() != null && !getActivity().isFinishing())
                                        DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, getString(R.string.something_went_wrong));

                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Set after the try block, so every failure in this branch is logged
                            // with this remark and the device id, whatever the exception type.
                            logTable.setRemarks("Request time out. DeviceId "+homeDevice.getDeviceId());
                            logTable.save();
                        }

                        @Override
                        public void onSuccess(Object body) {

                            if (mProgressDialog != null && getActivity()!=null && !getActivity().isFinishing() && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }

                            DialogUtil.dismissTimer();

                            try {
                                if (!TextUtils.isEmpty(deviceName))
                                    logTable.setRemarks("Device favorite for: " + deviceName + " DeviceId "+homeDevice.getDeviceId());

                                TimeElapsed timeElapsed1 = new TimeElapsed();
                                timeElapsed1.setStarttime(startTime);
                                timeElapsed1.setEndtime(endTime);
                                logTable.setTimeElapsed(new Gson().toJson(timeElapsed1));

                                logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                                logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                                logTable.save();

                            } catch (Exception e) {
                                LogUtil.displayException("Login", e);
                            }

                            Response<CommonResponse> response = (Response<CommonResponse>) body;

                            String message = "";
                            switch (response.code()) {
                                case 200:
                                    if (response.isSuccessful()) {
                                        DialogUtil.dismissSnackbar();
                                        CommonResponse result = response.body();

                                        switch (result.getStatus()) {
                                            case 0:
                                                // The success snackbar shows the server message. The
                                                // icon is chosen from the old value: a favorite
                                                // device gets the empty star, a non-favorite the
                                                // filled one. The flag is then inverted to match.
                                                DialogUtil.showSuccessSnackBar(getActivity(), rlDoorBg, result.getMessage());

                                                if (homeDevice.isFavorite()) {
                                                    ivDoorFavorite.setBackgroundResource(R.drawable.ratingicon);
                                                } else {
                                                    ivDoorFavorite.setBackgroundResource(R.drawable.ratingfillicon);
                                                }

                                                homeDevice.setFavorite(!homeDevice.isFavorite());
                                                break;
                                            case 1:
                                                // An error status is only logged in this branch; no
                                                // snackbar is shown for it.
                                                logTable.setRemarks("Error code: " + result.getStatusCode() + ", Error message: " + result.getMessage());


                                                message = getString(R.string.something_went_wrong);
                                                if (!TextUtils.isEmpty(result.getMessage())) {
                                                    message = result.getMessage();
                                                }

                                                logTable.save();

                                                break;
                                        }
                                    }else {
                                        // Same error-body handling as the other requests. The
                                        // device id is appended to the remark so the log entry can
                                        // be tied to the device.
                                        message = getString(R.string.something_went_wrong);
                                        if(response.errorBody()!=null){
                                            try {
                                                CommonResponse tempResponse =
                                                        new Gson().fromJson(response.errorBody().string(), CommonResponse.class);
                                                if(!TextUtils.isEmpty(tempResponse.getErrorDescription())){
                                                    message = tempResponse.getErrorDescription();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }else {
                                            if (!TextUtils.isEmpty(response.message())) {
                                                message = response.message();
                                            }
                                        }
                                        logTable.setRemarks(message + " DeviceId "+homeDevice.getDeviceId());
                                        logTable.save();

                                        if (getActivity() != null && !getActivity().isFinishing())

                                            DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, message);

                                    }
                                    break;
                                // Unauthorized: the unauthorized string is logged with the device
                                // id and shown, and finishActivityTimer starts on the host
                                // activity.
                                case 401:
                                    message = getString(R.string.something_went_wrong);
                                    if (!TextUtils.isEmpty(response.message())) {
                                        message = response.message();
                                    }

                                    logTable.setRemarks(getString(R.string.error_unauthorized)+ " DeviceId "+homeDevice.getDeviceId());

                                    logTable.save();

                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, getString(R.string.error_unauthorized));
                                        DialogUtil.finishActivityTimer(getActivity(), true);
                                    }
                                    break;
                                default:

                                    message = getString(R.string.something_went_wrong);

                                    // The log keeps the HTTP reason phrase when there is one,
                                    // while the user sees only the generic message.
                                    String remark = TextUtils.isEmpty(response.message()) ? message : response.message();

                                    logTable.setRemarks(remark+ " DeviceId "+homeDevice.getDeviceId());

                                    logTable.save();

                                    if (getActivity() != null && !getActivity().isFinishing())

                                        DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, message);
                                    break;
                            }
                        }
                    });
                } else {
                    // Offline: nothing is sent and no log entry is made.
                    if (getActivity() != null && !getActivity().isFinishing())
                        DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, getString(R.string.error_net_not_found_no_pull));
                }

                break;
            // Schedule, timer and history each check their own permission flag on the model and
            // pass the whole model as "selectedDevice" to the next screen. Without permission, an
            // OK dialog shows the no_permission text.
            case R.id.llDeviceSchedule:
                if (homeDevice.isSchedulingAllowed()) {
                    intent = new Intent(getActivity(), ScheduleActivity.class);
                    intent.putExtra("selectedDevice", homeDevice);
                    getActivity().startActivity(intent);
                } else {
                    if (getActivity() != null && !getActivity().isFinishing())
                        DialogUtil.showOkButtonDialog(getActivity(), getString(R.string.ok), "", getString(R.string.no_permission));
                }
                break;

            case R.id.llDeviceTimer:
                if (homeDevice.isTimerAllowed()) {
                    intent = new Intent(getActivity(), TimerActivity.class);
                    intent.putExtra("selectedDevice", homeDevice);
                    getActivity().startActivity(intent);
                } else {
                    if (getActivity() != null && !getActivity().isFinishing())
                        DialogUtil.showOkButtonDialog(getActivity(), getString(R.string.ok), "", getString(R.string.no_permission));
                }
                break;
            case R.id.llDeviceHistory:
                if (homeDevice.isHistoryViewAllowed()) {
                    intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("selectedDevice", homeDevice);
                    getActivity().startActivity(intent);
                } else {
                    DialogUtil.showOkButtonDialog(getActivity(), getString(R.string.ok), "", getString(R.string.no_permission));
                }
                break;

            // A tap on the status image changes nothing. It only shows a tooltip with the
            // press_hold text, because the toggle is bound to long press in onLongClick.
            case R.id.ivDoorOpenClose:
                // The previous tooltip is dismissed first, so repeated taps never stack balloons.
                if (balloon != null) {
                    balloon.dismiss();
                }
                balloon = new Balloon.Builder(getContext())
                        .setBackgroundColor(getContext().getColor(R.color.tool_tip_back))  // background color
                        .setArrowSize(10)  // arrow size
                        .setArrowOrientation(ArrowOrientation.TOP)  // arrow orientation
                        .setArrowVisible(true)  // make arrow visible
                        .setWidthRatio(0.5f)  // set the ratio of the width based on the parent width
                        .setHeight(65)  // set the height size
                        .setTextSize(15f)  // text size
                        .setArrowPosition(0.5f)  // arrow position
                        .setCornerRadius(10f)  // radius
                        .setAlpha(1.9f)  // alpha
                        .setText(getString(R.string.press_hold))  // text
                        .setTextColor(ContextCompat.getColor(getContext(), R.color.black))  // text color
                        .setBalloonAnimation(BalloonAnimation.FADE)  // balloon animation
                        .build();
                // Anchored to the status image.
                balloon.showAlignLeft(ivDoorOpenClose);

                //if click somewhere outside, it will dismiss
                balloon.setOnBalloonOutsideTouchListener(new OnBalloonOutsideTouchListener() {
                    @Override
                    public void onBalloonOutsideTouch(@NotNull View view, @NotNull MotionEvent motionEvent) {
                        // A touch outside dismisses the tooltip held in the field, which is the
                        // one just shown.
                        balloon.dismiss();
                    }
                });
                break;
            case  R.id.llDeviceNotification:
                // Changing the reminder needs the sharing permission flag. Without it, only the OK
                // dialog is shown.
                if(!homeDevice.isSharingOpenReminderAllowed()){
                    DialogUtil.showOkButtonDialog(getActivity(), getString(R.string.ok), "", getString(R.string.no_permission));

                    return;
                }
                if (NetworkUtil.isOnline(getActivity())) {

                    // A fresh dialog replaces the shared field. Later requests and callbacks use
                    // this instance from now on.
                    mProgressDialog = new ProgressDialog(getActivity());
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setMessage(getString(R.string.please_wait));
                    mProgressDialog.show();
                    startTime = CommonUtils.getLogTIme();

                    //request toggling the left-open reminder
                    DeviceLeftStateNotification deviceLeftStateNotification = new DeviceLeftStateNotification();
                    deviceLeftStateNotification.setDeviceId(homeDevice.getDeviceId());
                    // The request asks for the inverse of the current flag. The model itself is
                    // flipped only after the server accepts.
                    deviceLeftStateNotification.setLeftOpenNotification(!homeDevice.isLeftOpenNotification());

                    final LogTable logTable = new LogTable();
                    logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());

                    logTable.setActivityType("NormalTrace");

                    DialogUtil.startTimer(getActivity(), rlDoorBg);

                    // This entry is saved before the request, with start and end a moment apart.
                    // The callbacks then set a remark and save it again.
                    try {
                        TimeElapsed timeElapsed1 = new TimeElapsed();
                        timeElapsed1.setStarttime(startTime);
                        timeElapsed1.setEndtime(CommonUtils.getLogTIme());

                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed1));
                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        logTable.save();

                    } catch (Exception e) {
                        LogUtil.displayException("Login", e);
                    }


                    changeReminderStatus(deviceLeftStateNotification, homeDevice.getDeviceType(), new ApiResponse() {
                        @Override
                        public void onFailed(Throwable e) {
                            try {
                                if(mProgressDialog!=null && getActivity()!=null && !getActivity().isFinishing() && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                DialogUtil.dismissTimer();
                                DialogUtil.dismissSnackbar();

                                StackTraceElement traceElement = e.getStackTrace()[0];

                                LogUtil.displayErrorLog("ex msg", e.getLocalizedMessage());
                                LogUtil.displayErrorLog("ex class", e.getClass().getName());

                                LogUtil.displayErrorLog("kkkk", traceElement.getClassName() + "/" + traceElement.getMethodName() + ":" + traceElement.getLineNumber());

                                endTime = CommonUtils.getLogTIme();
                                TimeElapsed timeElapsed1 = new TimeElapsed();
                                timeElapsed1.setStarttime(startTime);
                                timeElapsed1.setEndtime(endTime);

                                logTable.setActivityType("Exception");

                                logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                                logTable.setTimeElapsed(new Gson().toJson(timeElapsed1));
                                logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));

                                if (e instanceof IOException) {
                                    if (getActivity() != null && !getActivity().isFinishing())
                                        DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, getString(R.string.error_net_not_found_no_pull));

                                } else {
                                    if (getActivity() != null && !getActivity().isFinishing())
                                        DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, getString(R.string.something_went_wrong));

                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Every failure of the reminder request gets this remark with the
                            // device id, after the try block, whatever the exception type.
                            logTable.setRemarks("Request time out. DeviceId "+homeDevice.getDeviceId());
                            logTable.save();
                        }

                        @Override
                        public void onSuccess(Object body) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            DialogUtil.dismissTimer();

                            String message = "";
                            Response<CommonResponse> response = (Response<CommonResponse>) body;

                            switch (response.code()) {
                                case 200:
                                    if (response.isSuccessful()) {
                                        DialogUtil.dismissSnackbar();
                                        CommonResponse result = response.body();

                                        switch (result.getStatus()) {
                                            case 0:
                                                // On status 0 the flag is inverted, and the icon is
                                                // redrawn from the new value.
                                                homeDevice.setLeftOpenNotification(!homeDevice.isLeftOpenNotification());

                                                if (homeDevice.isLeftOpenNotification()) {
                                                    ivNotification.setImageResource(R.drawable.reminder);
                                                } else {
                                                    ivNotification.setImageResource(R.drawable.close_reminder);

                                                }
                                                break;
                                            case 1:
                                                // The remark records the error code, the device id
                                                // and the message. No snackbar is shown for this
                                                // case.
                                                logTable.setRemarks("Error code: " + result.getStatusCode() + " DeviceId "+homeDevice.getDeviceId() + ", Error message: " + result.getMessage());

                                                message = getString(R.string.something_went_wrong);
                                                if (!TextUtils.isEmpty(result.getMessage())) {
                                                    message = result.getMessage();
                                                }

                                                logTable.save();

                                                break;
                                        }

                                    }else  {
                                        // Same error-body handling as the other requests, with the
                                        // device id appended to the remark.
                                        message = getString(R.string.something_went_wrong);
                                        if(response.errorBody()!=null){
                                            try {
                                                CommonResponse tempResponse =
                                                        new Gson().fromJson(response.errorBody().string(), CommonResponse.class);
                                                if(!TextUtils.isEmpty(tempResponse.getErrorDescription())){
                                                    message = tempResponse.getErrorDescription();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }else {
                                            if (!TextUtils.isEmpty(response.message())) {
                                                message = response.message();
                                            }
                                        }
                                        logTable.setRemarks(message+ " DeviceId "+homeDevice.getDeviceId());
                                        logTable.save();

                                        if (getActivity() != null && !getActivity().isFinishing())
                                            DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, message);

                                    }

                                    break;
                                case 401:
                                    // Unauthorized: logged with the device id, shown to the user,
                                    // and finishActivityTimer starts on the host activity.
                                    logTable.setRemarks(getString(R.string.error_unauthorized) + " DeviceId "+homeDevice.getDeviceId());

                                    logTable.save();

                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, getString(R.string.error_unauthorized));
                                        DialogUtil.finishActivityTimer(getActivity(), true);
                                    }
                                    break;
                                default:
                                    message = getString(R.string.something_went_wrong);
                                    // The log keeps the reason phrase when present. The user sees
                                    // the generic message.
                                    String remark = TextUtils.isEmpty(response.message()) ? message : response.message();
                                    logTable.setRemarks(remark + " DeviceId "+homeDevice.getDeviceId());

                                    logTable.save();

                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, message);

                                    }
                                    break;
                            }


                        }

                    });

                } else {
                    if (getActivity() != null && !getActivity().isFinishing())

                        DialogUtil.showErrorSnackBar(getActivity(), rlDoorBg, getString(R.string.error_net_not_found_no_pull));
                }
                break;
        }
    }

    /**
     * Reapplies the orientation layout whenever a configuration change reaches this fragment.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkOrientation(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds views and listeners, reads homeDevice from the "selectedDevice" argument, and logs a
     * Detail entry. It then sets controls from the device's firmware, permission and signal
     * fields. The progress dialog is also built here, so every request method depends on this
     * method having run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_door_status, container, false);

        swipeRefreshDoor = view.findViewById(R.id.swipeRefreshDoor);

        rlDoorBg = view.findViewById(R.id.rlDoorBg);

        tvDoorStatus = view.findViewById(R.id.tvDoorStatus);

        tvLastActivityTypeDoor = view.findViewById(R.id.tvLastActivityTypeDoor);

        tvDeviceLastActivityDateDoor = view.findViewById(R.id.tvDeviceLastActivityDateDoor);

        tvTapTo = view.findViewById(R.id.tvTapTo);

        ivDoorOpenClose = view.findViewById(R.id.ivDoorOpenClose);
        ivDoorOpenClose.setOnClickListener(this);
        // The status image takes both a tap and a long press: the tap shows the hint tooltip, the
        // long press toggles.
        ivDoorOpenClose.setOnLongClickListener(this);


        detailContainer = view.findViewById(R.id.containerDetail);
        statusLayout = view.findViewById(R.id.llStatus);
        tvTapToHz = view.findViewById(R.id.tvTapToHz);
        mTextViewOffline = view.findViewById(R.id.txtViewOffline);
        activityDeviceLayout = view.findViewById(R.id.llActivityDevice);
        ivWifiStatus = view.findViewById(R.id.ivDoorWifi);


        ivDoorFavorite = view.findViewById(R.id.ivDoorFavorite);
        ivNotification = view.findViewById(R.id.ivNotification);

        tvLastActivityDoorBy = view.findViewById(R.id.tvLastActivityDoorBy);

        view.findViewById(R.id.llFavorite).setOnClickListener(this);
        view.findViewById(R.id.llDeviceHistory).setOnClickListener(this);
        view.findViewById(R.id.llDeviceSchedule).setOnClickListener(this);
        view.findViewById(R.id.llDeviceTimer).setOnClickListener(this);
        view.findViewById(R.id.llDeviceNotification).setOnClickListener(this);

        // Built once here and shown or dismissed by each request. It cannot be cancelled by the
        // user, so it stays up until a callback closes it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.please_wait));

        if (getArguments() != null) {
            try {
                // The model comes from the arguments under "selectedDevice". An exception while
                // reading or logging is printed rather than thrown.
                homeDevice = (HomeDevice) getArguments().getSerializable("selectedDevice");

                final LogTable logTable = new LogTable();

                logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                logTable.setScreenName("GarageDetail");

                logTable.setActivityName("Detail");

                logTable.setRemarks("Detail Device id " + homeDevice.getDeviceId());

                logTable.setActivityType("NormalTrace");

                logTable.save();
            } catch (Exception e) {e.printStackTrace();}
        }

        // A pull while a refresh is already loading is ignored. Otherwise the spinner is set and a
        // swipe-style refresh starts.
        swipeRefreshDoor.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                  @Override
                                                  public void onRefresh() {
                                                      if(!isLoading) {
                                                          swipeRefreshDoor.setRefreshing(true);

                                                          getUpdatedDeviceState(true);
                                                      }
                                                  }
                                              }
        );


        // Only the first two version parts are used. For example, "2.5.1" becomes the double 2.5,
        // and an empty or missing version stays 0.
        double firmwareVer=0;
        if(homeDevice.getFirmwareVer()!=null && !homeDevice.getFirmwareVer().isEmpty()) {
            String[] firmVersion=homeDevice.getFirmwareVer().split("\\.");
            firmwareVer=Double.parseDouble(firmVersion[0]+"."+firmVersion[1]);
        }
        // For the two device type and product combinations tested here, firmware below 3 hides the
        // schedule and timer rows. With the example 2.5 both rows are hidden, and with 3.0 they
        // stay.
        if((homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage") && homeDevice.getProductCode().equalsIgnoreCase("NXGT1") )  || (homeDevice.getDeviceType().equalsIgnoreCase("NexxPlug"))){
            if(firmwareVer<3){
                LinearLayout llSchedule=view.findViewById(R.id.llDeviceSchedule);
                llSchedule.setVisibility(View.GONE);

                LinearLayout llTimer=view.findViewById(R.id.llDeviceTimer);
                llTimer.setVisibility(View.GONE);
            }

        }


        // Without the sharing permission the reminder icon is drawn closed, whatever the stored
        // flag is.
        if(!homeDevice.isSharingOpenReminderAllowed()){
            ivNotification.setImageResource(R.drawable.close_reminder);
        }

        // Starts from the inactive icon, which stays when the strength is missing or reads GOOD.
        int signalIcon = R.drawable.wifi_signal_inactive;
        // A set strength other than "GOOD" is parsed as an int for the icon.
        if(homeDevice.getSignalStrength()!=null && !homeDevice.getSignalStrength().isEmpty() && !homeDevice.getSignalStrength().equalsIgnoreCase("GOOD"))
            signalIcon = CommonUtils.getWifiResourceID(Integer.parseInt(homeDevice.getSignalStrength()));
        // An offline device shows the offline Wi-Fi icon, whatever its strength.
        if(homeDevice.isOnline())
            ivWifiStatus.setImageResource(signalIcon);
        else
            ivWifiStatus.setImageResource(R.drawable.wifi_signal_offline);

        ivWifiStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Wi-Fi dialog needs a non-blank network name and a numeric strength. For GOOD
                // or a missing value, the tap does nothing.
                if(homeDevice.getWifiName()!=null && homeDevice.getWifiName().trim().length()>0 && homeDevice.getSignalStrength()!=null && !homeDevice.getSignalStrength().isEmpty()) {
                    if(!homeDevice.getSignalStrength().equalsIgnoreCase("GOOD"))
                    {
                        DialogUtil.showOkButtonDialog(getActivity(), "Ok", "WiFi", "WiFi Name : " + homeDevice.getWifiName() + "\nWiFi Strength: " + CommonUtils.getWifiStrengthName(Integer.parseInt(homeDevice.getSignalStrength())));
                    }
                }
            }
        });
        return view;
    }

    /**
     * Push entry point. The work is posted to the activity's UI thread, so the view updates in the
     * refresh run on the main thread whatever thread delivers the call.
     */
    @Override
    public void onDeviceStatusReceived() {


        try {
            if(getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // A push makes the 20-second fallback unnecessary, so its timer is
                            // cancelled and dropped. The next long press then creates a new one.
                            if (notificationTimer != null) {
                                notificationTimer.cancel();
                                notificationTimer = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Set before refreshing, so the refresh copies the server's state into
                        // homeDevice and then resets the flag.
                        isFromPushNotification = true;

                        getUpdatedDeviceState(true );
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts a toggle only when none is in flight, then arms a fallback refresh in case no push
     * confirms the change.
     */
    @Override
    public boolean onLongClick(View view) {

        if(!isStatusChanging) {
            isFromPushNotification = false;

            changeDeviceStatus();

            // Set after the request is sent. The callbacks clear it again.
            isStatusChanging = true;

            try {
                if (lockTimer == null) {
                    lockTimer = new Timer();
                }

                if (notificationTimer == null) {
                    notificationTimer = new Timer();
                }

                // If no push arrives within 20000 ms, the state is refreshed anyway. The TimerTask
                // runs on the Timer's own thread, so it posts the refresh to the UI thread, and
                // skips it when the fragment has no activity.
                notificationTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getUpdatedDeviceState(true );
                                }
                            });
                        }
                    }
                }, NOTIFICATION_WAITING_TIME);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // Returning true consumes the long press, so the tap tooltip in onClick does not also
        // fire.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pushes reach this screen only while it is shown; afterwards they post notifications.
        NotificationHelper.getInstance().setDeviceStatusInterface(null);
    }

    /**
     * Each return to the screen refreshes the state, registers this fragment for pushes, reapplies
     * the orientation layout and hides llCenter. Registering here and clearing in onPause limits
     * push delivery to the time the screen is visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        getUpdatedDeviceState(true );

        NotificationHelper.getInstance().setDeviceStatusInterface(this);
        checkOrientation(getResources().getConfiguration());
        getView().findViewById(R.id.llCenter).setVisibility(View.GONE);
    }
}
