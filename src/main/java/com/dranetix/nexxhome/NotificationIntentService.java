/*
 * Handles taps on notification action buttons: each intent's action code picks a garage reminder
 * setting to post to the server, or a geofence arm/disarm request for an alarm device.
 * onHandleIntent cancels the tapped notification and logs a trace, then routes garage codes to
 * postNotificationWithRetry and geofence codes through handleGeofenceEvent to activateDevice. Both
 * network paths report through ApiResponse callbacks that fill in and save a LogTable record, and
 * activateDevice clears the per-device "Enter_" and "Exit_" preference keys on several outcomes.
 * User-visible errors are posted through setupChannels, which takes notification ids from a
 * counter kept in preferences.
 */
package com.dranetix.nexxhome;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.database.AutoOpenSetting;
import com.dranetix.nexxhome.database.AutoOpenSetting_Table;
import com.dranetix.nexxhome.database.DeltaLocation;
import com.dranetix.nexxhome.database.DeltaLocation_Table;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.fragments.BaseDeviceDetailFragment;
import com.dranetix.nexxhome.models.AutoOpen;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class NotificationIntentService extends IntentService {
    /**
     * The name handed to the IntentService constructor becomes the name of its worker thread.
     */
    public NotificationIntentService() {
        super("notificationIntentService");
    }

    /**
     * Sends an arm or disarm status change through the shared BaseDeviceDetailFragment instance,
     * with source "MANUAL" and alarmState carrying the mode. In handleGeofenceEvent the trigger
     * and triggerId arguments hold the latitude and longitude as strings. The 401, 200-success,
     * 200-failed-status and failure branches clear the device's "Enter_" and "Exit_" keys; other
     * HTTP codes and unknown body statuses leave them set.
     */
    private void activateDevice(final HomeDevice device, final AutoOpenSetting autoOpenSetting, final double radius, String trigger, String triggerId, String activityType, List<Double> locationList, String alarmState) {
        // logExp is completed inside the callbacks with elapsed time and outcome, then saved, and
        // may be saved more than once as its remarks change.
        final LogTable logExp = new LogTable();
        logExp.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
        logExp.setActivityName("Activate");
        logExp.setActivityType("NormalTrace");
        // Taken before the request so that the TimeElapsed stored in the callbacks covers the
        // whole round trip.
        final String startTime = CommonUtils.getLogTIme();

        // A separate trace record, saved right away so the attempt is logged even if no callback
        // ever arrives; Gson writes the radius as a plain number, e.g. 150.0 becomes "150.0".
        LogTable log = new LogTable();
        log.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
        log.setScreenName("DeviceTrackGeoFence");
        log.setActivityName("TrackGeofence");
        log.setActivityType("NormalTrace");
        String logTIme = CommonUtils.getLogTIme();
        log.setLogTimeStamp(logTIme);
        log.setRemarks("data send to server auto open  " + new Gson().toJson(radius));
        log.save();
        BaseDeviceDetailFragment.getInstance().changeDeviceStatus(device, radius, trigger, triggerId, activityType, "MANUAL", alarmState, locationList, new ApiResponse() {
            @Override
            public void onSuccess(Object object) {
                // Timing is saved in its own try block so that a logging failure cannot stop the
                // response handling below.
                try {
                    String endTime = CommonUtils.getLogTIme();
                    TimeElapsed timeElapsed = new TimeElapsed();
                    timeElapsed.setStarttime(startTime);
                    timeElapsed.setEndtime(endTime);
                    logExp.setTimeElapsed(new Gson().toJson(timeElapsed));
                    String logTIme = CommonUtils.getLogTIme();
                    logExp.setLogTimeStamp(logTIme);
                    logExp.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                    logExp.save();


                } catch (Exception e) {
                    LogUtil.displayException("Login", e);
                }
                // The callback hands over a raw Object, which is cast back to the Retrofit
                // response type.
                Response<CommonResponse> commonResponse = (Response<CommonResponse>) object;
                String msg = null;
                switch (commonResponse.code()) {
                    // Unauthorized: the message is worked out but no notification is shown; only
                    // the log and the cleared keys record it.
                    case 401:
                        msg = getString(R.string.something_went_wrong);
                        if (!TextUtils.isEmpty(commonResponse.message())) {
                            msg = commonResponse.message();
                        }
                        logExp.setRemarks(getString(R.string.error_unauthorized));
                        logExp.setActivityType("Exception");
                        logExp.save();
                        AppPreference.setStringPreferences("Enter_" + device.getDeviceId(), "");

                        AppPreference.setStringPreferences("Exit_" + device.getDeviceId(), "");
                        break;
                    case 200:
                        if (commonResponse.isSuccessful()) {
                            DialogUtil.dismissSnackbar();

                            CommonResponse response = commonResponse.body();
                            // Body status 0 means the device accepted the change and 1 means the
                            // server refused it; any other value does nothing beyond dismissing
                            // the snackbar.
                            switch (response.getStatus()) {
                                case 0://success
                                    logExp.setRemarks(new Gson().toJson(response, CommonResponse.class));
                                    logExp.save();
                                    try {

                                        AppPreference.setStringPreferences("Enter_" + device.getDeviceId(), "");

                                        AppPreference.setStringPreferences("Exit_" + device.getDeviceId(), "");

                                        // Removes every DeltaLocation row stored for this device
                                        // once the change succeeds.
                                        SQLite.delete().from(DeltaLocation.class)
                                                .where(DeltaLocation_Table.deviceId.eq(device.getDeviceId()))
                                                .execute();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                // The server's own message is preferred for the user; when it is
                                // empty the generic string is shown instead.
                                case 1://failed
                                    logExp.setActivityType("Exception");
                                    logExp.setRemarks("Error code: " + response.getStatusCode()
                                            + ", Error message: " + response.getMessage());
                                    msg = getString(R.string.something_went_wrong);
                                    if (!TextUtils.isEmpty(response.getMessage())) {
                                        msg = response.getMessage();
                                    }
                                    logExp.save();
                                    AppPreference.setStringPreferences("Enter_" + device.getDeviceId(), "");
                                    AppPreference.setStringPreferences("Exit_" + device.getDeviceId(), "");
                                    setupChannels("Error", msg);
                                    break;
                            }

                        } else {
                            // Message precedence: the errorDescription parsed from the error body,
                            // else the HTTP status message, else the generic string.
                            msg = getString(R.string.something_went_wrong);
                            if (commonResponse.errorBody() != null) {
                                try {
                                    CommonResponse response = new Gson().fromJson(commonResponse.errorBody().string(), CommonResponse.class);
                                    if (!TextUtils.isEmpty(response.getErrorDescription())) {
                                        msg = response.getErrorDescription();
                                    }
                                    logExp.setRemarks(msg);
                                    logExp.setActivityType("Exception");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (!TextUtils.isEmpty(commonResponse.message())) {
                                    msg = commonResponse.message();
                                }

                            }
                            logExp.save();
                            setupChannels("Error", msg);
                            AppPreference.setStringPreferences("Enter_" + device.getDeviceId(), "");

                            AppPreference.setStringPreferences("Exit_" + device.getDeviceId(), "");

                        }
                        break;
                    // Any other HTTP code is logged with the code attached, e.g. message "Service
                    // Unavailable" and code 503 give "Service Unavailable : response code-503".
                    default:
                        msg = getString(R.string.something_went_wrong);
                        if (!TextUtils.isEmpty(commonResponse.message())) {
                            msg = commonResponse.message();
                        }
                        logExp.setRemarks(msg + " : response code-" + commonResponse.code());
                        logExp.setActivityType("Exception");
                        logExp.save();
                        setupChannels("Error", msg);

                        break;
                }
            }

            @Override
            public void onFailed(Throwable t) {
                String msg = null;
                try {
                    AppPreference.setStringPreferences("Enter_" + device.getDeviceId(), "");

                    AppPreference.setStringPreferences("Exit_" + device.getDeviceId(), "");
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();

                    StackTraceElement s = t.getStackTrace()[0];
                    LogUtil.displayErrorLog("ex msg", t.getLocalizedMessage());
                    LogUtil.displayErrorLog("ex class", t.getClass().getName());
                    LogUtil.displayErrorLog("kkkk", s.getClassName() + "/" + s.getMethodName() + ":" + s.getLineNumber());
                    TimeElapsed timeElapsed = new TimeElapsed();
                    timeElapsed.setStarttime(startTime);
                    timeElapsed.setEndtime(CommonUtils.getLogTIme());
                    logExp.setActivityType("Exception");
                    String logTIme = CommonUtils.getLogTIme();
                    logExp.setLogTimeStamp(logTIme);
                    logExp.setTimeElapsed(new Gson().toJson(timeElapsed));
                    logExp.setDeviceId(AppPreference.getStringPreferences("deviceId"));

                    logExp.setRemarks(t.getClass().getName() + " : exception msg-" + t.getLocalizedMessage());
                    // A fixed message is shown whatever the throwable was; its class and text go
                    // only into the log remarks.
                    msg = "Auto open failed due to poor data connection";
                    setupChannels("Error", msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Saved outside the try so the record is written even when building its fields
                // failed part way.
                logExp.save();
            }
        });
    }

    /**
     * Posts a high-priority notification with the given title and message, then plays the default
     * notification sound separately. The channel id "Android" is shared with the builder below and
     * must match it.
     */
    private void setupChannels(String title, String message) {
        NotificationManager notificationManager = null;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        CharSequence channelName = "NexxHome";
        String channelDescription = message;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel adminChannel;
            adminChannel = new NotificationChannel("Android", channelName, NotificationManager.IMPORTANCE_HIGH);
            adminChannel.setDescription(channelDescription);
            adminChannel.enableLights(true);
            adminChannel.setLightColor(Color.RED);
            adminChannel.enableVibration(true);
            // Any existing channel whose id matches "Android" ignoring case is deleted before the
            // channel is created again, with the current message as its description.
            for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
                if (channel.getId().equalsIgnoreCase("Android")) {
                    notificationManager.deleteNotificationChannel(channel.getId());
                }
            }

            notificationManager.createNotificationChannel(adminChannel);
        }
        // Every message shown is also appended to the preference log.
        AppPreference.appendLog("Geofence Notification :" + message);
        // Wraps an empty Intent; FLAG_IMMUTABLE is required for PendingIntents on recent Android
        // versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // setDefaults assigns rather than combines, so the final DEFAULT_LIGHTS call replaces the
        // earlier -1 (DEFAULT_ALL).
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Android")
                .setDefaults(-1)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Notification"))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setDefaults(Notification.DEFAULT_LIGHTS);
        Notification notification = builder.build();
        // The stored counter is read, increased and written back before posting, so each
        // notification gets a new id and does not replace earlier ones; e.g. a stored 7 posts id 8
        // and stores 8.
        int notificationToken = AppPreference.getIntPreferences("notificationId");
        ++notificationToken;
        AppPreference.setIntPreferences("notificationId", notificationToken);
        notificationManager.notify(notificationToken, notification);
        // The sound is played directly as well as set on the notification; if playback fails it is
        // only logged and the notification stays posted.
        try {
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
            AppPreference.appendLog("Geofence Notification: " + e.getMessage());
        }
    }

    /**
     * Turns a geofence action into an arm or disarm request for the device, but only when an
     * AutoOpenSetting with auto open enabled exists for deviceId. A HomeDevice is rebuilt from the
     * saved setting rather than loaded, carrying the saved coordinates as strings. mode is "ARM"
     * or "DISARM" from onHandleIntent.
     */
    void handleGeofenceEvent(String deviceId, Intent intent, String mode) {
        // Intent.getExtras() returns null when the intent has no extras; the resulting exception
        // is caught here so the lookup below still runs.
        try {
            LogTable log = new LogTable();
            log.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            log.setScreenName("DeviceTrackGeoFence");
            log.setActivityName("TrackGeofence");
            log.setActivityType("NormalTrace");
            String logTIme = CommonUtils.getLogTIme();
            log.setLogTimeStamp(logTIme);
            log.setRemarks("Device has max radius: " + intent.getExtras().getString("event") + " " + intent.getStringExtra("id"));
            log.save();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // querySingle returns at most one row, or null when no enabled setting exists, which ends
        // handling with no request sent.
        AutoOpenSetting autoOpenSetting = SQLite.select().from(AutoOpenSetting.class)
                .where(AutoOpenSetting_Table.deviceId.eq(deviceId))
                .and(AutoOpenSetting_Table.isAutoOpenEnable.eq(true)).querySingle();
        if (autoOpenSetting == null) {
            return;
        }

        HomeDevice device = new HomeDevice();
        device.setDeviceId(autoOpenSetting.getDeviceId());
        device.setProductCode(autoOpenSetting.getProductCode());
        device.setDeviceType(autoOpenSetting.getDeviceType());
        AutoOpen autoOpen = new AutoOpen();
        // Appending "" turns the stored double into text, e.g. 12.5 becomes "12.5".
        autoOpen.setLatitude(autoOpenSetting.getLatitude() + "");
        autoOpen.setLongitude(autoOpenSetting.getLongitude() + "");
        device.setDeviceJustDrive(autoOpen);

        // Nothing is added to this list, so the request always carries an empty location list.
        List<Double> locationList = new ArrayList<>();
        // Without a "lat" extra both coordinates stay 0.0; "lng" is read only when "lat" is
        // present.
        double lat = 0.0, lon = 0.0;
        if (intent.hasExtra("lat")) {
            lat = intent.getDoubleExtra("lat", 0.0);
            lon = intent.getDoubleExtra("lng", 0.0);

        }
        // When no recognized activity has been stored, "Walking" is sent.
        String activityRecognition = AppPreference.getStringPreferences("activityRecogition");
        if (TextUtils.isEmpty(activityRecognition)) {
            activityRecognition = "Walking";
        }

        // Coordinates go out as strings, e.g. lat 40.5 becomes "40.5", together with the setting's
        // maximum radius.
        activateDevice(device, autoOpenSetting, autoOpenSetting.getMaxRadius(), "" + lat, "" + lon, activityRecognition, locationList, mode);

    }

    /**
     * Posts the reminder setting to the server, calling itself again with attempt + 1 for some
     * error replies while attempt is at most 2. Starting from 0 this gives at most four requests
     * (attempts 0 to 3). Transport failures in onFailed are not retried. All attempts share one
     * logExp, so each callback overwrites its remarks before saving.
     */
    void postNotificationWithRetry(final com.dranetix.nexxhome.models.Notification notification, final String deviceType, final String startTime,
                                   final LogTable logExp, int attempt) {

        final String deviceId = notification.getDeviceId();
        DeviceApiClient.postNotification(notification, deviceType, false, new ApiResponse() {
            @Override
            public void onSuccess(Object object) {

                Response<CommonResponse> commonResponse = (Response<CommonResponse>) object;
                String msg = null;
                switch (commonResponse.code()) {
                    case 401:
                        // Unauthorized replies are recorded but not retried.
                        logExp.setRemarks(getApplicationContext().getString(R.string.error_unauthorized) + deviceId);
                        break;
                    case 200:
                        if (commonResponse.isSuccessful()) {
                            DialogUtil.dismissSnackbar();
                            CommonResponse response = commonResponse.body();
                            switch (response.getStatus()) {
                                // Status 0 and unknown statuses return early, so logExp is not
                                // saved again for a successful post.
                                case 0://success
                                    return;
                                case 1://failed
                                    logExp.setRemarks("Error code: " + response.getStatusCode() + " Device id " + deviceId
                                            + ", Error message: " + response.getMessage());
                                    msg = getApplicationContext().getString(R.string.something_went_wrong);
                                    if (!TextUtils.isEmpty(response.getMessage())) {
                                        msg = response.getMessage();
                                    }
                                    break;
                                default:
                                    return;
                            }

                        } else {
                            if (attempt <= 2) {
                                postNotificationWithRetry(notification, deviceType, startTime, logExp, attempt + 1);
                            }

                            msg = getApplicationContext().getString(R.string.something_went_wrong);
                            if (commonResponse.errorBody() != null) {
                                try {
                                    CommonResponse response = new Gson().fromJson(commonResponse.errorBody().string(), CommonResponse.class);
                                    if (!TextUtils.isEmpty(response.getErrorDescription())) {
                                        msg = response.getErrorDescription();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (!TextUtils.isEmpty(commonResponse.message())) {
                                    msg = commonResponse.message();
                                }

                            }
                            logExp.setRemarks(msg + " Device id " + deviceId);


                        }
                        break;
                    default:
                        // The retry is started before this reply's remark is set, so both this
                        // callback and the retried call write to the same logExp.
                        if (attempt <= 2) {
                            postNotificationWithRetry(notification, deviceType, startTime, logExp, attempt + 1);
                        }
                        msg = getApplicationContext().getString(R.string.something_went_wrong);
                        if (!TextUtils.isEmpty(commonResponse.message())) {
                            msg = commonResponse.message();
                        }
                        // The device id is appended directly after the message with no separator.
                        logExp.setRemarks(msg + deviceId);


                        break;
                }
                logExp.save();
            }

            @Override
            public void onFailed(Throwable t) {
                String msg = null;

                try {
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();
                    StackTraceElement s = t.getStackTrace()[0];
                    LogUtil.displayErrorLog("ex msg", t.getLocalizedMessage());
                    LogUtil.displayErrorLog("ex class", t.getClass().getName());
                    LogUtil.displayErrorLog("kkkk", s.getClassName() + "/" + s.getMethodName() + ":" + s.getLineNumber());
                    String endTime = CommonUtils.getLogTIme();
                    TimeElapsed timeElapsed = new TimeElapsed();
                    timeElapsed.setStarttime(startTime);
                    timeElapsed.setEndtime(endTime);
                    logExp.setActivityType("Exception");
                    String logTIme = CommonUtils.getLogTIme();
                    logExp.setLogTimeStamp(logTIme);
                    logExp.setTimeElapsed(new Gson().toJson(timeElapsed));
                    logExp.setDeviceId(AppPreference.getStringPreferences("deviceId"));

                    if (t instanceof IOException) {
                        logExp.setRemarks("Request time out." + deviceId);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                logExp.save();
            }
        });
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String deviceId;
        com.dranetix.nexxhome.models.Notification notification = new com.dranetix.nexxhome.models.Notification();
        deviceId = intent.getStringExtra("deviceId");
        int notificationId = intent.getIntExtra("id", 1);
        final String deviceType;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);

        LogTable logExp = new LogTable();
        logExp.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
        logExp.setActivityType("NormalTrace");
        logExp.setScreenName("PushNotification");
        logExp.setRemarks("Notification  Device id " + deviceId);
        // Start and end are taken back to back, so the elapsed time stored in this trace is near
        // zero; the same startTime is later passed on to postNotificationWithRetry.
        String startTime = CommonUtils.getLogTIme();
        try {
            String endTime = CommonUtils.getLogTIme();
            TimeElapsed timeElapsed = new TimeElapsed();
            timeElapsed.setStarttime(startTime);
            timeElapsed.setEndtime(endTime);
            logExp.setTimeElapsed(new Gson().toJson(timeElapsed));
            String logTIme = CommonUtils.getLogTIme();
            logExp.setLogTimeStamp(logTIme);
            logExp.setDeviceId(AppPreference.getStringPreferences("deviceId"));
            logExp.save();

        } catch (Exception e) {
            LogUtil.displayException("Login", e);
        }

        // Codes "0" to "3" set the reminder model: "0" turns left-open notifications off with
        // level 0, and "1" to "3" turn them on with the level equal to the code. "4" and "5" send
        // arm and disarm requests, "6" only marks an alarm device, and any other action counts as
        // garage with no model fields set.
        switch (intent.getAction()) {
            case "0":
                notification.setLeftOpenNotification(false);
                notification.setTemporaryDisableNotifications(0);
                notification.setDeviceId(deviceId);
                deviceType = "NexxGarage";
                break;
            case "1":
                notification.setLeftOpenNotification(true);
                notification.setTemporaryDisableNotifications(1);
                notification.setDeviceId(deviceId);
                deviceType = "NexxGarage";
                break;
            case "2":
                notification.setLeftOpenNotification(true);
                notification.setTemporaryDisableNotifications(2);
                notification.setDeviceId(deviceId);
                deviceType = "NexxGarage";
                break;
            case "3":
                notification.setLeftOpenNotification(true);
                notification.setTemporaryDisableNotifications(3);
                notification.setDeviceId(deviceId);
                deviceType = "NexxGarage";
                break;
            case "4":
                handleGeofenceEvent(deviceId, intent, "ARM");
                deviceType = "NexxAlarm";
                break;
            case "5":
                handleGeofenceEvent(deviceId, intent, "DISARM");
                deviceType = "NexxAlarm";
                break;
            case "6":
                deviceType = "NexxAlarm";
                break;
            default:
                deviceType = "NexxGarage";
                break;
        }
        // Only garage actions reach the server here; the alarm actions were already handled by
        // handleGeofenceEvent.
        if (deviceType.equalsIgnoreCase("NexxGarage")) {
            postNotificationWithRetry(notification, deviceType, startTime, logExp, 0);
        }


    }
}
