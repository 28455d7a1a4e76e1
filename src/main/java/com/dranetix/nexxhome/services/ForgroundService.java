/*
 * Keeps the app running as a foreground service that watches geofences around saved devices and
 * triggers automatic device actions when the user enters or leaves one. onCreate posts the
 * persistent notification and starts location updates. It also registers local receivers for
 * geofence and activity broadcasts and a system receiver for location provider changes, and it
 * requests activity-transition updates when permission allows. onStartCommand adds a geofence for
 * each stored setting with auto open or auto close enabled, and geofenceReceiver passes new enter
 * and exit events to handleGeofenceEvent, which re-arms the fence for the opposite transition and
 * then calls activateDevice to reach the device over Bluetooth or through the server. listOfIds,
 * listOfExitIds, shouldRetry and the stop timer are state shared across these calls, and most
 * steps record a LogTable row.
 */
package com.dranetix.nexxhome.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.dranetix.nexxhome.BKLocationManager;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.NotificationIntentService;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.activities.SplashActivity;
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
import com.dranetix.nexxhome.models.GetDeviceStatus;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.BLEManager;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.Constant;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.OnBLEListener;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ForgroundService extends Service implements BKLocationManager.LocationMangerCallBack {

    private static final String TAG = ForgroundService.class.getSimpleName();
    /**
     * Created in onCreate before runAsForeground uses it. Every geofence add and remove,
     * last-location lookup, current-location read and stop of location updates in this class goes
     * through this one instance.
     */
    private BKLocationManager locationManager;
    /**
     * Keeps its default of 0 until handleUserActivity records a type with confidence above 70.
     * isLocationTracking reads it, and its number is appended to the display name of the alarm
     * notification channel.
     */
    private int activityType;
    /**
     * Fetched in onCreate and used by the parameterless setupChannels. The alarm status callback
     * in handleGeofenceEvent reassigns it from the receiver's context before posting.
     */
    private NotificationManager notificationManager;
    /**
     * Rebuilt by every setupChannels(title, messageBody) call from the current time in
     * milliseconds, so each call posts on a channel that did not exist a moment before.
     */
    private String channelId = "";
    /**
     * Device ids whose Enter event has been handled and not yet followed by an Exit.
     * geofenceReceiver treats a further Enter for one of these ids as a repeat instead of handling
     * it again.
     */
    private ArrayList<String> listOfIds = new ArrayList<>();
    /**
     * Device ids whose Exit event has been handled. It mirrors listOfIds for Exit events, and a
     * handled Enter removes the id again.
     */
    private ArrayList<String> listOfExitIds = new ArrayList<>();
    private ArrayList<String> listGeofence = new ArrayList<>();
    /**
     * One flag shared by every activateDevice call, whatever the device. It becomes true just
     * before the single server retry and false after an HTTP 200 or after the retry also fails.
     */
    private boolean shouldRetry = false;
    /**
     * The same binder is handed to every client that binds, and getServerInstance returns this
     * running service.
     */
    private IBinder mBinder = new LocalBinder();
    /**
     * Holds the same text as the action that geofenceReceiver is registered for in onCreate and
     * onStartCommand.
     */
    private final String IDENTIFIER = "com.dranetix.nexxhome.services.ForgroundService";

    /**
     * Binding does not start anything. It only exposes the LocalBinder, so the service keeps
     * running through its start command and startForeground.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Targets DetectedActivitiesIntentService and is built in onCreate with request code 1.
     * Removing transition updates must pass this same object, because removal matches the
     * registration made with it.
     */
    private PendingIntent mPendingIntent;
    /**
     * Stays null on Android 10 and later when the activity recognition permission is not granted,
     * because onCreate returns before creating it. removeActivityUpdatesButtonHandler checks for
     * that case.
     */
    private ActivityRecognitionClient mActivityRecognitionClient;

    /**
     * Builds a low-importance channel with red lights and vibration but does not register it. The
     * alarm branch raises the importance, sets the sound and registers it. The NewApi suppression
     * means the caller must already have checked for Android 8 or later, as the alarm branch does.
     */
    private @SuppressLint("NewApi")
    NotificationChannel getNotificationChannel(String actionId, String actionName) {
        NotificationChannel channel = new NotificationChannel(actionId, actionName, NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("");
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);
        return channel;
    }

    /**
     * Saves the activity label sent as the "type" extra of a local "activity_intent" broadcast in
     * the activityRecogition preference. Geofence handling later reads that preference as the
     * motion label for test notifications and for activateDevice.
     */
    BroadcastReceiver activityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself first and registers again on the same filter at the
            // end. A normal delivery therefore leaves exactly one registration behind.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(activityReceiver);
            // Only the "activity_intent" action is stored and logged. Any other action goes
            // straight to re-registration.
            if (intent.getAction() != null && intent.getAction().equals("activity_intent")) {
                String type = intent.getStringExtra("type");
                AppPreference.setStringPreferences("activityRecogition", type);
                LogTable logTable = new LogTable();
                logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                logTable.setScreenName("DeviceTrackGeoFence");
                logTable.setActivityName("TrackGeofence");
                logTable.setActivityType("NormalTrace");
                logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                logTable.setRemarks("activity " + type + " saved");
                logTable.save();
                appendLog("Activity " + type + " confidence ");
            }
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(activityReceiver, new IntentFilter("activity_intent"));

        }
    };

    public void appendLog(String text) {
    }

    /**
     * Maps a DetectedActivity constant to a readable label for the log and keeps the type only
     * when confidence is above 70. For example, STILL with confidence 85 updates activityType,
     * while the same type with confidence 70 is only logged.
     */
    private void handleUserActivity(int type, int confidence) {
        String label = "Stil";
        switch (type) {
            case DetectedActivity.IN_VEHICLE: {
                label = "vehicle";
                break;
            }
            case DetectedActivity.ON_BICYCLE: {
                label = "bicycle";
                break;
            }
            case DetectedActivity.ON_FOOT: {
                label = "foot";
                break;
            }
            case DetectedActivity.RUNNING: {
                label = "running";
                break;
            }
            case DetectedActivity.STILL: {
                label = "still";
                break;
            }
            case DetectedActivity.TILTING: {
                label = "tilting";
                break;
            }
            case DetectedActivity.WALKING: {
                label = "walking";
                break;
            }
            case DetectedActivity.UNKNOWN: {
                label = "unknown";
                break;
            }
        }
        Log.e(TAG, "User activity: " + label + ", Confidence: " + confidence);
        // The threshold is strict, so confidence 70 is ignored and 71 is accepted.
        if (confidence > 70) {
            activityType = type;
            appendLog("Activity " + label + " confidence " + confidence);
        }

    }


    /**
     * Receives geofence transitions that other code posts locally with "id" and "event" extras.
     * Only first-time Enter or Exit events reach handleGeofenceEvent.
     */
    BroadcastReceiver geofenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract the data included in the Intent

            locationManager.getLastLocation();
            final String id = intent.getStringExtra("id");
            // requireNonNull throws if the intent carries no extras bundle at all. A bundle
            // without "event" gives null, which goes to the repeat branch below.
            String event = Objects.requireNonNull(intent.getExtras()).getString("event");
            // An Enter for an id already in listOfIds, an Exit for an id already in listOfExitIds,
            // or any other event text counts as a repeat. For example, once Enter for device A has
            // been handled, a second Enter for A removes A from both lists, so the third Enter for
            // A is handled again.
            if (event != null && ((event.equalsIgnoreCase("Enter") && !listOfIds.contains(id))
                    || (event.equalsIgnoreCase("Exit") && !listOfExitIds.contains(id)))) {
                handleGeofenceEvent(context, id, event);
            } else {
                listOfIds.remove(id);
                listOfExitIds.remove(id);

            }
        }
    };
    /**
     * Writes one log row with the GPS and network provider states whenever the system reports a
     * location provider change.
     */
    private BroadcastReceiver gpsSwitchStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter built in onCreate also admits "android.intent.action.PROVIDER_CHANGED",
            // but only the PROVIDERS_CHANGED action is logged here.
            if ("android.location.PROVIDERS_CHANGED".equals(intent.getAction())) {
                boolean isGpsEnabled = false;
                boolean isNetworkEnabled = false;
                LocationManager locationManager = (LocationManager)
                        context.getSystemService(LOCATION_SERVICE);
                // If the system location service is unavailable, both flags stay false and the log
                // row still records them.
                if (locationManager != null) {
                    isGpsEnabled = locationManager
                            .isProviderEnabled(LocationManager.GPS_PROVIDER);
                    isNetworkEnabled = locationManager
                            .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                }
                LogTable logTable = new LogTable();
                logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                logTable.setScreenName("DeviceTrackGeoFence");
                logTable.setActivityName("TrackGeofence");
                logTable.setActivityType("NormalTrace");
                logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                logTable.setRemarks("gps is enable = " + isGpsEnabled + " NetworkEnabled = " + isNetworkEnabled);
                logTable.save();
            }
        }
    };

    /**
     * Counts storage as writable only when it is fully mounted.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Unlike isExternalStorageWritable, this also accepts a read-only mount.
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Posts a high-priority notification with the given title and body and then plays the default
     * notification sound directly. The test-mode enter and exit notices and every error report
     * from activateDevice use it.
     */
    private void setupChannels(String title, String messageBody) {
        // Because the id comes from the current time in milliseconds, each call creates a new
        // channel. The loop below deletes a channel only if one with this exact id already exists.
        channelId = "Android" + System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel description is set to the message body, so the text of each notification
            // also appears in that channel's settings.
            @SuppressLint("WrongConstant") NotificationChannel notificationChannel = new NotificationChannel(channelId, "NexxHome", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(messageBody);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
                if (channel.getId().equalsIgnoreCase(channelId))
                    notificationManager.deleteNotificationChannel(channel.getId());
            }
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Records the message in the preference-backed log before the notification is built, so
        // the record exists even if posting fails.
        AppPreference.appendLog("Geofence Notification :" + messageBody);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Notification"))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .build();
        // Notification ids come from a stored counter that goes up by one per call, so new
        // notifications do not replace earlier ones. For example, a stored 7 posts with id 8 and
        // stores 8.
        int previousId = AppPreference.getIntPreferences("notificationId");
        previousId = previousId + 1;
        AppPreference.setIntPreferences("notificationId", previousId);
        if (notificationManager != null)
            notificationManager.notify(previousId, notification);
        // Plays the default notification sound through a Ringtone as well as through the
        // notification itself. Any failure here is only printed and logged, and the notification
        // stays posted.
        try {
            Uri notification1 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification1);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
            AppPreference.appendLog("Geofence Notification: " + e.getMessage());
        }
    }

    /**
     * The order of steps matters. locationManager must exist before runAsForeground starts
     * location updates, and mPendingIntent must exist before requestActivityUpdatesButtonHandler
     * registers it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        locationManager = new BKLocationManager(this);
        locationManager.setmLocationCallback(this);

        // This explicit service intent is wrapped in mPendingIntent, so activity transition
        // results are delivered to DetectedActivitiesIntentService and not to this class.
        mIntentService = new Intent(this, DetectedActivitiesIntentService.class);
        mPendingIntent = PendingIntent.getService(this, 1, mIntentService, PendingIntent.FLAG_UPDATE_CURRENT);
        // Promotes the service to the foreground with its persistent notification and starts
        // location updates.
        runAsForeground();
        // The geofence action string is the same as IDENTIFIER. Local broadcasts reach only
        // receivers registered in this app process.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(geofenceReceiver, new IntentFilter("com.dranetix.nexxhome.services.ForgroundService"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(activityReceiver, new IntentFilter("activity_intent"));
        LogTable logTable = new LogTable();
        logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
        logTable.setScreenName("DeviceTrackGeoFence");
        logTable.setActivityName("TrackGeofence");
        logTable.setActivityType("NormalTrace");
        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
        logTable.setRemarks("Foreground service started");
        logTable.save();
        IntentFilter intentFilter = new IntentFilter("android.location.PROVIDERS_CHANGED");
        intentFilter.addAction("android.intent.action.PROVIDER_CHANGED");
        // Registered on the application context, so onDestroy must unregister it from that same
        // context.
        getApplicationContext().registerReceiver(gpsSwitchStateReceiver, intentFilter);
        // On Android 10 and later without the ACTIVITY_RECOGNITION permission, the method returns
        // here, leaving the client null and skipping activity updates. Earlier versions need no
        // runtime check and always create the client.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(NexxHomeApplication.get_instance(), "android.permission.ACTIVITY_RECOGNITION") != PackageManager.PERMISSION_GRANTED)
                return;
            mActivityRecognitionClient = new ActivityRecognitionClient(this);
        } else
            mActivityRecognitionClient = new ActivityRecognitionClient(this);
        // Reached only after the client has been created, so the request below never runs on a
        // null client.
        requestActivityUpdatesButtonHandler();

    }

    /**
     * Reverses the registrations made in onCreate and onStartCommand, logs the stop, and withdraws
     * activity transition updates.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getApplicationContext().unregisterReceiver(gpsSwitchStateReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(geofenceReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(activityReceiver);
        LogTable logTable = new LogTable();
        logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
        logTable.setScreenName("DeviceTrackGeoFence");
        logTable.setActivityName("TrackGeofence");
        logTable.setActivityType("NormalTrace");
        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
        logTable.setRemarks("Foreground service destroy");
        logTable.save();
        // Does nothing when onCreate returned early without creating the activity recognition
        // client.
        removeActivityUpdatesButtonHandler();
    }


    /**
     * An explicit intent for DetectedActivitiesIntentService, built in onCreate and wrapped by
     * mPendingIntent.
     */
    private Intent mIntentService;


    /**
     * Can run many times, including every time activateDevice calls startService on this class.
     * Each run adds the fences again and resets the two local receivers.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Fences are added only after the last-location lookup reports success. When the lookup
        // fails, no fence is added on this run.
        locationManager.getLastLocation(new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                // The query already limits rows to those with auto open or auto close enabled, so
                // the check inside the loop passes for every row returned.
                List<AutoOpenSetting> list = SQLite.select().from(AutoOpenSetting.class).where(AutoOpenSetting_Table.isAutoOpenEnable.eq(true)).or(AutoOpenSetting_Table.isAutoCloseEnable.eq(true)).queryList();
                for (AutoOpenSetting autoOpenSetting : list) {
                    if (autoOpenSetting.isAutoOpenEnable() || autoOpenSetting.isAutoCloseEnable()) {
                        // The radius is raised only on the loaded object and is not saved. For
                        // example, a stored radius of 50 registers a fence of 100, while the
                        // stored row keeps 50.
                        if (autoOpenSetting.getRadius() < 100) {
                            autoOpenSetting.setRadius(100);
                        }
                        locationManager.addGeoFence(autoOpenSetting.getDeviceId(), autoOpenSetting.getLatitude(), autoOpenSetting.getLongitude(), autoOpenSetting.getRadius());
                    }
                }
            }
        });
        // Unregistering before registering stops repeated start commands from stacking duplicate
        // registrations, which would otherwise deliver each broadcast several times.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(geofenceReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(activityReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(geofenceReceiver, new IntentFilter("com.dranetix.nexxhome.services.ForgroundService"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(activityReceiver, new IntentFilter("activity_intent"));
        //If we get killed, after returning from here, restart
        return START_STICKY;
    }

    @Override
    public void onLocationFailed(String error) {

    }

    @Override
    public void onLocationUpdate(Location location) {
        appendLog("lat " + location.getLatitude() + " lng" + location.getLongitude() + "devices " + listOfIds.size());
    }

    /**
     * The single pending timer that stops location updates after a geofence event. It is null when
     * no stop is pending.
     */
    private Timer time;

    /**
     * Synchronized on the service, so events are handled one at a time against listOfIds and
     * listOfExitIds. It loads the setting for the id and handles Exit and Enter differently. The
     * trace row and the stop timer at the end run whatever branch was taken.
     */
    synchronized void handleGeofenceEvent(final Context context, final String id, final String event) {
        // querySingle yields null when no stored setting has this device id.
        final AutoOpenSetting autoOpenSetting = SQLite.select().from(AutoOpenSetting.class).where(AutoOpenSetting_Table.deviceId.eq(id)).querySingle();
        if (autoOpenSetting == null) {
            // The device no longer has a setting, so its fence is removed and nothing is
            // activated.
            locationManager.removeGeoFenceById(id);
        } else {
            // Settings with both auto open and auto close turned off are skipped, and their fence
            // is left in place.
            if (autoOpenSetting.isAutoOpenEnable() || autoOpenSetting.isAutoCloseEnable()) {
                if (event != null) {
                    if (event.equalsIgnoreCase("Exit")) {
                        // The exit is marked before any device work, so a repeated Exit is dropped
                        // by geofenceReceiver. Removing the id from listOfIds lets the next Enter
                        // through.
                        listOfExitIds.add(id);
                        // Read once here, the network type decides below whether an alarm device's
                        // status is checked.
                        String networkType = CommonUtils.networkType(NexxHomeApplication.get_instance().getApplicationContext());
                        listOfIds.remove(id);
                        // In test mode every handled exit posts a visible notice that includes the
                        // device type and the stored motion label.
                        if (AppPreference.getBooleanPreferences("isTestMode")) {
                            setupChannels("You exit Region " + autoOpenSetting.getDeviceType() + " motion " + AppPreference.getStringPreferences("activityRecogition"), "Exit");
                        }
                        // Fences for non-alarm devices are re-armed to watch for the next entry.
                        // Alarm fences are not re-armed on this path.
                        if (autoOpenSetting != null && autoOpenSetting.getDeviceType() != null && !autoOpenSetting.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                            TraceUtil.saveNormalLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Geofence next event enter " + autoOpenSetting.getDeviceType());
                            locationManager.addGeoFence(id, autoOpenSetting.getLatitude(), autoOpenSetting.getLongitude(), autoOpenSetting.getRadius(), "enter");
                        }
                        // Only plug devices are switched on exit. Alarm devices may get a status
                        // check, and every other type only gets a trace row.
                        if (autoOpenSetting.getDeviceType() != null && autoOpenSetting.getDeviceType().equalsIgnoreCase("NexxPlug")) {
                            try {
                                LogTable logTable = new LogTable();
                                logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                                logTable.setScreenName("DeviceTrackGeoFence");
                                logTable.setActivityName("TrackGeofence");
                                logTable.setActivityType("NormalTrace");
                                logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                                logTable.setRemarks("Device has max radius: " + autoOpenSetting.getMaxRadius() + " " + event + " " + id);
                                logTable.save();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            HomeDevice device = new HomeDevice();
                            device.setDeviceId(autoOpenSetting.getDeviceId());
                            device.setProductCode(autoOpenSetting.getProductCode());
                            device.setDeviceType(autoOpenSetting.getDeviceType());
                            AutoOpen autoOpen = new AutoOpen();
                            autoOpen.setLatitude(autoOpenSetting.getLatitude() + "");
                            autoOpen.setLongitude(autoOpenSetting.getLongitude() + "");
                            device.setDeviceJustDrive(autoOpen);
                            // Latitude and longitude stay 0 when no current location is known, and
                            // are sent that way.
                            double lat = 0;
                            double lng = 0;
                            if (locationManager.getmCurrentLocation() != null) {
                                lat = locationManager.getmCurrentLocation().getLatitude();
                                lng = locationManager.getmCurrentLocation().getLongitude();

                            }
                            // An empty motion preference is replaced with "Walking" before it is
                            // sent.
                            String activeRecongition = AppPreference.getStringPreferences("activityRecogition");
                            if (TextUtils.isEmpty(activeRecongition))
                                activeRecongition = "Walking";
                            // For plugs on exit, the setting's max radius is passed as the
                            // distance and no measured distance is computed.
                            activateDevice(device, autoOpenSetting, autoOpenSetting.getMaxRadius(), lat + "", lng + "", activeRecongition, new ArrayList<>(), "onExit");
                        } else {
                            // Alarm devices are checked only when the network type is not WiFi. On
                            // WiFi, and for types other than plugs and alarms, the event is only
                            // traced with its network type and device type.
                            if (!networkType.equalsIgnoreCase("WiFi") && autoOpenSetting.getDeviceType() != null && autoOpenSetting.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("DeviceId", autoOpenSetting.getDeviceId());
                                } catch (JSONException e) {
                                    LogUtil.displayException("getDeviceStatus", e);
                                }
                                LogTable logTable = new LogTable();
                                logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                                logTable.setActivityName("TrackGeofence");
                                logTable.setActivityType("NormalTrace");
                                if (!TextUtils.isEmpty("NexxAlarm")) {
                                    logTable.setRemarks("Device Status for: " + "NexxAlarm");
                                }
                                TimeElapsed timeElapsed = new TimeElapsed();
                                logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                                logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                                logTable.setExceptionDetail(jsonObject.toString());
                                logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                                logTable.save();
                                // Asks the server for the alarm's current status. The answer
                                // decides whether to warn the user that they left with the alarm
                                // unarmed.
                                DeviceApiClient.getDeviceStatus(jsonObject, autoOpenSetting.getDeviceType(), new ApiResponse<Response<GetDeviceStatus>>() {
                                    @Override
                                    public void onFailed(Throwable ex) {
                                        LogTable logTable = new LogTable();
                                        logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                                        logTable.setActivityName("TrackGeofence");
                                        logTable.setActivityType("Exception");
                                        if (!TextUtils.isEmpty("NexxAlarm")) {
                                            logTable.setRemarks("Device Status for: " + "NexxAlarm");
                                        }
                                        TimeElapsed timeElapsed = new TimeElapsed();
                                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                                        logTable.setExceptionDetail(ex.getLocalizedMessage());
                                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                                        logTable.save();
                                    }

                                    @Override
                                    public void onSuccess(Response<GetDeviceStatus> response) {
                                        try {
                                            LogTable logTable = new LogTable();
                                            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                                            logTable.setActivityName("TrackGeofence");
                                            logTable.setActivityType("NormalTrace");
                                            if (!TextUtils.isEmpty("NexxAlarm")) {
                                                logTable.setRemarks("Device Status for: " + "NexxAlarm");
                                            }
                                            TimeElapsed timeElapsed = new TimeElapsed();
                                            logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                                            logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                                            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                                            logTable.save();
                                        } catch (Exception e) {
                                            LogUtil.displayException("Login", e);
                                        }
                                        // Only HTTP 200 is inspected further. Any other code is
                                        // logged with a fixed cloud-error message.
                                        if (response.code() == 200) {
                                            if (!response.isSuccessful()) {
                                                return;
                                            }
                                            GetDeviceStatus deviceCommandResponse = response.body();
                                            // The warning is posted only when the response status
                                            // is 0 and the device status is 6. Any other
                                            // combination only leads to the log row below.
                                            if (deviceCommandResponse != null && deviceCommandResponse.getStatus() == 0 && deviceCommandResponse.getResult().getDeviceStatus() == 6) {
                                                notificationManager = (NotificationManager)
                                                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                                                // Tapping the notification body opens
                                                // SplashActivity.
                                                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                                                        new Intent(context, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                                                RemoteViews expandedView = new RemoteViews(context.getPackageName(),
                                                        R.layout.exapnd_view_alarm);
                                                // The location goes into the snooze and cancel
                                                // intents, and is 0,0 when none is known.
                                                Location location = locationManager.getmCurrentLocation();
                                                double lat = 0;
                                                double lng = 0;
                                                if (location != null) {
                                                    lat = locationManager.getmCurrentLocation().getLatitude();
                                                    lng = locationManager.getmCurrentLocation().getLongitude();
                                                }
                                                expandedView.setTextViewText(R.id.content_title, "Nexx");
                                                expandedView.setTextViewText(R.id.content_text, "You left the premises with the alarm unarmed.");
                                                // The two buttons send intents to
                                                // NotificationIntentService with the actions "4" and
                                                // "6", each carrying the device id and location.
                                                // Because their actions differ, the two
                                                // PendingIntents stay separate even though both use
                                                // request code 0.
                                                Intent snoozen = new Intent(context, NotificationIntentService.class);
                                                snoozen.setAction("4");
                                                snoozen.putExtra("deviceId", autoOpenSetting.getDeviceId());
                                                snoozen.putExtra("lat", lat);
                                                snoozen.putExtra("lng", lng);

                                                expandedView.setOnClickPendingIntent(R.id.btnSnoozOneHrs, PendingIntent.getService(context, 0, snoozen, PendingIntent.FLAG_UPDATE_CURRENT));
                                                Intent cancel = new Intent(context, NotificationIntentService.class);
                                                cancel.setAction("6");
                                                cancel.putExtra("deviceId", autoOpenSetting.getDeviceId());
                                                cancel.putExtra("lat", lat);
                                                cancel.putExtra("lng", lng);
                                                expandedView.setOnClickPendingIntent(R.id.btnCancel, PendingIntent.getService(context, 0, cancel, PendingIntent.FLAG_UPDATE_CURRENT));

                                                // Posts on the alarm channel with a custom expanded
                                                // layout and the bundled alarm sound, which applies
                                                // directly before Android 8.
                                                NotificationCompat.Builder mBuilder = new
                                                        NotificationCompat.Builder(context, "NexxAlarmExit")
                                                        .setSmallIcon(R.drawable.logo_notification)
                                                        .setContentTitle("Nexx")
                                                        .setContentText("You left the premises with the alarm unarmed.")
                                                        .setCustomBigContentView(expandedView)
                                                        .setAutoCancel(true)
                                                        .setContentIntent(pendingIntent)
                                                        .setSound(Uri.parse("android.resource://"
                                                                + ForgroundService.this.getPackageName() + "/" + R.raw.alarm_sound));
                                                // On Android 8 and later the sound has to be set on
                                                // the channel. Once a channel with this id exists,
                                                // later calls cannot raise its importance or change
                                                // its sound.
                                                if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    NotificationChannel notificationChannel;
                                                    notificationChannel =
                                                            getNotificationChannel("NexxAlarm", "Nexx" + activityType);
                                                    // Uses the "NexxAlarm" channel created below.
                                                    mBuilder.setChannelId("NexxAlarm");
                                                    notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                                                    mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                                                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                                            .build();
                                                    notificationChannel.setSound(Uri.parse("android.resource://"
                                                            + ForgroundService.this.getPackageName() + "/" + R.raw.alarm_sound), audioAttributes);
                                                    notificationManager.createNotificationChannel(notificationChannel);
                                                }
                                                Notification notification = mBuilder.build();

                                                // Uses the fixed id 1, so a new unarmed-alarm
                                                // warning replaces an older one that is still
                                                // showing.
                                                notificationManager.notify(1, notification);

                                            }
                                            LogTable logTable = new LogTable();
                                            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                                            logTable.setActivityName("TrackGeofence");
                                            logTable.setActivityType("Exception");
                                            if (!TextUtils.isEmpty("NexxAlarm")) {
                                                logTable.setRemarks("Device Status for: " + "NexxAlarm");
                                            }
                                            TimeElapsed timeElapsed = new TimeElapsed();
                                            logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                                            logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                                            logTable.setExceptionDetail(deviceCommandResponse.getMessage());
                                            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                                            logTable.save();
                                        } else {
                                            LogTable logTable = new LogTable();
                                            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                                            logTable.setActivityName("TrackGeofence");
                                            logTable.setActivityType("Exception");
                                            if (!TextUtils.isEmpty("NexxAlarm")) {
                                                logTable.setRemarks("Device Status for: " + "NexxAlarm");
                                            }
                                            TimeElapsed timeElapsed = new TimeElapsed();
                                            logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                                            logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                                            logTable.setExceptionDetail("There was cloud error issue. Please try again");
                                            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                                            logTable.save();
                                        }

                                    }
                                });
                            } else {
                                TraceUtil.saveNormalLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "network: " + networkType + " type: " + autoOpenSetting.getDeviceType());
                            }
                        }
                    } else {
                        // Entries are acted on only for non-alarm devices with a known type. An
                        // alarm entry only gets the trace row and the timer below.
                        if (autoOpenSetting.getDeviceType() != null && !autoOpenSetting.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                            // The id is added before any device work, so a repeated Enter during
                            // this call's effects is dropped by geofenceReceiver.
                            listOfIds.add(id);
                            if (AppPreference.getBooleanPreferences("isTestMode")) {
                                setupChannels("You enter Region " + autoOpenSetting.getDeviceType() + " motion " + AppPreference.getStringPreferences("activityRecogition"), "Enter");
                            }
                            listOfExitIds.remove(id);
                            try {
                                LogTable logTable = new LogTable();
                                logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                                logTable.setScreenName("DeviceTrackGeoFence");
                                logTable.setActivityName("TrackGeofence");
                                logTable.setActivityType("NormalTrace");
                                logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                                logTable.setRemarks("Device has max radius: " + event + " " + id + " activationMode: " + autoOpenSetting.getActivationOption());
                                logTable.save();
                                // Re-arms the fence to watch for the next exit. It sits inside the
                                // try, so a failure here is only printed and activation still goes
                                // ahead.
                                locationManager.addGeoFence(id, autoOpenSetting.getLatitude(), autoOpenSetting.getLongitude(), autoOpenSetting.getRadius(), "exit");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            HomeDevice device = new HomeDevice();
                            device.setDeviceId(autoOpenSetting.getDeviceId());
                            device.setProductCode(autoOpenSetting.getProductCode());
                            device.setDeviceType(autoOpenSetting.getDeviceType());
                            AutoOpen autoOpen = new AutoOpen();
                            autoOpen.setLatitude(autoOpenSetting.getLatitude() + "");
                            autoOpen.setLongitude(autoOpenSetting.getLongitude() + "");
                            device.setDeviceJustDrive(autoOpen);
                            double lat = 0;
                            double lng = 0;
                            // The distance defaults to the stored radius and is replaced by the
                            // measured distance from the setting's point when both current
                            // coordinates are non-zero. For example, a current latitude of 0 keeps
                            // the radius.
                            double distance = autoOpenSetting.getRadius();
                            if (locationManager.getmCurrentLocation() != null) {
                                lat = locationManager.getmCurrentLocation().getLatitude();
                                lng = locationManager.getmCurrentLocation().getLongitude();
                                if (lat != 0 && lng != 0) {
                                    distance = CommonUtils.calculateDistance(autoOpenSetting.getLatitude(), autoOpenSetting.getLongitude(), lat, lng, "MT");
                                }

                            }
                            String activeRecongition = AppPreference.getStringPreferences("activityRecogition");
                            if (TextUtils.isEmpty(activeRecongition))
                                activeRecongition = "Walking";
                            // The enter path sends the measured or default distance, whereas the
                            // exit path sends the max radius.
                            activateDevice(device, autoOpenSetting, distance, lat + "", lng + "", activeRecongition, new ArrayList<>(), "onEnter");

                        }

                    }
                }
            }
        }
        // Runs for every event that reaches this method, including unknown devices and skipped
        // settings.
        try {
            LogTable logTable = new LogTable();
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setScreenName("DeviceTrackGeoFence");
            logTable.setActivityName("TrackGeofence");
            logTable.setActivityType("NormalTrace");
            logTable.setLogTimeStamp(CommonUtils.getLogTIme());
            logTable.setRemarks("broadcast received for: " + event + " " + id);
            logTable.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only one stop timer exists at a time, and later events do not extend it. Location
        // updates therefore stop 180000 ms, which is 3 minutes, after the first event of a burst.
        if (time == null) {
            this.time = new Timer();
            time.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread. Clearing the field lets the next geofence
                    // event schedule a fresh timer.
                    locationManager.stopLocationUpdates();
                    time.cancel();
                    time = null;
                    appendLog("Stop Locationupdate");
                    try {
                        LogTable logTable = new LogTable();
                        logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                        logTable.setScreenName("DeviceTrackGeoFence");
                        logTable.setActivityName("TrackGeofence");
                        logTable.setActivityType("NormalTrace");
                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setRemarks("location stopped: ");
                        logTable.save();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 180000);
        }
        appendLog("Brodcast received " + event);
    }

    /**
     * Auto-activates a device after a geofence event. Alarm devices return at once. The BT option,
     * or ENHANCE with a stored radius under 100, goes over Bluetooth. Everything else goes through
     * changeDeviceStatus. The radius read here comes from the row handleGeofenceEvent loaded from
     * the database, not from the objects onStartCommand raised to 100, so a stored 50 still takes
     * the Bluetooth path under ENHANCE. Callers pass the current latitude and longitude, the motion
     * label as activityLabel, and "onEnter" or "onExit" as transition.
     */
    private void activateDevice(HomeDevice device, AutoOpenSetting autoOpenSetting, double distance, String latitude, String longitude, String activityLabel, List<Double> distances, String transition) {
        // Relies on a non-null device type. Both callers in handleGeofenceEvent check the type
        // before calling.
        if (autoOpenSetting.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
            return;
        }
        // options is also read in onFailed, where it decides whether the fallback uses Bluetooth.
        Constant.ActivationOptions options = Constant.ActivationOptions.fromId(autoOpenSetting.getActivationOption());
        TraceUtil.saveNormalLog("DeviceTrackGeoFence", "TrackGeofence", "", "", " " + options.getValue() + " " + autoOpenSetting.getActivationOption());
        if (options == Constant.ActivationOptions.BT || (options == Constant.ActivationOptions.ENHANCE && autoOpenSetting.getRadius() < 100)) {
            activateViaBluetooth(autoOpenSetting);
        } else {
            // Filled in by whichever server callback runs and saved there, so this row records the
            // result of the request.
            LogTable logTable = new LogTable();
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setActivityName("Activate");
            logTable.setActivityType("NormalTrace");
            // Taken before the request is sent, so both callbacks can record the elapsed start and
            // end times.
            final String mStartTime = CommonUtils.getLogTIme();
            String typeStatus = "OPEN";
            // Plugs send the configured enter or exit action, falling back to ON for onEnter and
            // OFF for onExit. Other devices always send OPEN. A plug called with any other
            // transition value also sends OPEN.
            if (device.getDeviceType() != null && device.getDeviceType().equalsIgnoreCase("NexxPlug")) {
                if (transition.equalsIgnoreCase("onEnter")) {
                    typeStatus = TextUtils.isEmpty(autoOpenSetting.getOnEnterActivationType()) ? "ON" : autoOpenSetting.getOnEnterActivationType();
                } else {
                    if (transition.equalsIgnoreCase("onExit")) {
                        typeStatus = TextUtils.isEmpty(autoOpenSetting.getOnExitActivationType()) ? "OFF" : autoOpenSetting.getOnExitActivationType();
                    }
                }

            }
            LogTable logTable1 = new LogTable();
            logTable1.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable1.setScreenName("DeviceTrackGeoFence");
            logTable1.setActivityName("TrackGeofence");
            logTable1.setActivityType("NormalTrace");
            logTable1.setLogTimeStamp(CommonUtils.getLogTIme());
            // The distance is written through Gson, so a plain number such as 100.0 appears in the
            // remark.
            logTable1.setRemarks("data send to server auto open  " + new Gson().toJson(distance));
            logTable1.save();
            // Sends this service a new start command, which runs onStartCommand again, adding the
            // fences and resetting the receivers before the server call.
            startService(new Intent(getBaseContext(), ForgroundService.class));
            // Sends the change through the shared BaseDeviceDetailFragment instance, passing
            // "AUTO", the chosen typeStatus and the empty distance list that callers supply.
            BaseDeviceDetailFragment.getInstance().changeDeviceStatus(device, distance, latitude, longitude, activityLabel, "AUTO", typeStatus, distances, new ApiResponse<Response<CommonResponse>>() {
                @Override
                public void onSuccess(Response<CommonResponse> response) {
                    try {
                        final String mEndTime = CommonUtils.getLogTIme();
                        TimeElapsed mTimeElapsed = new TimeElapsed();
                        mTimeElapsed.setStarttime(mStartTime);
                        mTimeElapsed.setEndtime(mEndTime);
                        logTable.setTimeElapsed(new Gson().toJson(mTimeElapsed));
                        String mLogTime = CommonUtils.getLogTIme();
                        logTable.setLogTimeStamp(mLogTime);
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        logTable.save();
                    } catch (Exception e) {
                        LogUtil.displayException("Login", e);
                    }
                    switch (response.code()) {
                        case 200:
                            // Any HTTP 200 ends a retry cycle, so the next failure for any device
                            // gets a fresh retry.
                            shouldRetry = false;
                            if (response.isSuccessful()) {
                                DialogUtil.dismissSnackbar();

                                CommonResponse body = response.body();
                                if (body == null) {
                                    return;
                                }
                                // Status 0 clears both keys and deletes the device's DeltaLocation
                                // rows. Status 1 clears both keys and posts the server message as
                                // an error. Any other status returns and leaves the keys as they
                                // were.
                                switch (body.getStatus()) {
                                    case 0:
                                        logTable.setRemarks(new Gson().toJson(body, CommonResponse.class));
                                        logTable.save();
                                        try {
                                            AppPreference.setStringPreferences("Enter_" + device.getDeviceId(), "");
                                            AppPreference.setStringPreferences("Exit_" + device.getDeviceId(), "");
                                            SQLite.delete().from(DeltaLocation.class).where(DeltaLocation_Table.deviceId.eq(device.getDeviceId())).execute();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        // Returning skips the Exit_ clear after the switch, which
                                        // is already done above.
                                        return;
                                    case 1:
                                        logTable.setActivityType("Exception");
                                        logTable.setRemarks("Error code: " + body.getStatusCode() + ", Error message: " + body.getMessage() + " motion " + AppPreference.getStringPreferences("activityRecogition"));
                                        String error = getString(R.string.something_went_wrong);
                                        if (!TextUtils.isEmpty(body.getMessage())) {
                                            error = body.getMessage();
                                        }
                                        logTable.save();
                                        AppPreference.setStringPreferences("Enter_" + device.getDeviceId(), "");
                                        AppPreference.setStringPreferences("Exit_" + device.getDeviceId(), "");
                                        setupChannels("Error", error);
                                        return;
                                    default:
                                        return;
                                }
                            } else {
                                String statusMsg = getString(R.string.something_went_wrong);
                                //Error message
                                if (response.errorBody() != null) {
                                    try {
                                        Gson gson = new Gson();
                                        CommonResponse errMsg = gson.fromJson(response.errorBody().string(), CommonResponse.class);
                                        if (!TextUtils.isEmpty(errMsg.getErrorDescription())) {
                                            statusMsg = errMsg.getErrorDescription();
                                        }
                                        logTable.setRemarks(statusMsg);
                                        logTable.setActivityType("Exception");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (!TextUtils.isEmpty(response.message())) {
                                    statusMsg = response.message();
                                }
                                logTable.save();
                                setupChannels("Error", statusMsg);
                                AppPreference.setStringPreferences("Enter_" + device.getDeviceId(), "");
                            }
                            break;
                        // Only the Enter_ key is cleared here. The break then reaches the Exit_
                        // clear after the switch, so a 401 clears both keys without posting a
                        // notification.
                        case 401:
                            String statusMsg = getString(R.string.something_went_wrong);
                            if (!TextUtils.isEmpty(response.message())) {
                                response.message();
                            }
                            logTable.setRemarks(getString(R.string.error_unauthorized));
                            logTable.setActivityType("Exception");
                            logTable.save();
                            AppPreference.setStringPreferences("Enter_" + device.getDeviceId(), "");
                            break;
                        // Any other code posts the response message or a generic error. The return
                        // skips the Exit_ clear, so only that key keeps its value.
                        default:
                            String errorMsg = getString(R.string.something_went_wrong);
                            if (!TextUtils.isEmpty(response.message())) {
                                errorMsg = response.message();
                            }
                            logTable.setRemarks(errorMsg + " : response code-" + response.code());
                            logTable.setActivityType("Exception");
                            logTable.save();
                            setupChannels("Error", errorMsg);
                            return;
                    }
                    // Reached only through the breaks, that is from a non-successful 200 and from
                    // a 401.
                    AppPreference.setStringPreferences("Exit_" + device.getDeviceId(), "");
                }

                @Override
                public void onFailed(Throwable ex) {
                    try {
                        if (!shouldRetry) {
                            String networkType = CommonUtils.networkType(NexxHomeApplication.get_instance().getApplicationContext());
                            if (options == Constant.ActivationOptions.ENHANCE && !networkType.equalsIgnoreCase("WiFi")) {
                                // shouldRetry stays false on this path, so the next failed request
                                // from any device again gets its own retry or fallback.
                                activateViaBluetooth(autoOpenSetting);
                            } else {
                                shouldRetry = true;
                                // The retry builds a new log row and sends this service another
                                // start command before the request goes out again.
                                activateDevice(device, autoOpenSetting, distance, latitude, longitude, activityLabel, distances, transition);
                            }
                        } else {
                            shouldRetry = false;
                            AppPreference.setStringPreferences("Enter_" + device.getDeviceId(), "");
                            AppPreference.setStringPreferences("Exit_" + device.getDeviceId(), "");
                        }
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        StackTraceElement[] stackTraceElements = ex.getStackTrace();
                        StackTraceElement stackTrace = stackTraceElements[0];
                        LogUtil.displayErrorLog("ex msg", ex.getLocalizedMessage());
                        LogUtil.displayErrorLog("ex class", ex.getClass().getName());
                        LogUtil.displayErrorLog("kkkk", stackTrace.getClassName() + "/"
                                + stackTrace.getMethodName() + ":"
                                + stackTrace.getLineNumber());
                        TimeElapsed timeElapsed = new TimeElapsed();
                        final String mEndTime = CommonUtils.getLogTIme();
                        timeElapsed.setStarttime(mStartTime);
                        timeElapsed.setEndtime(mEndTime);
                        logTable.setActivityType("Exception");
                        final String mLogTime = CommonUtils.getLogTIme();
                        logTable.setLogTimeStamp(mLogTime);
                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        logTable.setRemarks(ex.getClass().getName() + " : exception msg-" + ex.getLocalizedMessage());
                        // Posted on every failure, including the first one that only starts a
                        // retry or the Bluetooth fallback.
                        setupChannels("Error", "Auto open failed due to poor data connection");
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                    // Saved outside the try, so the row is kept even when building the details
                    // above throws.
                    logTable.save();

                }
            });
        }
    }

    /**
     * Creates and initialises a new BLEManager on the application context for every call and asks
     * it to activate the device. The result is only traced, and nothing here clears preferences or
     * retries.
     */
    private void activateViaBluetooth(AutoOpenSetting autoOpenSetting) {
        TraceUtil.saveNormalLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Activating via bluetooth " + autoOpenSetting.getActivationOption());
        BLEManager bleManager = new BLEManager();
        bleManager.intializeBLEManager(getApplicationContext(), "");
        TraceUtil.saveNormalLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Initialised bluetooth " + autoOpenSetting.getActivationOption());
        bleManager.activate(autoOpenSetting, new OnBLEListener() {
            @Override
            public void onResponse(boolean isSuccess, BLEManager.BLERequestType requestType, String error) {
                if (isSuccess) {
                    TraceUtil.saveNormalLog("DeviceTrackGeoFence", "TrackGeofence", "", "", requestType + " Auto open BLE success " + error);
                } else {
                    TraceUtil.saveExceptionLog("DeviceTrackGeoFence", "TrackGeofence", "", "", requestType + " Auto open BLE failed ", error);
                }
            }

            @Override
            public void onDataSendResponse(boolean b, String s) {

            }
        });
    }

    private boolean compareDates(String startTime, String endTime) {
        try {
            Calendar now = Calendar.getInstance();
            Date current = parseDate(now.get(Calendar.HOUR) + ":" + now.get(Calendar.MINUTE));
            Date start = parseDate(startTime);
            Date end = parseDate(endTime);
            return !start.before(current) || !end.after(current);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads 24-hour "HH:mm" text. Unparseable input returns the epoch date instead of throwing.
     */
    private Date parseDate(String date) {
        SimpleDateFormat inputParser = new SimpleDateFormat("HH:mm", Locale.US);
        try {
            return inputParser.parse(date);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /**
     * True only when activityType holds the vehicle, bicycle or running type.
     */
    private boolean isLocationTracking() {
        return activityType == DetectedActivity.IN_VEHICLE
                || activityType == DetectedActivity.ON_BICYCLE
                || activityType == DetectedActivity.RUNNING;
    }

    /*
       runAsForeground distinguish between newer devices and older devices and sets up the channel or uses our channel name accordingly
    */
    private void runAsForeground() {
        String CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before startForeground posts a notification on it on Android
            // 8 and later.
            setupChannels();
            CHANNEL_ID = "NexxHome_Running";
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_notification)
                .setContentTitle("Nexx")
                .setContentText("Nexx Running...").setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .build();
        // The id 4001 keeps the persistent notification apart from the alarm warning, which uses
        // id 1.
        startForeground(4001, notification);
        // Location updates start together with the service. The timer in handleGeofenceEvent is
        // what stops them.
        locationManager.startLocationUpdates();
    }

    /**
     * Registers the channel used by the persistent notification. It depends on
     * notificationManager, which onCreate sets before runAsForeground calls this.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setupChannels() {


        NotificationChannel androidChannel = new NotificationChannel("NexxHome_Running",
                "NexxHome Track", NotificationManager.IMPORTANCE_HIGH);
        androidChannel.setDescription("Watching Geofence");
        androidChannel.enableLights(true);
        androidChannel.setLightColor(Color.RED);
        androidChannel.enableVibration(true);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(androidChannel);
        }

    }


    /**
     * Gives clients bound in this process direct access to the running service object.
     */
    public class LocalBinder extends Binder {
        public ForgroundService getServerInstance() {
            return ForgroundService.this;
        }
    }

    /**
     * Withdraws activity transition updates with the same mPendingIntent that was registered, and
     * logs whether removal succeeded.
     */
    public void removeActivityUpdatesButtonHandler() {

        if (mActivityRecognitionClient == null) {
            return;
        }
        Task task = mActivityRecognitionClient.removeActivityTransitionUpdates(
                mPendingIntent);
        task.addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                LogTable logTable = new LogTable();
                logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                logTable.setScreenName("DeviceTrackGeoFence");
                logTable.setActivityName("TrackGeofence");
                logTable.setActivityType("NormalTrace");
                logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                logTable.setRemarks("activitiy registered Logout");
                logTable.save();
            }
        });
        task.addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(@NonNull Exception e) {

                LogTable logTable = new LogTable();
                logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                logTable.setScreenName("DeviceTrackGeoFence");
                logTable.setActivityName("TrackGeofence");
                logTable.setActivityType("NormalTrace");
                logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                logTable.setRemarks("activitiy failed registered " + e.getLocalizedMessage());
                logTable.save();
            }
        });

    }

    /**
     * Registers for activity transition updates using
     * {@link ActivityRecognitionClient#requestActivityTransitionUpdates(ActivityTransitionRequest, PendingIntent)}.
     * Registers success and failure callbacks.
     */
    public void requestActivityUpdatesButtonHandler() {

        // Subscribes to both entering and leaving five activity types: vehicle, walking, running,
        // bicycle and still, which makes ten transitions in all.
        List<ActivityTransition> transitions = new ArrayList<>();
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.RUNNING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.RUNNING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.ON_BICYCLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.ON_BICYCLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());
        ActivityTransitionRequest request = new ActivityTransitionRequest(transitions);

        // Results are delivered through mPendingIntent to DetectedActivitiesIntentService. The
        // client must be non-null here, which onCreate ensures before calling.
        Task<Void> task = mActivityRecognitionClient.requestActivityTransitionUpdates(request, mPendingIntent);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                TraceUtil.saveNormalLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Activity registered");
            }

        });
        task.addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(@NonNull Exception e) {
                TraceUtil.saveExceptionLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Activity registered failed", e.getLocalizedMessage());

            }
        });
    }
}
