/*
 * An Android screen that loads one device's notification preferences from the server, shows them
 * as toggles whose meaning and visibility depend on the device type, and posts the edited values
 * back. onCreate binds the views and type-specific listeners, then draws the default Notification;
 * onResume fetches the stored settings, which replace the shared notification field and are
 * redrawn by updateUI. Saving copies the toggles back into that same object before posting. For
 * alarm devices a successful save also syncs a local geofence row, the geofence itself and a
 * foreground service, and snooze times are picked in local time but kept as UTC strings.
 */
package com.dranetix.nexxhome.activities.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.dranetix.nexxhome.BKLocationManager;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.database.AutoOpenSetting;
import com.dranetix.nexxhome.database.AutoOpenSetting_Table;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.Notification;
import com.dranetix.nexxhome.models.NotificationResponse;
import com.dranetix.nexxhome.models.RequestPostType;
import com.dranetix.nexxhome.models.User;
import com.dranetix.nexxhome.services.ForgroundService;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.TraceUtil;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * One onClick handles the back arrow, the help icon, the save button and the pause-hours row. The
 * time rows and toggles get their own anonymous listeners in onCreate.
 */
public class NotificationSettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvNotiDeviceName;
    private String deviceName = "";
    private RelativeLayout containerNotification;
    /**
     * The open/close pair means arm/disarm for alarm devices and on/off for plug devices.
     * toggleSensorViaNotification and toogleRecuuring are bound only for alarm devices, so only
     * alarm-only code paths read or set them.
     */
    private ToggleButton toogleRecuuring, toggleOpenViaNotification, toggleCloseViaNotification, toggleVoiceNotification, toggleNotifyLeft, toggleSmartDisarmNotifiation, toggleGroupMonitor, toggleEmail, togglePush, toggleText, toggleSensorViaNotification;
    private View layoutSensorOption;
    /**
     * Starts as an empty Notification so the first updateUI call in onCreate has an object to read
     * before any server data arrives. getNotification replaces it only with a non-null value, and
     * postNotification fills and sends this same object.
     */
    private Notification notification = new Notification();

    private HomeDevice homeDevice;
    /**
     * The 25 choices, "0" through "24", offered by the pause dialog. The chosen text ends up in
     * tvDisable, and postNotification parses it into the temporary-disable value.
     */
    private static final String[] HOURS_ITEM = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24"};
    /**
     * Index into HOURS_ITEM that the pause dialog shows as checked; -1 means no row is
     * preselected.
     */
    private int selectedHourIndex = -1;
    private TextView tvDisable, tvStartTime, tvEndTime;
    /**
     * Local-time dates parsed from the picker text; they exist only as the input for the UTC
     * conversion.
     */
    private Date startDate, endDate;
    /**
     * Snooze start and end as UTC "HH:mm:ss" strings, for example "12:05:00". They are either null
     * or set by the pickers or by updateUI, and postNotification sends them as-is.
     */
    private String utcStartTime, utcEndTime;
    /**
     * Created only for alarm devices, so it is used only on alarm code paths.
     */
    BKLocationManager locationManager;


    /**
     * Fetches the saved notification settings for homeDevice and redraws the screen through
     * updateUI when the server answers with status 0. Runs on every onResume, so any unsaved
     * toggle changes are overwritten by the server's values.
     */
    private void getNotification() {

        // Returns before any progress dialog or timer is started, so nothing is left to dismiss.
        if (!NetworkUtil.isOnline(this)) {

            DialogUtil.showErrorSnackBar(this, containerNotification, getString(R.string.error_net_not_found_no_pull));

            return;
        }
        showProgress(getString(R.string.please_wait));
        // Captured before the request so each trace log records both the start time and the
        // callback time.
        final String startLogTime = CommonUtils.getLogTIme();

        JSONObject deviceApiKeyObject = new JSONObject();
        try {
            deviceApiKeyObject.put("DeviceId", homeDevice.getDeviceId());

            // Only alarm devices get the extra postType field in the request body; other types
            // send just DeviceId.
            if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                deviceApiKeyObject.put("postType", "GET");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestPostType requestPostType = new RequestPostType();
        requestPostType.setDeviceId(homeDevice.getDeviceId());

        requestPostType.setPostType("GET");
        // The timer is dismissed first thing in both callbacks, together with the progress dialog
        // and any snackbar.
        DialogUtil.startTimer(this, containerNotification);
        DeviceApiClient.getNotification(deviceApiKeyObject, homeDevice.getDeviceType(), new ApiResponse<Response<NotificationResponse>>() {
            @Override
            public void onSuccess(Response<NotificationResponse> response) {
                DialogUtil.dismissTimer();
                DialogUtil.dismissSnackbar();
                dismiss();
                TraceUtil.saveNormalLog("DeviceNotification", "SettingNotification", startLogTime, CommonUtils.getLogTIme(), "Sharing setting for Device " + homeDevice.getDeviceNickName());
                // HTTP 200 only means the call reached the server; the body's status field then
                // decides between success (0) and a reported error (1).
                if (response.code() == 200) {
                    NotificationResponse notificationResponse = response.body();
                    DialogUtil.dismissSnackbar();
                    if (notificationResponse != null) {
                        // Any status other than 0 or 1 matches no case, so the user sees nothing
                        // beyond the dismissed progress dialog.
                        switch (notificationResponse.getStatus()) {
                            case 0:
                                if (notificationResponse.getNotification() != null) {
                                    // A null notification in a success body leaves the current
                                    // object and UI untouched.
                                    notification = notificationResponse.getNotification();
                                    updateUI();
                                }
                                break;
                            case 1:
                                // The detailed code-plus-message string goes only to the trace
                                // log. The user sees the server message, or the generic text when
                                // that message is empty.
                                String error = "Error code: " + notificationResponse.getStatusCode() + ", Error message: " + notificationResponse.getMessage();
                                String errorMsg = getString(R.string.something_went_wrong);
                                if (!TextUtils.isEmpty(notificationResponse.getMessage()))
                                    errorMsg = notificationResponse.getMessage();
                                TraceUtil.saveExceptionLog("DeviceNotification", "SettingNotification", startLogTime, CommonUtils.getLogTIme(), errorMsg, error);
                                DialogUtil.showErrorSnackBar(NotificationSettingActivity.this, containerNotification, errorMsg);
                                break;

                        }

                    } else {
                        TraceUtil.saveExceptionLog("DeviceNotification", "SettingNotification", startLogTime, CommonUtils.getLogTIme(), getString(R.string.something_went_wrong), response.message());
                        DialogUtil.showErrorSnackBar(NotificationSettingActivity.this, containerNotification, getString(R.string.something_went_wrong));

                    }
                } else {
                    // For a non-200 reply, the HTTP reason phrase is logged when present. The
                    // snackbar always shows the generic text.
                    String error = getString(R.string.something_went_wrong);
                    if (!TextUtils.isEmpty(response.message()))
                        error = response.message();
                    TraceUtil.saveExceptionLog("DeviceNotification", "SettingNotification", startLogTime, CommonUtils.getLogTIme(), getString(R.string.something_went_wrong), error);
                    DialogUtil.showErrorSnackBar(NotificationSettingActivity.this, containerNotification, getString(R.string.something_went_wrong));
                }


            }

            @Override
            public void onFailed(Throwable error) {
                try {
                    dismiss();
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();
                    // An IOException, which is the kind Retrofit raises for connection problems
                    // and timeouts, is reported as a network problem; anything else is reported as
                    // a server error.
                    if (error instanceof IOException) {
                        TraceUtil.saveExceptionLog("DeviceNotification", "SettingNotification", startLogTime, CommonUtils.getLogTIme(), "time out", error.getLocalizedMessage());

                        DialogUtil.showErrorSnackBar(NotificationSettingActivity.this, containerNotification, getString(R.string.error_net_not_found_no_pull));
                    } else {
                        TraceUtil.saveExceptionLog("DeviceNotification", "SettingNotification", startLogTime, CommonUtils.getLogTIme(), "Server error", error.getLocalizedMessage());

                        DialogUtil.showErrorSnackBar(NotificationSettingActivity.this, containerNotification, getString(R.string.something_went_wrong));
                    }

                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }

            }
        });
    }

    /**
     * Copies the current toggle states into notification and posts it. When the post succeeds for
     * an alarm device, the geofence setup is then brought in line with the smart-disarm choice.
     */
    private void postNotification() {
        if (!NetworkUtil.isOnline(this)) {

            DialogUtil.showErrorSnackBar(this, containerNotification, getString(R.string.error_net_not_found_no_pull));

            return;
        }
        final String startLogTime = CommonUtils.getLogTIme();
        // A null notification is rebuilt from homeDevice and flagged as new, so DeviceApiClient
        // receives isNewNoti true for that post.
        boolean isNewNoti = false;
        if (notification == null) {
            isNewNoti = true;
            notification = new Notification();
            notification.setDeviceId(homeDevice.getDeviceId());
            notification.setDeviceName(homeDevice.getDeviceNickName());
            notification.setDeviceNickName(homeDevice.getDeviceNickName());
        }


        if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
            // Blocks a save when exactly one snooze end is set. For example, start "12:05:00" with
            // end null shows the alert and returns, while both null or both set passes through.
            if ((utcStartTime != null || utcEndTime != null) && ((!TextUtils.isEmpty(utcStartTime) && TextUtils.isEmpty(utcEndTime)) || (TextUtils.isEmpty(utcStartTime) && !TextUtils.isEmpty(utcEndTime)))) {
                // Please select both start and end snooze time
                DialogUtil.showOkButtonDialog(this, "Ok", "Alert!", "Please select both start and end snooze time");
                return;
            }
            // On alarm devices the open/close toggles feed the arm/disarm fields rather than the
            // open/close fields used by other types.
            notification.setNotifyOnArm(toggleOpenViaNotification.isChecked());
            notification.setNotifyOnDisarm(toggleCloseViaNotification.isChecked());
            notification.setNotifyOnSensorActivity(toggleSensorViaNotification.isChecked());
            // Mutates the NotifyVia block already held by notification. A notification whose
            // notify-via block is null would throw at the next line.
            Notification.NotifyVia notifyVia = notification.getNotifyVia();
            notifyVia.setEmail(toggleEmail.isChecked());
            notifyVia.setPush(togglePush.isChecked());
            notifyVia.setVoice(toggleVoiceNotification.isChecked());
            notifyVia.setSms(toggleText.isChecked());
            notification.setNotifyVia(notifyVia);
            // A new snooze object is built on each save, so unpicked times go out as null.
            Notification.SnoozeSensorTime snoozeSensorTime = new Notification.SnoozeSensorTime();
            snoozeSensorTime.setStart(utcStartTime);
            snoozeSensorTime.setEnd(utcEndTime);
            notification.setSnoozeSensorTime(snoozeSensorTime);
            notification.setSmartDisarmNotification(toggleSmartDisarmNotifiation.isChecked());
            notification.setSnoozeSensorRecurring(toogleRecuuring.isChecked());

        } else {
            // Non-alarm devices use the open/close/voice/left-open fields plus the pause value;
            // the alarm-only fields are not touched here.
            notification.setOpenNotification(toggleOpenViaNotification.isChecked());
            notification.setCloseNotification(toggleCloseViaNotification.isChecked());
            notification.setVoiceNotification(toggleVoiceNotification.isChecked());
            notification.setLeftOpenNotification(toggleNotifyLeft.isChecked());
            try {
                // The pause text, for example "5", becomes 5. Text that is not a number is printed
                // and skipped, leaving the previous temporary-disable value on the object.
                int min = Integer.parseInt(tvDisable.getText().toString().trim());
                notification.setTemporaryDisableNotifications(min);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Progress and timer start only after validation, so the early returns above leave no
        // dialog open.
        showProgress(getString(R.string.please_wait));
        DialogUtil.startTimer(this, containerNotification);
        DeviceApiClient.postNotification(notification, homeDevice.getDeviceType(), isNewNoti, new ApiResponse<Response<CommonResponse>>() {
            @Override
            public void onSuccess(Response<CommonResponse> response) {
                dismiss();
                DialogUtil.dismissTimer();
                DialogUtil.dismissSnackbar();
                TraceUtil.saveNormalLog("DeviceNotification", "SettingNotification", startLogTime, CommonUtils.getLogTIme(), "Sharing Save setting for Device " + homeDevice.getDeviceNickName());
                if (response.code() == 200) {
                    CommonResponse commonResponse = response.body();

                    if (commonResponse != null) {
                        switch (commonResponse.getStatus()) {
                            case 0:
                                // Any exception from the geofence work is logged and also skips
                                // the success snackbar and finishActivityTimer.
                                try {
                                    if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                                        // Reads the flag just copied from the toggle, so the
                                        // geofence follows what was saved.
                                        if (notification.isSmartDisarmNotification()) {
                                            updateGeoFenceSetting();
                                        } else {
                                            locationManager.removeGeoFenceById(homeDevice.getDeviceId());
                                        }
                                    }
                                    DialogUtil.showSuccessSnackBar(NotificationSettingActivity.this, containerNotification, commonResponse.getMessage());

                                    DialogUtil.finishActivityTimer(NotificationSettingActivity.this, false);

                                } catch (Exception ble) {
                                    LogUtil.displayException("IntegrationResponse save", ble);
                                }
                                break;
                            case 1:
                                // Same split as in getNotification: detailed text goes to the
                                // trace log, and the server or generic message goes to the user.
                                String error = "Error code: " + commonResponse.getStatusCode() + ", Error message: " + commonResponse.getMessage();
                                String errorMsg = getString(R.string.something_went_wrong);
                                if (!TextUtils.isEmpty(commonResponse.getMessage()))
                                    errorMsg = commonResponse.getMessage();
                                TraceUtil.saveExceptionLog("DeviceNotification", "SettingNotification", startLogTime, CommonUtils.getLogTIme(), errorMsg, error);
                                DialogUtil.showErrorSnackBar(NotificationSettingActivity.this, containerNotification, errorMsg);
                                break;

                        }

                    } else {
                        TraceUtil.saveExceptionLog("DeviceNotification", "SettingNotification", startLogTime, CommonUtils.getLogTIme(), getString(R.string.something_went_wrong), response.message());

                        DialogUtil.showErrorSnackBar(NotificationSettingActivity.this, containerNotification, getString(R.string.something_went_wrong));

                    }
                } else {
                    String error = getString(R.string.something_went_wrong);
                    if (!TextUtils.isEmpty(response.message()))
                        error = response.message();
                    TraceUtil.saveExceptionLog("DeviceNotification", "SettingNotification", startLogTime, CommonUtils.getLogTIme(), getString(R.string.something_went_wrong), error);

                    DialogUtil.showErrorSnackBar(NotificationSettingActivity.this, containerNotification, getString(R.string.something_went_wrong));
                }


            }

            @Override
            public void onFailed(Throwable error) {
                try {
                    dismiss();
                    // As in getNotification, an IOException is reported as a network problem and
                    // other errors as a server error.
                    if (error instanceof IOException) {
                        TraceUtil.saveExceptionLog("DeviceNotification", "SettingNotification", startLogTime, CommonUtils.getLogTIme(), "time out", error.getLocalizedMessage());

                        DialogUtil.showErrorSnackBar(NotificationSettingActivity.this, containerNotification, getString(R.string.error_net_not_found_no_pull));
                    } else {
                        TraceUtil.saveExceptionLog("DeviceNotification", "SettingNotification", startLogTime, CommonUtils.getLogTIme(), "Server errpr", error.getLocalizedMessage());

                        DialogUtil.showErrorSnackBar(NotificationSettingActivity.this, containerNotification, getString(R.string.something_went_wrong));
                    }

                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }

            }
        });
    }

    /**
     * Pushes notification into the views. For users who are not the owner, it first hides rows and
     * clears flags that sharing permissions disallow, then sets toggles for the device type. Does
     * nothing but reattach listeners when notification is null.
     */
    private void updateUI() {

        if (notification != null) {
            // The logged-in user is read back from the JSON stored under "prefUser". Ownership is
            // decided by comparing that user name with the device's owner email, ignoring case.
            User user = new Gson().fromJson(AppPreference.getStringPreferences("prefUser"), User.class);
            if (user.getUserName().equalsIgnoreCase(homeDevice.getOwnerEmail())) {
            } else {
                // Shared users lose the smart-disarm row up front; the alarm block further down
                // sets visibility again for alarm devices.
                findViewById(R.id.rlSmartDisarmNotify).setVisibility(View.GONE);
                findViewById(R.id.vwSmartDisarmNotify).setVisibility(View.GONE);
                if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                    // The sensor section appears only when the owner allows sharing of sensor
                    // notifications.
                    if (notification.isAllowSharingSensorNotification()) {
                        layoutSensorOption.setVisibility(View.VISIBLE);
                    } else {
                        layoutSensorOption.setVisibility(View.GONE);
                    }

                    toggleSmartDisarmNotifiation.setChecked(notification.isSmartDisarmNotification());

                    // The geofence is synced to the loaded smart-disarm value each time settings
                    // load for a shared alarm, not only on save.
                    if (notification.isSmartDisarmNotification()) {
                        updateGeoFenceSetting();
                    } else {
                        locationManager.removeGeoFenceById(homeDevice.getDeviceId());
                    }
                    toggleGroupMonitor.setChecked(notification.isGroupMonitoring());
                    if (notification.isAllowSharingDisarmNotification()) {
                        findViewById(R.id.rlCloseNotify).setVisibility(View.VISIBLE);
                        findViewById(R.id.vwOpenNotify).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.rlCloseNotify).setVisibility(View.GONE);
                        findViewById(R.id.vwOpenNotify).setVisibility(View.GONE);
                    }
                    if (notification.isAllowSharingArmNotification()) {
                        findViewById(R.id.rlOpenNotify).setVisibility(View.VISIBLE);
                        findViewById(R.id.vwOpenNotify).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.rlOpenNotify).setVisibility(View.GONE);
                        findViewById(R.id.vwOpenNotify).setVisibility(View.GONE);
                    }
                    // A disallowed arm notification is also forced off in the model, so a later
                    // save sends false even if the stored value was true.
                    if (!notification.isAllowSharingArmNotification()) {
                        notification.setNotifyOnArm(false);
                        findViewById(R.id.rlOpenNotify).setVisibility(View.GONE);
                        findViewById(R.id.vwOpenNotify).setVisibility(View.GONE);
                    }
                    // Same rule for disarm: the disarm flag is cleared and its row is hidden when
                    // sharing does not allow it.
                    if (!notification.isAllowSharingDisarmNotification()) {
                        notification.setNotifyOnDisarm(false);
                        findViewById(R.id.rlCloseNotify).setVisibility(View.GONE);
                        findViewById(R.id.vwCloseNotify).setVisibility(View.GONE);
                    }

                    Notification.NotifyVia notifyVia = notification.getNotifyVia();
                    toggleEmail.setChecked(notifyVia.isEmail());
                    togglePush.setChecked(notifyVia.isPush());
                    toggleText.setChecked(notifyVia.isSms());
                    toggleVoiceNotification.setChecked(notifyVia.isVoice());
                    toggleSensorViaNotification.setChecked(notification.getNotifyOnSensorActivity());
                    toogleRecuuring.setChecked(notification.isSnoozeSensorRecurring());
                } else {
                    // Each disallowed non-alarm notification is cleared in the model and its row
                    // hidden, so a save cannot re-enable it.
                    if (!notification.isSharingOpenNotifyAllowed()) {
                        notification.setOpenNotification(false);
                        findViewById(R.id.rlOpenNotify).setVisibility(View.GONE);
                        findViewById(R.id.vwOpenNotify).setVisibility(View.GONE);
                    }
                    if (!notification.isSharingCloseNotifyAllowed()) {
                        notification.setCloseNotification(false);
                        findViewById(R.id.rlCloseNotify).setVisibility(View.GONE);
                        findViewById(R.id.vwCloseNotify).setVisibility(View.GONE);
                    }
                    if (!notification.isSharingOpenReminderAllowed()) {
                        notification.setLeftOpenNotification(false);
                        findViewById(R.id.rlLeftDoorReminder).setVisibility(View.GONE);
                    }

                    // Voice only accompanies open or close notifications, so its row is removed
                    // when both are disallowed.
                    if (!notification.isSharingOpenNotifyAllowed() && !notification.isSharingCloseNotifyAllowed()) {
                        findViewById(R.id.rlVoiceNotify).setVisibility(View.GONE);
                    }
                }
            }

            // Runs for owners and shared users alike, after the sharing rules above.
            if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                findViewById(R.id.rlSmartDisarmNotify).setVisibility(View.VISIBLE);
                findViewById(R.id.vwSmartDisarmNotify).setVisibility(View.VISIBLE);
                findViewById(R.id.vwPushNotify).setVisibility(View.VISIBLE);

                // On alarm devices the open/close toggles show arm/disarm, matching what
                // postNotification writes back.
                toggleOpenViaNotification.setChecked(notification.isNotifyOnArm());
                toggleCloseViaNotification.setChecked(notification.isNotifyOnDisarm());
                toggleSmartDisarmNotifiation.setChecked(notification.isSmartDisarmNotification());

                toggleSmartDisarmNotifiation.setChecked(notification.isSmartDisarmNotification());

                toggleGroupMonitor.setChecked(notification.isGroupMonitoring());

                Notification.NotifyVia notifyVia = notification.getNotifyVia();
                toggleEmail.setChecked(notifyVia.isEmail());
                togglePush.setChecked(notifyVia.isPush());
                toggleText.setChecked(notifyVia.isSms());
                toggleVoiceNotification.setChecked(notifyVia.isVoice());
                toggleSensorViaNotification.setChecked(notification.getNotifyOnSensorActivity());
                toogleRecuuring.setChecked(notification.isSnoozeSensorRecurring());

                // Only the snooze object's presence is checked here; the hours list lookup is tied
                // to the pause dialog.
                if (notification.getSnoozeSensorTime() != null) {
                    final List<String> days_List = new ArrayList<>(Arrays.asList(HOURS_ITEM));
                    selectedHourIndex = days_List.indexOf(notification.getSnoozeSensorTime());
                } else {
                    tvDisable.setText("0");

                }
                if (notification.getSnoozeSensorTime() != null) {
                    try {
                        // Turns the stored UTC "HH:mm:ss" into local "hh:mm a". For example,
                        // "12:05:00" on a device two hours ahead of UTC shows "02:05 PM". A
                        // missing or unparsable start is printed and leaves utcStartTime
                        // unchanged.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date parsedDate = dateFormat.parse(notification.getSnoozeSensorTime().getStart());
                        dateFormat.setTimeZone(TimeZone.getDefault());
                        dateFormat.applyLocalizedPattern("hh:mm a");
                        tvStartTime.setText(dateFormat.format(parsedDate));
                        // utcStartTime is set only after a successful parse, so a later save
                        // resends the same server value unless the user picks a new one.
                        utcStartTime = notification.getSnoozeSensorTime().getStart();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Same UTC-to-local conversion as the start time, applied to the end time;
                        // its failures are likewise printed and skipped.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date parsedDate = dateFormat.parse(notification.getSnoozeSensorTime().getEnd());
                        dateFormat.setTimeZone(TimeZone.getDefault());
                        dateFormat.applyLocalizedPattern("hh:mm a");
                        tvEndTime.setText(dateFormat.format(parsedDate));
                        utcEndTime = notification.getSnoozeSensorTime().getEnd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                findViewById(R.id.rlSmartDisarmNotify).setVisibility(View.GONE);
                findViewById(R.id.vwSmartDisarmNotify).setVisibility(View.GONE);
                // A stored pause of 3 shows "3" and preselects index 3 in the dialog. A value with
                // no matching entry, such as 30, gives index -1, so nothing is checked. Zero shows
                // "0".
                if (notification.getTemporaryDisableNotifications() != 0) {
                    int min = notification.getTemporaryDisableNotifications();
                    tvDisable.setText(min + "");
                    final List<String> days_List = new ArrayList<>(Arrays.asList(HOURS_ITEM));
                    selectedHourIndex = days_List.indexOf(min + "");
                } else {
                    tvDisable.setText("0");

                }

                toggleOpenViaNotification.setChecked(notification.isOpenNotification());
                toggleCloseViaNotification.setChecked(notification.isCloseNotification());
                toggleVoiceNotification.setChecked(notification.isVoiceNotification());
                toggleNotifyLeft.setChecked(notification.isLeftOpenNotification());

            }
            // Applies the voice rule to the freshly loaded values.
            resetVoiceNotification();
        }
        // Attached after the toggles are set. On later updateUI calls (every onResume) the
        // listeners are already present, so setChecked there also triggers the voice rule.
        toggleOpenViaNotification.setOnCheckedChangeListener(checkedChangeListener);
        toggleCloseViaNotification.setOnCheckedChangeListener(checkedChangeListener);
        toggleVoiceNotification.setOnCheckedChangeListener(checkedChangeListener);

    }

    /**
     * Shared by the open, close and voice toggles, so changing any of them re-checks the voice
     * rule.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            resetVoiceNotification();
        }
    };

    // Voice notification is turned off when neither open nor close notifications are enabled
    void resetVoiceNotification() {
        // Clears both the model's voice flag and the toggle. On alarm devices the save reads this
        // toggle into the notify-via voice setting.
        if (!toggleOpenViaNotification.isChecked() && !toggleCloseViaNotification.isChecked()) {
            if (notification != null) {
                notification.setVoiceNotification(false);
                toggleVoiceNotification.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // tvPause opens the pause-hours dialog, and the save button posts the current toggles.
        switch (v.getId()) {
            case R.id.tvPause:
                showTimeZoneDialog();
                break;
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivNotificationHelp:
                DialogUtil.showHelpDialog(this,homeDevice.getProductCode(),"notification",homeDevice.getDeviceId());
                break;
            case R.id.tvDeviceSettingSave:
                postNotification();

                break;
        }
    }

    /**
     * Builds the screen. It binds shared views, reads the intent extras, then configures labels,
     * rows and Pro-gated listeners by device type before drawing the default notification. The
     * server fetch happens later, in onResume.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Applied before the layout is inflated so the inflated views pick up the adjusted font
        // scale.
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_notifications_setting);

        containerNotification = findViewById(R.id.containerNotification);

        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvDeviceSettingSave).setOnClickListener(this);

        tvNotiDeviceName = findViewById(R.id.tvNotiDeviceName);
        TextView tvDeviceTitle = findViewById(R.id.tvDeviceTitle);
        tvDeviceTitle.setText(getString(R.string.notification_settings));
        ImageView ivNotificationHelp = findViewById(R.id.ivNotificationHelp);
        ivNotificationHelp.setOnClickListener(this);

        toggleOpenViaNotification = findViewById(R.id.toggleOpenViaNotification);
        toggleCloseViaNotification = findViewById(R.id.toggleCloseViaNotification);
        toggleVoiceNotification = findViewById(R.id.toggleVoiceNotification);
        toggleNotifyLeft = findViewById(R.id.toggleNotifyLeft);
        toggleSmartDisarmNotifiation = findViewById(R.id.toggleSmartDisarmNotification);
        toggleGroupMonitor = findViewById(R.id.toggleGroupMonitor);
        toggleEmail = findViewById(R.id.toggleEmailNotification);
        togglePush = findViewById(R.id.togglePushNotification);
        toggleText = findViewById(R.id.toggleTextNotification);
        layoutSensorOption = findViewById(R.id.layoutSensorOption);
        // Hidden by default; only the alarm branch below makes it visible.
        layoutSensorOption.setVisibility(View.GONE);
        tvDisable = findViewById(R.id.tvPause);
        tvDisable.setOnClickListener(this);


        // The title is replaced only when a non-empty deviceName extra is present.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("deviceName"))) {
            deviceName = getIntent().getStringExtra("deviceName");
            tvNotiDeviceName.setText(deviceName);
        }
        if (getIntent() != null) {
            if (getIntent().hasExtra("subTitle")) {
                TextView txtViewSubTitle = findViewById(R.id.txtViewSubTitle);
                txtViewSubTitle.setText(getIntent().getStringExtra("subTitle"));
            }
        }


        // The intent must carry selectedDevice. Every later step dereferences homeDevice and would
        // throw without it.
        if (getIntent() != null && getIntent().hasExtra("selectedDevice")) {

            homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");

        }
        if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
            String[] deviceTypes = homeDevice.getDeviceType().split("Nexx");
            // The location manager exists only for alarm devices, matching the geofence calls that
            // run only on alarm paths.
            locationManager = new BKLocationManager(this);
        }

        // Plug devices keep the generic rows and only relabel the open/close lines as on/off.
        if (homeDevice.getDeviceType().equalsIgnoreCase("NexxPlug")) {
            ((TextView) findViewById(R.id.lblOpenNotify)).setText(getString(R.string.on_notify_via_push_notification));
            ((TextView) findViewById(R.id.lblCloseNotify)).setText(getString(R.string.off_notify_via_push_notification));
        } else if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
            tvStartTime = findViewById(R.id.txtViewStartTime);
            tvEndTime = findViewById(R.id.txtViewEndTime);
            // The four alarm toggles here share one rule: when isProUser returns false for the
            // device owner's id, the toggle is switched back off and the subscription screen
            // opens.
            toggleSmartDisarmNotifiation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    // isPressed is true only during a user tap, so setChecked calls from updateUI
                    // do not trigger the Pro check.
                    if (compoundButton.isPressed()) {
                        if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                            if (!isProUser(homeDevice.getOwnerUserId())) {
                                toggleSmartDisarmNotifiation.setChecked(false);
                                goToSubscription(homeDevice);
                                return;
                            }
                        }
                    }

                }
            });
            toggleGroupMonitor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (compoundButton.isPressed()) {
                        if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                            if (!isProUser(homeDevice.getOwnerUserId())) {
                                toggleGroupMonitor.setChecked(false);
                                goToSubscription(homeDevice);
                                return;
                            }
                        }
                    }

                }
            });
            toggleSensorViaNotification = findViewById(R.id.toggleSensorNotification);
            toggleSensorViaNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (compoundButton.isPressed()) {
                        if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                            if (!isProUser(homeDevice.getOwnerUserId())) {
                                toggleSensorViaNotification.setChecked(false);
                                goToSubscription(homeDevice);
                                return;
                            }
                        }
                    }

                }
            });

            toogleRecuuring = findViewById(R.id.toggleRecuuringNotification);
            toogleRecuuring.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (compoundButton.isPressed()) {
                        if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                            if (!isProUser(homeDevice.getOwnerUserId())) {
                                toogleRecuuring.setChecked(false);
                                goToSubscription(homeDevice);
                                return;
                            }
                        }
                    }
                }
            });
            // Configures the alarm layout: sensor, email and push rows shown; text, door reminder
            // and voice divider rows hidden; and the labels switched to arm, disarm and phone
            // audio.
            layoutSensorOption.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.lblOpenNotify)).setText(getString(R.string.arm_notify_via_push_notification));
            ((TextView) findViewById(R.id.lblCloseNotify)).setText(getString(R.string.disarm_notify_via_push_notification));
            ((TextView) findViewById(R.id.lblVoiceNotify)).setText(getString(R.string.phone_audio));
            findViewById(R.id.rlEmailNotify).setVisibility(View.VISIBLE);
            findViewById(R.id.rlPushNotify).setVisibility(View.VISIBLE);
            findViewById(R.id.rlTextNotify).setVisibility(View.GONE);
            findViewById(R.id.lblPusheNotify).setVisibility(View.VISIBLE);
            findViewById(R.id.lblEmaileNotify).setVisibility(View.VISIBLE);
            findViewById(R.id.lblTexteNotify).setVisibility(View.VISIBLE);

            findViewById(R.id.vwEmailNotify).setVisibility(View.VISIBLE);
            findViewById(R.id.vwPushNotify).setVisibility(View.VISIBLE);
            findViewById(R.id.vwTextNotify).setVisibility(View.GONE);
            findViewById(R.id.rlShareLabel).setVisibility(View.VISIBLE);
            findViewById(R.id.rlSnoozeLeftDoorReminder).setVisibility(View.GONE);
            findViewById(R.id.rlSnoozeDoorReminder).setVisibility(View.GONE);
            findViewById(R.id.vwVoiceNotify).setVisibility(View.GONE);
            findViewById(R.id.vwCloseNotify).setVisibility(View.VISIBLE);
            findViewById(R.id.rlLeftDoorReminder).setVisibility(View.GONE);

        }
        // On alarm devices the picker opens only when isProUser returns true for the owner. Other
        // device types open it directly.
        findViewById(R.id.rlStarTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                    if (!isProUser(homeDevice.getOwnerUserId())) {
                        goToSubscription(homeDevice);
                        return;
                    }
                }

                // The picker opens at the current local time in 12-hour mode; the final false is
                // the library's 24-hour flag.
                final Calendar calendar = Calendar.getInstance();
                final TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                                                                              @Override
                                                                              public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                                                                  String time12hr = CommonUtils.get12hrString(hourOfDay);
                                                                                  // Pads single-digit minutes, so minute 5 becomes
                                                                                  // "05" and matches the "hh:mm a" parse below.
                                                                                  String min = minute < 10 ? "0" + minute : "" + minute;
                                                                                  String AM_PM = hourOfDay < 12 ? "AM" : "PM";
                                                                                  SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
                                                                                  tvStartTime.setText(String.valueOf(time12hr + ":" + min + " " + AM_PM));

                                                                                  // Today's date is prefixed so the text parses as a
                                                                                  // full local date-time. For example, a pick of 14:05
                                                                                  // parses as 02:05 PM local; on a device two hours
                                                                                  // ahead of UTC, re-formatting in UTC gives
                                                                                  // utcStartTime "12:05:00".
                                                                                  String dateToBeParsed = dateFormat.format(new Date()) + " " + tvStartTime.getText().toString();
                                                                                  dateFormat.applyPattern("MM-dd-yyyy hh:mm a");
                                                                                  try {
                                                                                      startDate = dateFormat.parse(dateToBeParsed);
                                                                                      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                                                                      dateFormat.applyLocalizedPattern("HH:mm:ss");
                                                                                      utcStartTime = dateFormat.format(startDate);
                                                                                  } catch (ParseException e) {
                                                                                      e.printStackTrace();
                                                                                  }

                                                                              }
                                                                          }, calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), false
                );
                tpd.setThemeDark(true);

                tpd.show(getFragmentManager(), "timeDialog");
            }
        });
        findViewById(R.id.rlEndTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                    if (!isProUser(homeDevice.getOwnerUserId())) {
                        goToSubscription(homeDevice);
                        return;
                    }
                }

                final Calendar calendar = Calendar.getInstance();
                final TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        // An end time is accepted only after a start time exists; otherwise the
                        // pick is rejected and tvEndTime stays unchanged.
                        if (TextUtils.isEmpty(utcStartTime)) {
                            DialogUtil.showOkButtonDialog(NotificationSettingActivity.this, "ok", "Alert", "Please select start time first.");
                            return;
                        }
                        String time12hr = CommonUtils.get12hrString(hourOfDay);
                        String min = minute < 10 ? "0" + minute : "" + minute;

                        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
                        String dateStr = dateFormat.format(new Date());

                        String AM_PM = hourOfDay < 12 ? "AM" : "PM";
                        // Same local-to-UTC conversion as the start picker. The displayed text is
                        // the string that gets parsed, and a parse failure leaves utcEndTime
                        // unchanged.
                        tvEndTime.setText(time12hr + ":" + min + " " + AM_PM);
                        String dateToBeParsed = dateStr + " " + tvEndTime.getText().toString();
                        dateFormat.applyPattern("MM-dd-yyyy hh:mm a");
                        try {
                            endDate = dateFormat.parse(dateToBeParsed);
                            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            dateFormat.applyLocalizedPattern("HH:mm:ss");
                            utcEndTime = dateFormat.format(endDate);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }, calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), false
                );
                tpd.setThemeDark(true);

                tpd.show(getFragmentManager(), "timeDialog");
            }
        });

        // Draws the default Notification so toggles and visibility rules apply before the fetch in
        // onResume replaces it.
        updateUI();
    }

    /**
     * Stores the title and device under the same keys used as intent extras.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        outState.putString("deviceName", deviceName);
        outState.putSerializable("selectedDevice", homeDevice);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * The bundle keys only decide whether to reload; the values themselves are re-read from the
     * launching intent.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("deviceName")) {
            deviceName = getIntent().getStringExtra("deviceName");
            tvNotiDeviceName.setText(deviceName);
        }
        if (savedInstanceState.containsKey("selectedDevice")) {

            homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");

        }
    }

    /**
     * Refetches on every resume, so returning from the subscription screen or help dialog reloads
     * the server values.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getNotification();
    }

    /**
     * Upserts the local DBFlow row for this device with the alarm's location and radius and the
     * smart-disarm flag. It then adds or removes the geofence and starts or stops ForgroundService
     * based on all stored rows. Callers are the save success path and updateUI for shared alarms.
     */
    void updateGeoFenceSetting() {
        boolean isExistingEntry = false;
        // At most one row per deviceId is read; a missing row is created with the identity fields
        // that never change.
        AutoOpenSetting autoOpenSetting = SQLite.select().from(AutoOpenSetting.class).where(AutoOpenSetting_Table.deviceId.eq(homeDevice.getDeviceId())).querySingle();
        if (autoOpenSetting == null) {
            autoOpenSetting = new AutoOpenSetting();
            autoOpenSetting.setDeviceId(homeDevice.getDeviceId());
            autoOpenSetting.setProductCode(homeDevice.getProductCode());
            autoOpenSetting.setConnectionInfo(homeDevice.getConnectionInfo());

            isExistingEntry = false;
        } else {
            isExistingEntry = true;
        }
        // Every call overwrites these fields, so an existing row always reflects the current
        // device data.
        autoOpenSetting.setDeviceType(homeDevice.getDeviceType());
        autoOpenSetting.setRadius(homeDevice.getDeviceJustDrive().getDefaultRadius());
        // The coordinates arrive as strings. A null or non-numeric value throws here, outside the
        // try blocks below.
        autoOpenSetting.setLongitude(Double.parseDouble(homeDevice.getDeviceJustDrive().getLongitude()));
        autoOpenSetting.setLatitude(Double.parseDouble(homeDevice.getDeviceJustDrive().getLatitude()));
        autoOpenSetting.setDeviceName(homeDevice.getDeviceNickName());

        // The active-time window is cleared, so the row carries no time restriction.
        autoOpenSetting.setActiveTimeEnd("");
        autoOpenSetting.setActiveTimeStart("");
        // The auto-close flag mirrors the smart-disarm toggle, not the saved model, so the
        // toggle's state at call time is what counts.
        autoOpenSetting.setAutoCloseEnable(toggleSmartDisarmNotifiation.isChecked());
        // The row's maximum radius comes from SetLocationRadiusActivity.MAX.
        autoOpenSetting.setMaxRadius(SetLocationRadiusActivity.MAX);
        autoOpenSetting.setConnectionInfo(homeDevice.getConnectionInfo());

        try {
            // isExistingEntry picks update for a row that was found and save for a new one;
            // failures are printed and do not stop the geofence steps.
            if (isExistingEntry) {
                autoOpenSetting.update();
            } else {
                autoOpenSetting.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            autoOpenSetting.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The full row is logged as JSON for tracing.
        TraceUtil.saveNormalLog("notification", "SetGeoFenceAlarm", "", "", new Gson().toJson(autoOpenSetting));
        if (toggleSmartDisarmNotifiation.isChecked()) {
            final AutoOpenSetting finalAutoOpenSetting = autoOpenSetting;
            // The geofence is added only after the last-location request succeeds, so registration
            // is asynchronous and may happen after this method returns.
            locationManager.getLastLocation(new OnSuccessListener() {
                @Override
                public void onSuccess(Object o) {
                    // intValue() drops any fractional part of the radius; for example, 150.7
                    // becomes 150.
                    locationManager.addGeoFence(finalAutoOpenSetting.getDeviceId(), finalAutoOpenSetting.getLatitude(), finalAutoOpenSetting.getLongitude(), finalAutoOpenSetting.getRadius().intValue());
                }
            });
            // Started whenever smart disarm is on; the query below can still stop it when no
            // stored row has auto-open or auto-close enabled.
            startService(new Intent(this, ForgroundService.class));
        } else {
            locationManager.removeGeoFenceById(autoOpenSetting.getDeviceId());
        }

        // The foreground service is stopped only when no stored row has auto-open or auto-close
        // (smart disarm) enabled. Rows for other devices keep it running.
        List<AutoOpenSetting> autoOpenSettings = SQLite.select().from(AutoOpenSetting.class).where(AutoOpenSetting_Table.isAutoOpenEnable.eq(true)).or(AutoOpenSetting_Table.isAutoCloseEnable.eq(true)).queryList();

        if (autoOpenSettings.size() == 0)
            stopService(new Intent(this, ForgroundService.class));

    }

    /**
     * Shows HOURS_ITEM as a single-choice list; picking one row updates the pause value and closes
     * the dialog.
     */
    public void showTimeZoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Select Hours");
        // With selectedHourIndex -1, no row is shown as checked.
        builder.setSingleChoiceItems(HOURS_ITEM, selectedHourIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Picking index 5 stores 5 and shows "5". The value is sent only on the next save.
                selectedHourIndex = which;
                tvDisable.setText(HOURS_ITEM[selectedHourIndex]);

                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
