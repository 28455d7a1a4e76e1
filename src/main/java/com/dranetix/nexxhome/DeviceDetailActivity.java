/*
 * Shows one home device (garage, gate, plug or alarm) on a watch, draws an image for its type,
 * status code and online flag, and toggles it on a tap. A tap runs garageActivation, which locks
 * the UI and calls changeStatus; that picks an action from the current status and sends it through
 * changeDeviceStatus to DeviceApiClient.activateDevice. On a successful reply a status fetch is
 * queued through getDeviceStatus, which updates homeDevice and redraws through setDeviceStatus.
 * The flag isStatusChanging blocks repeated taps, and the image's selected flag gates when redraws
 * and animations may run.
 */
package com.dranetix.nexxhome;

import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.models.DeviceActivationRequest;
import com.dranetix.nexxhome.models.GetDeviceStatus;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.utils.CommonUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class DeviceDetailActivity extends WearableActivity implements View.OnClickListener {
    /**
     * Device passed in by the intent; getDeviceStatus overwrites its status and online flag, and
     * every drawing and action decision reads them.
     */
    HomeDevice homeDevice;
    private TextView mTextView;
    private ProgressBar mProgressBar;
    /**
     * Its selected flag is used as a state marker: false while an activation is in progress, which
     * stops setDeviceStatus from redrawing, and true once the server or lock timer has released
     * it.
     */
    ImageView mImageViewDevice;
    /**
     * Set when a tap starts an activation and cleared by the reply, a failure, or for garages and
     * gates by the lock timer; while set, garageActivation returns at once.
     */
    private boolean isStatusChanging = false;
    /**
     * lockTimer runs the delayed re-enable task for garages and gates; notificationTimer runs the
     * delayed status fetch after a successful activation and is recreated on each tap.
     */
    private Timer lockTimer, notificationTimer;
    /**
     * Hold the last started frame animations so the lock timer can check whether one is still
     * running; animDoorOpen also receives the alarm animations.
     */
    private AnimationDrawable animDoorOpen,animDoorClose;

    /**
     * Time in milliseconds the device image stays unclickable after an activation
     */
    public static final long CLICK_DISABLE_TIME = 3000;

    /**
     * Time in milliseconds before the device status is fetched again after an activation
     */
    public static final long NOTIFICATION_WAITING_TIME = 20000;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mTextView = (TextView) findViewById(R.id.textViewMessage);
        // The intent must carry a HomeDevice under "selectedDevice"; if it does not, the next line
        // fails on null.
        homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
        mTextView.setText(homeDevice.getDeviceNickName());
        mImageViewDevice = (ImageView) findViewById(R.id.ivDeviceStatus);
        mImageViewDevice.setVisibility(View.VISIBLE);
        // Must be true before setDeviceStatus, which draws nothing while the image is not
        // selected.
        mImageViewDevice.setSelected(true);

        mProgressBar.setVisibility(View.GONE);

        mImageViewDevice.setOnClickListener(this);

        // Enables Always-on
        setAmbientEnabled();
        // First draws the status that came with the intent, then asks the server for the current
        // one, which redraws when it arrives.
        setDeviceStatus();
        getDeviceStatus(homeDevice.getDeviceId(), homeDevice.getDeviceType());

    }

    /**
     * Chooses the image from device type, status code and online flag. Codes not listed for a type
     * leave the current image in place. Returns without drawing while an activation holds the
     * image deselected, so a status fetch cannot overwrite the activation's images.
     */
    void setDeviceStatus() {
        if (!mImageViewDevice.isSelected()) {
            return;
        }
        // clearAnimation stops a view Animation only; a running frame animation ends when
        // setImageResource below replaces the drawable.
        mImageViewDevice.clearAnimation();
        // Garage and gate use 1 and 2 for their two end states and 0 for unknown. When offline,
        // unknown reuses the first state's offline image.
        if (homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage")) {
            switch (homeDevice.getDeviceStatus()) {
                case 1:
                    mImageViewDevice.setImageResource(homeDevice.isOnline() ? R.mipmap.detailgarageupcomplete : R.mipmap.garageupcomplete_offline);
                    break;
                case 2:
                    mImageViewDevice.setImageResource(homeDevice.isOnline() ? R.mipmap.detailharageowncomplete : R.mipmap.garagedowncomplete_offline);
                    break;
                case 0:
                    mImageViewDevice.setImageResource(homeDevice.isOnline() ? R.mipmap.unknown : R.mipmap.garageupcomplete_offline);
                    break;
            }
        } else if (homeDevice.getDeviceType().equalsIgnoreCase("NexxGate")) {
            switch (homeDevice.getDeviceStatus()) {
                case 1:
                    mImageViewDevice.setImageResource(homeDevice.isOnline() ? R.mipmap.gateopened : R.mipmap.gateopened_offline);
                    break;
                case 2:
                    mImageViewDevice.setImageResource(homeDevice.isOnline() ? R.mipmap.gateclosed : R.mipmap.gateclosed_offline);
                    break;
                case 0:
                    mImageViewDevice.setImageResource(homeDevice.isOnline() ? R.mipmap.unknown : R.mipmap.gateopened_offline);
                    break;
            }
        } else if (homeDevice.getDeviceType().equalsIgnoreCase("NexxPlug")) {
            // Plugs use 3 for on, 4 for off and 0 for unknown, with one offline image for all
            // three.
            switch (homeDevice.getDeviceStatus()) {
                case 3:
                    mImageViewDevice.setImageResource(homeDevice.isOnline() ? R.mipmap.plugswitchedon : R.mipmap.plug_offline);
                    break;
                case 4:
                    mImageViewDevice.setImageResource(homeDevice.isOnline() ? R.mipmap.plugswitchedoff : R.mipmap.plug_offline);
                    break;
                case 0:
                    mImageViewDevice.setImageResource(homeDevice.isOnline() ? R.mipmap.unknown : R.mipmap.plug_offline);
                    break;
            }
        } else if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {

            // Alarm code 7 shows disarmed and 6, 8, 9 or 10 show armed. 11, 13 and 12 start
            // looping frame animations, stored in animDoorOpen so they can be checked later.
            switch (homeDevice.getDeviceStatus()) {
                case 7:
                    mImageViewDevice.setImageResource(homeDevice.isOnline() ? R.mipmap.alarm_disarmed : R.mipmap.alarmoffline);
                    break;
                case 6:
                case 8:
                case 9:
                case 10:
                    mImageViewDevice.setImageResource(homeDevice.isOnline() ? R.mipmap.alarm_armed : R.mipmap.alarmoffline);
                    break;
                case 0:
                    mImageViewDevice.setImageResource(homeDevice.isOnline() ? R.mipmap.unknown : R.mipmap.alarmoffline);
                    break;
                case 11:
                    mImageViewDevice.setImageResource(R.drawable.anim_arming);
                    animDoorOpen = (AnimationDrawable) mImageViewDevice.getDrawable();
                    animDoorOpen.setCallback(mImageViewDevice);
                    animDoorOpen.setVisible(true, true);
                    animDoorOpen.start();
                    break;
                case 13:
                    mImageViewDevice.setImageResource(R.drawable.anim_disarming);
                    animDoorOpen = (AnimationDrawable) mImageViewDevice.getDrawable();
                    animDoorOpen.setCallback(mImageViewDevice);
                    animDoorOpen.setVisible(true, true);
                    animDoorOpen.start();
                    break;
                case 12:
                    mImageViewDevice.setImageResource(R.drawable.anim_trigger);
                    animDoorOpen = (AnimationDrawable) mImageViewDevice.getDrawable();
                    animDoorOpen.setCallback(mImageViewDevice);
                    animDoorOpen.setVisible(true, true);
                    animDoorOpen.start();
                    break;

            }
        }
    }

    /**
     * Picks the command to send from the type and the current status, starts the alarm animation
     * at once, and sends a MANUAL activation. The reply callback updates the image and flags and
     * may queue a status refresh.
     */
    void changeStatus() {
        String action = null;
        // Garage and gate: status 1 sends CLOSE; any other status, including 0 for unknown, sends
        // OPEN.
        if (homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage") || homeDevice.getDeviceType().equalsIgnoreCase("NexxGate")) {
            if (homeDevice.getDeviceStatus() == 1) {
                action = "CLOSE";
            } else {
                action = "OPEN";
            }
        } else if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
            // ARMING is chosen only while a frame animation is already running on the image and
            // the status is 7 or 11.
            if (mImageViewDevice.getDrawable() instanceof AnimationDrawable && ((AnimationDrawable)mImageViewDevice.getDrawable()).isRunning() && (homeDevice.getDeviceStatus() == 7 || homeDevice.getDeviceStatus() == 11 )) {
                action = "ARMING";
            } else if (mImageViewDevice.getDrawable() instanceof AnimationDrawable && ((AnimationDrawable)mImageViewDevice.getDrawable()).isRunning() && (homeDevice.getDeviceStatus() == 6) || homeDevice.getDeviceStatus() == 13) {
                action = "DISARMING";
            } else if (homeDevice.getDeviceStatus() == 6 || homeDevice.getDeviceStatus() == 10 || homeDevice.getDeviceStatus() == 9 || homeDevice.getDeviceStatus() == 8 || homeDevice.getDeviceStatus() == 12) {
                action = "DISARM";
            } else {
                action = "ARM";
            }
            // DISARM and DISARMING show the disarming animation; ARM and ARMING show the arming
            // one. It plays until the reply replaces the image.
            if (action.equalsIgnoreCase("DISARM") || action.equalsIgnoreCase("DISARMING")) {
                mImageViewDevice.setImageResource(R.drawable.anim_disarming);
                animDoorOpen = (AnimationDrawable) mImageViewDevice.getDrawable();
                animDoorOpen.setCallback(mImageViewDevice);
                animDoorOpen.setVisible(true, true);
                animDoorOpen.start();
            } else {
                mImageViewDevice.setImageResource(R.drawable.anim_arming);
                animDoorOpen = (AnimationDrawable) mImageViewDevice.getDrawable();
                animDoorOpen.setCallback(mImageViewDevice);
                animDoorOpen.setVisible(true, true);
                animDoorOpen.start();
            }
        } else {
            // Plug: status 3 sends OFF; 4, 0 or any other code sends ON.
            if (homeDevice.getDeviceStatus() == 3) {
                action = "OFF";
            } else {
                action = "ON";
            }
        }

        // Zero delta, empty coordinates and "MANUAL" mean changeDeviceStatus skips the AUTO extra
        // data.
        changeDeviceStatus(homeDevice, 0, "", "", "", "MANUAL", action,
                null, new ApiResponse() {
                    @Override
                    public void onSuccess(Object response) {
                        // Undoes the plug and alarm state set by garageActivation, where the image
                        // was hidden behind the progress bar.
                        mProgressBar.setVisibility(View.GONE);
                        mImageViewDevice.setVisibility(View.VISIBLE);
                        Response<CommonResponse> commonResponse = (Response<CommonResponse>) response;
                        // Code 401 and every code other than 200 only release the guard through
                        // releaseAfterFailure; the image is not redrawn.
                        switch (commonResponse.code()) {
                            default:
                                String errorMessage = getString(R.string.something_went_wrong);
                                if (!TextUtils.isEmpty(commonResponse.message()))
                                    errorMessage = commonResponse.message();
                                releaseAfterFailure();
                                break;
                            case 401:
                                errorMessage = getString(R.string.something_went_wrong);
                                if (!TextUtils.isEmpty(commonResponse.message()))
                                    errorMessage = commonResponse.message();
                                releaseAfterFailure();
                                break;
                            case 200:
                                if (commonResponse.isSuccessful()) {
                                    CommonResponse serverResponse = commonResponse.body();
                                    // Body status 1 clears the guard but leaves the image
                                    // deselected, so status fetches will not redraw it. A body
                                    // status other than 0 or 1 changes neither flag; for garages
                                    // and gates the lock timer still clears them.
                                    switch (serverResponse.getStatus()) {
                                        case 1:
                                            isStatusChanging = false;
                                            errorMessage = getString(R.string.something_went_wrong);
                                            if (!TextUtils.isEmpty(serverResponse.getMessage()))
                                                errorMessage = serverResponse.getMessage();
                                            break;
                                        case 0:
                                            Log.d("Watch", "server");
                                            // The motion animation starts in whichever of this
                                            // reply or the lock timer runs second. If the timer
                                            // has already run, the image is selected and the
                                            // animation starts here. If not, the flag is set below
                                            // and the timer starts it.
                                            if (homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage") || homeDevice.getDeviceType().equalsIgnoreCase("NexxGate")) {
                                                if (mImageViewDevice.isSelected()) {
                                                    Log.d("Watch", "server anim");
                                                    if (homeDevice.getDeviceStatus() == 1) {
                                                        // Status 1 (the state CLOSE was sent from) plays the
                                                        // closing animation; 2 and 0 play opening or closing
                                                        // sequences chosen by type.
                                                        mImageViewDevice.setImageResource(homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage") ? R.drawable.anim_door_close : R.drawable.anim_gate_close);
                                                        animDoorOpen = (AnimationDrawable) mImageViewDevice.getDrawable();
                                                        animDoorOpen.setCallback(mImageViewDevice);
                                                        animDoorOpen.setVisible(true, true);
                                                        animDoorOpen.start();
                                                    } else if (homeDevice.getDeviceStatus() == 2) {
                                                        mImageViewDevice.setImageResource(homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage") ? R.drawable.anim_door_open : R.drawable.anim_gate_open);
                                                        animDoorClose = (AnimationDrawable) mImageViewDevice.getDrawable();
                                                        animDoorClose.setCallback(mImageViewDevice);
                                                        animDoorClose.setVisible(true, true);
                                                        animDoorClose.start();
                                                    } else if (homeDevice.getDeviceStatus() == 0) {
                                                        mImageViewDevice.setImageResource(homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage") ? R.drawable.anim_door_open : R.drawable.anim_gate_close);
                                                        animDoorClose = (AnimationDrawable) mImageViewDevice.getDrawable();
                                                        animDoorClose.setCallback(mImageViewDevice);
                                                        animDoorClose.setVisible(true, true);
                                                        animDoorClose.start();
                                                    }
                                                }
                                                mImageViewDevice.setSelected(true);
                                            } else if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                                                // The alarm image is set from the status before the
                                                // tap: 0 and 7 show disarmed and 6 shows armed.
                                                // Other codes keep the animation started in
                                                // changeStatus.
                                                switch (homeDevice.getDeviceStatus()) {
                                                    case 0:
                                                        mImageViewDevice.setImageResource(R.mipmap.alarm_disarmed);
                                                        break;
                                                    case 6:
                                                        mImageViewDevice.setImageResource(R.mipmap.alarm_armed);
                                                        break;
                                                    case 7:
                                                        mImageViewDevice.setImageResource(R.mipmap.alarm_disarmed);
                                                        break;

                                                }
                                            } else {
                                                Log.d("Watch", "Plug status " + homeDevice.getDeviceStatus());

                                                // homeDevice still holds the pre-tap status, so the
                                                // image shows the expected result. Status 4 (off, ON
                                                // sent) shows switched on, while 3 or any other code
                                                // shows switched off.
                                                if (homeDevice.getDeviceStatus() == 4)
                                                    mImageViewDevice.setImageResource(R.mipmap.plugswitchedon);
                                                else if (homeDevice.getDeviceStatus() == 3)
                                                    mImageViewDevice.setImageResource(R.mipmap.plugswitchedoff);
                                                else
                                                    mImageViewDevice.setImageResource(R.mipmap.plugswitchedoff);
                                            }
                                            // Re-selecting lets the coming status fetch redraw the
                                            // real state.
                                            mImageViewDevice.setSelected(true);
                                            isStatusChanging = false;
                                            // garageActivation recreates this timer on every tap,
                                            // which drops any refresh queued by an earlier
                                            // activation. For example, a success at 0 s queues a
                                            // fetch at 20 s, but a new tap at 10 s cancels it.
                                            if (notificationTimer == null) {

                                                notificationTimer = new Timer();
                                            }
                                            notificationTimer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    // Timer tasks run on the timer's own thread, so the
                                                    // fetch and the redraw it triggers are moved to the
                                                    // UI thread.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            getDeviceStatus(homeDevice.getDeviceId(), homeDevice.getDeviceType());
                                                        }
                                                    });
                                                }
                                            }, NOTIFICATION_WAITING_TIME);
                                            break;
                                    }
                                } else {

                                    String message = getString(R.string.something_went_wrong);
                                    if (commonResponse.errorBody() != null) {
                                        try {
                                            CommonResponse errorResponse = new Gson().fromJson(commonResponse.errorBody().string(), CommonResponse.class);
                                            if (!TextUtils.isEmpty(errorResponse.getErrorDescription()))
                                                message = errorResponse.getErrorDescription();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(commonResponse.message()))
                                            message = commonResponse.message();
                                    }

                                }
                                break;

                        }
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        // For plugs and alarms, re-selecting lets setDeviceStatus redraw again
                        // (garages and gates are re-selected by the lock timer), and the next two
                        // lines bring back the views hidden for plugs and alarms. The image itself is
                        // not redrawn here and keeps whatever the activation set until the next
                        // status fetch.
                        releaseAfterFailure();
                        mProgressBar.setVisibility(View.GONE);
                        mImageViewDevice.setVisibility(View.VISIBLE);

                        isStatusChanging = false;
                    }
                });
    }

    /**
     * Shared by the non-200 reply paths and the network failure path to let the next tap through.
     */
    private void releaseAfterFailure() {
        isStatusChanging = false;
        // Garages and gates are re-selected by the lock timer, which would otherwise animate.
        if (!homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage") && !homeDevice.getDeviceType().equalsIgnoreCase("NexxGate"))
            mImageViewDevice.setSelected(true);
    }

    /**
     * Runs for every device type, not only garages. It locks the screen against further taps,
     * shows an interim image or the progress bar, resets the refresh timer, then sends the command
     * through changeStatus.
     */
    void garageActivation() {
        if (isStatusChanging)
            return;
        // Deselecting stops setDeviceStatus redraws until the reply or the lock timer selects the
        // image again.
        mImageViewDevice.setSelected(false);
        isStatusChanging = true;
        try {
            if (homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage") || homeDevice.getDeviceType().equalsIgnoreCase("NexxGate")) {
                // Garages and gates ignore taps until the lock task restores the listener. That
                // means at most one lock task is pending at a time.
                mImageViewDevice.setOnClickListener(null);
                if (homeDevice.getDeviceStatus() == 1) {
                    // Shows a greyed image for the current state while the command is in flight.
                    mImageViewDevice.setImageResource(homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage") ? R.mipmap.disable_harageowncomplete_list : R.mipmap.disable_gatedowncomplete);
                } else if (homeDevice.getDeviceStatus() == 2) {
                    mImageViewDevice.setImageResource(homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage") ? R.mipmap.disable_garageupcomplete_list : R.mipmap.disable_gateup_complete);
                } else if (homeDevice.getDeviceStatus() == 0) {
                    mImageViewDevice.setImageResource(homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage") ? R.mipmap.disable_garagestateunknown_list : R.mipmap.disable_gatedowncomplete);
                }
                if (lockTimer == null)
                    lockTimer = new Timer();
                // After CLICK_DISABLE_TIME (3000 ms) the task restores tapping and clears the
                // guard whether or not the server has replied. A second tap is therefore possible
                // after 3 s even if the first request is still pending.
                lockTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Views may only be touched on the UI thread, while TimerTask runs on the
                        // timer thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                mImageViewDevice.setOnClickListener(DeviceDetailActivity.this);
                                Log.d("Watch", "timer");
                                // With no stored animation running, a still frame for the current
                                // status is shown; an animation started just below replaces it.
                                if (animDoorOpen == null || !animDoorOpen.isRunning()) {
                                    if (animDoorClose == null || !animDoorClose.isRunning()) {
                                        if (homeDevice.getDeviceStatus() == 1) {
                                            mImageViewDevice.setImageResource(homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage") ? R.mipmap.detailgaragegoingupframe1 : R.drawable.gate_closeframe23);
                                        } else if (homeDevice.getDeviceStatus() == 2) {
                                            mImageViewDevice.setImageResource(homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage") ? R.mipmap.detailgaragegoingdownframe1 : R.drawable.gate_closeframe1);
                                        } else if (homeDevice.getDeviceStatus() == 0) {
                                            mImageViewDevice.setImageResource(homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage") ? R.mipmap.detailgaragestateunknown : R.drawable.gate_closeframe1);
                                        }
                                    }
                                }

                                // Selected here means the successful reply already arrived, so
                                // this task starts the motion animation. Otherwise it only selects
                                // the image, and the reply starts the animation.
                                if (mImageViewDevice.isSelected()) {
                                    Log.d("Watch", "timer anim");
                                    if (homeDevice.getDeviceStatus() == 1) {
                                        mImageViewDevice.setImageResource(homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage") ? R.drawable.anim_door_close : R.drawable.anim_gate_close);
                                        animDoorOpen = (AnimationDrawable) mImageViewDevice.getDrawable();
                                        animDoorOpen.setCallback(mImageViewDevice);
                                        animDoorOpen.setVisible(true, true);
                                        animDoorOpen.start();
                                    } else if (homeDevice.getDeviceStatus() == 2) {
                                        mImageViewDevice.setImageResource(homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage") ? R.drawable.anim_door_open : R.drawable.anim_gate_open);
                                        animDoorClose = (AnimationDrawable) mImageViewDevice.getDrawable();
                                        animDoorClose.setCallback(mImageViewDevice);
                                        animDoorClose.setVisible(true, true);
                                        animDoorClose.start();
                                    } else if (homeDevice.getDeviceStatus() == 0) {
                                        mImageViewDevice.setImageResource(homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage") ? R.drawable.anim_door_open : R.drawable.anim_gate_close);
                                        animDoorClose = (AnimationDrawable) mImageViewDevice.getDrawable();
                                        animDoorClose.setCallback(mImageViewDevice);
                                        animDoorClose.setVisible(true, true);
                                        animDoorClose.start();
                                    }
                                } else {
                                    mImageViewDevice.setSelected(true);
                                }
                                isStatusChanging = false;
                            }
                        });
                    }
                }, CLICK_DISABLE_TIME);
            } else {
                // Plugs and alarms hide the image behind the progress bar; the reply or failure
                // callback swaps them back.
                mProgressBar.setVisibility(View.VISIBLE);
                mImageViewDevice.setVisibility(View.GONE);
            }
            // Timer.cancel discards every task still queued on the old timer, so a pending status
            // fetch from the previous activation never runs.
            if (notificationTimer == null) {
                notificationTimer = new Timer();
            } else {
                notificationTimer.cancel();
                notificationTimer = null;
                notificationTimer = new Timer();
            }

            changeStatus();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the activation request from the device and the given action and sends it. Results are
     * forwarded to apiResponse, which may be null. The coordinate, delta and activity-type
     * arguments are used only when activationType is AUTO.
     */
    public void changeDeviceStatus(final HomeDevice homeDevice, double autoOpenDelta, String currentLat, String currentLng, String activityType,
                                   String activationType, String activationAction, List<Double> listDeltaDistance, final ApiResponse apiResponse) {
        // A null device returns before any request, so apiResponse is never called.
        if (homeDevice == null)
            return;
        DeviceActivationRequest deviceActiveRequest = new DeviceActivationRequest();
        deviceActiveRequest.setDeviceid(homeDevice.getDeviceId());
        deviceActiveRequest.setActivation(activationAction);
        deviceActiveRequest.setActivationType(activationType);
        deviceActiveRequest.setProductCode(homeDevice.getProductCode());
        deviceActiveRequest.setMobileDeviceUUID("");
        try {
            // The app's own versionName is sent; if the package lookup fails, an empty version is
            // sent instead.
            deviceActiveRequest.setAppVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            deviceActiveRequest.setAppVersion("");
        }


        // Coordinates at the top level are always empty; location goes only into the AUTO extra
        // data.
        deviceActiveRequest.setLatitude("");
        deviceActiveRequest.setLongitude("");


        // Both the UTC time and the local time of sending are recorded, with an empty offset.
        deviceActiveRequest.setSentDateTime(CommonUtils.getCurrentLocalDateToUtc());
        deviceActiveRequest.setSentLocalDateTime(CommonUtils.getLogTIme());
        deviceActiveRequest.setSentDateTimeOffSet("");

        try {
            // Only AUTO activations carry the extra data block, tagged with device type "Android".
            // A failure building it is printed and the request is still sent without it.
            if ("AUTO".equalsIgnoreCase(activationType)) {
                DeviceActivationRequest.AdditionalData autoOpenAdditionalData = new DeviceActivationRequest.AdditionalData();
                autoOpenAdditionalData.setDeviceType("Android");
                autoOpenAdditionalData.setActivityType(activityType);
                autoOpenAdditionalData.setAutoOpenDelta(autoOpenDelta);
                autoOpenAdditionalData.setDeviceLatitude(currentLat);
                autoOpenAdditionalData.setDeviceLongitude(currentLng);
                if (listDeltaDistance != null)
                    try {
                        autoOpenAdditionalData.setListDeltaDistances(listDeltaDistance);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                deviceActiveRequest.setAdditionalData(autoOpenAdditionalData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The product for the request is the device type string. The wrapper lets callers pass a
        // null apiResponse.
        DeviceApiClient.activateDevice(deviceActiveRequest, homeDevice.getDeviceType(), new ApiResponse() {
            @Override
            public void onSuccess(Object object) {
                if (apiResponse != null)
                    apiResponse.onSuccess(object);
            }

            @Override
            public void onFailed(Throwable error) {
                if (apiResponse != null)
                    apiResponse.onFailed(error);
            }
        });

    }

    /**
     * Asks the server for one device's status, sending {"DeviceId": deviceId}. On a successful
     * reply it copies status and online flag into homeDevice and redraws.
     */
    public void getDeviceStatus(final String deviceId, String product) {
        JSONObject requestParam = new JSONObject();
        try {
            requestParam.put("DeviceId", deviceId);
        } catch (JSONException j) {

        }
        DeviceApiClient.getDeviceStatus(requestParam, product, new ApiResponse() {
            @Override
            public void onSuccess(Object object) {

                Response<GetDeviceStatus> serverResponse = (Response<GetDeviceStatus>) object;
                String errorMessage = null;
                // Only 401 and 200 are handled; other codes fall out of the switch, leaving the
                // device and image unchanged.
                switch (serverResponse.code()) {
                    case 401:
                        errorMessage = getString(R.string.something_went_wrong);
                        if (!TextUtils.isEmpty(serverResponse.message()))
                            errorMessage = serverResponse.message();
                        break;
                    case 200:
                        if (serverResponse.isSuccessful()) {
                            // Only body status 0 carries a result to apply; any other status
                            // leaves homeDevice as it was.
                            if (serverResponse.body().getStatus() == 0) {
                                if (serverResponse.body().getStatus() == 0) {
                                    homeDevice.setDeviceStatus(serverResponse.body().getResult().getDeviceStatus());
                                    homeDevice.setOnline(serverResponse.body().getResult().isOnline());
                                    // Redraws only if the image is selected, so a fetch that
                                    // returns during an activation updates the data but not the
                                    // screen.
                                    setDeviceStatus();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.something_went_wrong);
                            if (serverResponse.errorBody() != null) {
                                try {
                                    GetDeviceStatus deviceActiveResponse = new Gson().fromJson(serverResponse.errorBody().string(), GetDeviceStatus.class);
                                    if (!TextUtils.isEmpty(deviceActiveResponse.getErrorDescription()))
                                        errorMessage = deviceActiveResponse.getErrorDescription();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (!TextUtils.isEmpty(serverResponse.message()))
                                    errorMessage = serverResponse.message();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onFailed(Throwable error) {
                // A network failure leaves the device data and the image unchanged.
                String errorMessage = error.getLocalizedMessage();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the device image is registered with this listener; it starts an activation.
        switch (view.getId()) {
            case R.id.ivDeviceStatus:
                garageActivation();
                break;
        }
    }
}
