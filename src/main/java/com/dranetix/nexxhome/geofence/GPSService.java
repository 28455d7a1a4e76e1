/*
 * Keeps a foreground service that watches one or more saved device locations and sends automatic
 * open commands when the phone comes near one. onCreate connects a Google API client, registers a
 * local broadcast receiver and posts the ongoing notification. Once connected, the service starts
 * activity recognition and adds a geofence built from the AutoOpenSetting passed in the start
 * intent. Each broadcast naming a device id starts high-accuracy location updates for at most
 * three minutes. The first fix is checked against every collected device's stored point and
 * radius, and a device in range gets an AUTO OPEN request through BaseDeviceDetailFragment, with
 * one retry and a user notification on failure.
 */
package com.dranetix.nexxhome.geofence;

import android.Manifest;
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
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.activities.settings.SetLocationRadiusActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.database.AutoOpenSetting;
import com.dranetix.nexxhome.database.AutoOpenSettingJson;
import com.dranetix.nexxhome.database.AutoOpenSetting_Table;
import com.dranetix.nexxhome.database.DeltaLocation;
import com.dranetix.nexxhome.database.DeltaLocation_Table;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.fragments.BaseDeviceDetailFragment;
import com.dranetix.nexxhome.models.AutoOpen;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.services.GeoFencingService;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

/**
 * Implements the Google API client callbacks so that onConnected can start geofencing and activity
 * tracking once the asynchronous connect begun in onCreate completes.
 */
public class GPSService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Intent extra key under which the starter passes a serializable AutoOpenSetting, read in
     * onStartCommand.
     */
    public static final String PARAM_GPS_SERVICE_SETTING = "gpsServiceSetting";
    /**
     * Shared retry flag for activateDevice and deactivateDevice. A failure while it is false sets
     * it and repeats the request once. A failure while it is true only resets it, so each event
     * gets at most one extra attempt.
     */
    boolean retrying;
    String logTag = "GPSService";
    /**
     * Non-null while a three-minute stop window is pending. The receiver creates a timer only when
     * this is null, so later broadcasts inside the window neither extend nor restart it.
     */
    Timer timer;
    /**
     * Created lazily in startLocationUpdate and then reused, so every removeLocationUpdates call
     * targets the same instance that was registered.
     */
    LocationListener locationListener;
    /**
     * Cached by getGeofencePendingIntent, so repeated startGeofencing calls hand the same
     * PendingIntent to the geofencing API.
     */
    private PendingIntent pendingIntent;
    /**
     * Set in onConnected and replaced on every startLocationUpdate. The timer task checks it for
     * null before stopping updates.
     */
    LocationRequest locationRequest;
    private GeofencingRequest geofencingRequest;
    private NotificationManager notificationManager;
    /**
     * Last setting received through onStartCommand, or null before the first start. getGeofence
     * reads its device id and coordinates, and it is serialized into several log remarks.
     */
    private AutoOpenSetting autoOpenSetting = null;
    /**
     * Stays empty until setupChannels assigns a channel on API 26 and later. On older versions the
     * notification builders receive this empty id.
     */
    private String channelId = "";
    double distance = 0;
    GoogleApiClient googleApiClient;
    /**
     * Device ids gathered from activation broadcasts, each at most once. No method here removes
     * ids, so every later location fix is checked against every id received since the service
     * started.
     */
    ArrayList<String> deviceIds = new ArrayList<String>();
    /**
     * Registered in onCreate for the action "com.dranetix.nexxhome.geofence.GPSService" and
     * unregistered in onDestroy. Each broadcast must carry the device id in the "id" extra.
     */
    BroadcastReceiver activationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Records the activation and the current setting before any state changes, so the log
            // shows the broadcast even if later steps fail.
            LogTable logTable = new LogTable();
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setScreenName(logTag);
            logTable.setActivityType("Broadcast start " + intent.getStringExtra("id"));
            logTable.setLogTimeStamp(CommonUtils.getLogTIme());
            logTable.setRemarks(new Gson().toJson(autoOpenSetting, AutoOpenSetting.class));
            logTable.save();
            if (!deviceIds.contains(intent.getStringExtra("id")))
                deviceIds.add(intent.getStringExtra("id"));
            // Arms the stop window only for the first broadcast since the last one closed. For
            // example, broadcasts at 0 s and 90 s both end with updates stopped at 180 s.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's own thread. It stops updates if a request was ever
                        // created, then cancels and clears the timer so the next broadcast arms a
                        // fresh window.
                        if (locationRequest != null) {
                            stopLocationUpdates();
                        }
                        timer.cancel();
                        timer = null;
                    }
                }, 3 * 60 * 1000);
            }
            // Called on every broadcast, so each activation registers the same location listener
            // again with a new LocationRequest.
            startLocationUpdate();
        }
    };

    /**
     * Builds the single geofence that startGeofencing registers. Its radius comes from the static
     * SetLocationRadiusActivity.MAX, not from the setting's own radius. The "defaultRadius"
     * preference overwrites that shared static first when it parses. For example, "150" gives a
     * 150 m circle. A non-numeric value is printed and leaves MAX at whatever it held before.
     */
    @NonNull
    private Geofence getGeofence() {

        if (!TextUtils.isEmpty(AppPreference.getStringPreferences("defaultRadius"))) {
            try {
                SetLocationRadiusActivity.MAX = Integer.parseInt(AppPreference.getStringPreferences("defaultRadius"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The request id is the device id, so transitions delivered to GeoFencingService can be
        // matched back to a device. The fence never expires, reports both enter and exit, and
        // allows up to 10000 ms of delivery delay.
        return new Geofence.Builder().setRequestId(autoOpenSetting.getDeviceId())
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setCircularRegion(autoOpenSetting.getLatitude(), autoOpenSetting.getLongitude(), SetLocationRadiusActivity.MAX)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setNotificationResponsiveness(10000)
                .build();
    }

    /**
     * Asks for activity recognition every 30 s, with results delivered to
     * ActivityRecognizedService. Request code 0 with FLAG_UPDATE_CURRENT means repeated calls
     * reuse one PendingIntent rather than creating more. handleEnterEvent later reads the
     * "activityRecogition" preference.
     */
    private void trackUserActivity() {

        int TRACKING_FREQUENCY = 30000; // 30 seconds - defines how often the activity tracking happens
        Intent activityIntent = new Intent(this, ActivityRecognizedService.class);
        PendingIntent mActivityPendingIntent = PendingIntent.getService(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(googleApiClient,
                TRACKING_FREQUENCY, mActivityPendingIntent);
    }

    /**
     * Called from onConnected and from onStartCommand when the client is already connected.
     * getGeofence runs before the connection check, so autoOpenSetting must already be set, or
     * building the fence fails.
     */
    private void startGeofencing() {

        Log.d(logTag, "Start geofencing monitoring call");
        pendingIntent = getGeofencePendingIntent();
        // no initial trigger when the geofence is added
        geofencingRequest = new GeofencingRequest.Builder()
                .setInitialTrigger(0)
                .addGeofence(getGeofence())
                .build();
        // Does not retry here. If onStartCommand ran before the connection finished, onConnected
        // calls this method again once it does.
        if (!googleApiClient.isConnected()) {
            Log.d(logTag, "Google API client not connected");
        } else {
            try {
                // The result arrives asynchronously. Success and failure only write a LogTable row
                // and a debug log, and nothing is retried on failure. A start for a different
                // device adds a fence keyed by that device id alongside the earlier ones.
                LocationServices.GeofencingApi.addGeofences(googleApiClient, geofencingRequest, pendingIntent).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        if (status.isSuccess()) {

                            try {
                                LogTable logTable = new LogTable();
                                logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                                logTable.setScreenName(logTag);
                                logTable.setActivityType("GPSService startGeofencing");
                                logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                                logTable.setRemarks("GPSService Successfully Geofencing Connected for:- " + new Gson().toJson(autoOpenSetting, AutoOpenSetting.class));
                                logTable.save();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Log.d(logTag, "Successfully Geofencing Connected");

                        } else {

                            try {
                                LogTable logTable1 = new LogTable();
                                logTable1.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                                logTable1.setScreenName(logTag);
                                logTable1.setActivityType("GPSService startGeofencing");
                                logTable1.setLogTimeStamp(CommonUtils.getLogTIme());
                                logTable1.setRemarks("GPSService Failed to add Geofencing error:- " + status.getStatus().getStatusMessage() + " for:- " + new Gson().toJson(autoOpenSetting, AutoOpenSetting.class));
                                logTable1.save();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.d(logTag, "Failed to add Geofencing " + status.getStatus());
                        }
                    }
                });
            } catch (SecurityException securityException) {
                Log.d(logTag, securityException.getMessage());
            }
        }
    }

    /**
     * Delivers geofence transitions to GeoFencingService. Request code 0 with FLAG_UPDATE_CURRENT
     * keeps one shared PendingIntent even before the field is cached.
     */
    private PendingIntent getGeofencePendingIntent() {
        if (pendingIntent != null) {
            return pendingIntent;
        }
        Intent intent = new Intent(this, GeoFencingService.class);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound, so binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Runs once the connect call from onCreate succeeds. The request built here gives the timer's
     * null check a value. startLocationUpdate builds its own request before asking for updates.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setFastestInterval(1000);
        locationRequest.setInterval(1000);

        // Fine or coarse permission is enough here. If neither is granted, neither tracking nor
        // geofencing starts, and nothing retries when the permission is granted later.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            trackUserActivity();
            startGeofencing();
        }
    }

    /**
     * Called from the timer thread and from the location listener. It logs the stop with the
     * current setting, then removes the listener if one was ever registered.
     */
    void stopLocationUpdates() {

        LogTable logTable = new LogTable();
        logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
        logTable.setScreenName(logTag);
        logTable.setActivityType("TrackGeofence");
        logTable.setExceptionDetail("Location Stopped");
        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
        logTable.setActivityName("NormalTrace");
        logTable.setRemarks(new Gson().toJson(autoOpenSetting, AutoOpenSetting.class));
        logTable.save();

        // The listener is null until a broadcast has called startLocationUpdate, so a timer firing
        // before then only writes the log row.
        if (locationListener != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
        }
    }

    /**
     * No reconnection is attempted. Geofencing and tracking resume only through a later
     * onConnected or onStartCommand.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * The order matters. connect is asynchronous and reports back to onConnected. The notification
     * manager must exist before runAsForeground so that setupChannels can create the channel. The
     * receiver must be registered before any activation broadcast arrives.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        googleApiClient.connect();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Senders must broadcast through LocalBroadcastManager with exactly this action for
        // activations to reach the service.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(activationReceiver, new IntentFilter("com.dranetix.nexxhome.geofence.GPSService"));
        runAsForeground();
    }

    /**
     * Promotes the service to the foreground with an ongoing notification whose tap opens
     * MainActivity. On API 26 and later, the channel must exist before the notification is built,
     * so setupChannels runs first.
     */
    private void runAsForeground() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            setupChannels();
        }
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("NexxHome")
                .setContentText("NexxHome is running...")
                .setAutoCancel(false).setContentIntent(pendingIntent).build();

        startForeground(1337, notification);
    }

    /**
     * Creates the high-importance channel "Android" and stores its id in channelId.
     * showNotification calls this again for each message, and re-creating a channel with the same
     * id does not add a second one.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setupChannels() {
        channelId = "Android";
        NotificationChannel adminChannel = new NotificationChannel(channelId,
                "GeoFence", NotificationManager.IMPORTANCE_HIGH);
        adminChannel.setDescription("Watching GeoFenc");
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(adminChannel);
        }
    }

    /**
     * Cancels any pending stop window and removes location updates only while connected. It then
     * unregisters the receiver before disconnecting, so a late broadcast cannot start updates on a
     * disconnected client.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();

        if (googleApiClient.isConnected() && locationListener != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(activationReceiver);
        googleApiClient.disconnect();
    }

    /**
     * Each start replaces autoOpenSetting with the extra and logs it. A missing extra or a null
     * intent throws inside the try, leaving the previous setting in place. Geofencing starts here
     * only if the client is already connected. Otherwise onConnected does it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            autoOpenSetting = (AutoOpenSetting) intent.getSerializableExtra(PARAM_GPS_SERVICE_SETTING);

            LogTable logTable = new LogTable();
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setScreenName(logTag);
            logTable.setActivityType("GPSService start");
            logTable.setLogTimeStamp(CommonUtils.getLogTIme());
            logTable.setRemarks(new Gson().toJson(autoOpenSetting, AutoOpenSetting.class));
            logTable.save();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (googleApiClient != null) {
                if (googleApiClient.isConnected()) {
                    startGeofencing();
                }
            }
            // Both branches return START_REDELIVER_INTENT, so after the process is killed the
            // system restarts the service with the last intent and the setting is read again.
            return START_REDELIVER_INTENT;
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * Unlike onConnected, this method requires fine location permission, since coarse alone is not
     * enough. Updates come every 1000 ms, or as fast as every 500 ms from other requesters. They
     * stop after the first fix, the timer window or onDestroy, whichever comes first.
     */
    private void startLocationUpdate() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                locationRequest = new LocationRequest();
                locationRequest.setInterval(1000);
                locationRequest.setFastestInterval(500);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // Created only once, so each activation re-registers the same listener, and later
                // removals match it.
                if (locationListener == null) locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(android.location.Location location) {
                        // Removes updates before the per-device work, so the database queries and
                        // network call triggered below see a single fix per activation.
                        stopLocationUpdates();
                        // Every collected id is checked against this same fix, each through its
                        // own database lookup.
                        for (String deviceId : deviceIds) {
                            handleEnterEvent(location, deviceId);
                        }
                        if (deviceIds.size() == 0) {
                            stopLocationUpdates();
                        }
                    }
                };
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
            } else {
                // Without fine permission, the activation is only logged, and no fix is requested.
                LogTable logTable1 = new LogTable();
                logTable1.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                logTable1.setScreenName(logTag);
                logTable1.setActivityType("Location permission not granted ");
                logTable1.setExceptionDetail("Location permission not granted");
                logTable1.setLogTimeStamp(CommonUtils.getLogTIme());
                logTable1.setActivityName("Exception");
                logTable1.setRemarks(new Gson().toJson(autoOpenSetting, AutoOpenSetting.class));
                logTable1.save();
            }
        }
    }

    /**
     * Checks one device against one fix. It loads the device's setting only if auto-open is
     * enabled, logs the distance and stores it as a DeltaLocation row. If the fix is inside the
     * radius, it gathers recent distances, checks the time window and calls activateDevice. Any
     * exception is logged with its first stack frame, and the event is dropped without retry.
     */
    private void handleEnterEvent(Location location, String deviceId) {

        AutoOpenSetting autoOpenSetting = null;
        Location location1 = null;
        int radius;
        double latitude, longitude;
        try {
            // No row, or auto-open disabled, yields null. The method then only writes the "not
            // found" log.
            autoOpenSetting = SQLite.select().from(AutoOpenSetting.class).where(AutoOpenSetting_Table.deviceId.eq(deviceId)).and(AutoOpenSetting_Table.isAutoOpenEnable.eq(true)).querySingle();
            try {
                LogTable logTable = new LogTable();
                logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                logTable.setScreenName("DeviceTrackGeoFence");
                logTable.setActivityName("TrackGeofence");
                logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                logTable.setRemarks(autoOpenSetting != null ? "handleEnterEvent for: " + autoOpenSetting.getDeviceName() + "(" + deviceId + ")" + " found in db" : "handleEnterEvent for: (" + deviceId + ")" + " not found in db");
                logTable.save();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (autoOpenSetting != null) {
                if (autoOpenSetting.getDeviceId().equalsIgnoreCase(deviceId)) {
                    radius = autoOpenSetting.getRadius();
                    latitude = autoOpenSetting.getLatitude();
                    longitude = autoOpenSetting.getLongitude();
                    // A bare Location used only to hold the stored coordinates for distanceTo,
                    // which returns meters.
                    location1 = new Location("");
                    location1.setLatitude(latitude);
                    location1.setLongitude(longitude);
                    double distance = (double) location.distanceTo(location1);
                    try {
                        LogTable logTable = new LogTable();
                        logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                        logTable.setScreenName("DeviceTrackGeoFence");
                        logTable.setActivityName("TrackGeofence");
                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setRemarks("handleEnterEvent: " + autoOpenSetting.getDeviceName() + " " + distance + " meter");
                        logTable.save();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Every fix appends a distance row for this device, whether or not it is
                        // in range. The rows are cleared only after a status-0 response in
                        // activateDevice.
                        DeltaLocation deltaLocation = new DeltaLocation();
                        deltaLocation.setDeviceId(deviceId);
                        deltaLocation.setDeltaDistance(distance);
                        deltaLocation.save();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Picks the motion label sent with the request. An empty preference becomes
                    // "Walking", and "Driving" with confidence below 60 is downgraded to
                    // "Walking". For example, Driving at 55 becomes Walking, Driving at 75 stays
                    // Driving, and any other label passes through unchanged.
                    String activityRecogition = AppPreference.getStringPreferences("activityRecogition");
                    if (TextUtils.isEmpty(activityRecogition)) {
                        activityRecogition = "Walking";
                    }
                    if (activityRecogition.equalsIgnoreCase("Driving")) {
                        if (AppPreference.getIntPreferences("activityRecogitionConfidence") < 60) {
                            activityRecogition = "Walking";
                        }
                    }
                    // Uses the setting's own integer radius and is inclusive. For example, with
                    // radius 100, a distance of 100.0 m activates, while 100.4 m does nothing
                    // beyond the row already saved above.
                    if (distance <= radius) {
                        List<Double> deltaDistance = new ArrayList<>();
                        try {
                            // Newest rows first by id, at most five. The row saved a few lines
                            // above is included, so the first element is the current distance.
                            List<DeltaLocation> deltaLocations = SQLite.select(DeltaLocation_Table.deltaDistance).from(DeltaLocation.class).where(DeltaLocation_Table.deviceId.eq(deviceId)).orderBy(DeltaLocation_Table.id, false).limit(5).queryList();
                            if (deltaLocations != null && deltaLocations.size() > 0) {
                                for (int i = 0; i < deltaLocations.size(); i++) {
                                    DeltaLocation deltaLocation = deltaLocations.get(i);
                                    deltaDistance.add(deltaLocation.getDeltaDistance());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Removes updates again, which covers the case where this method runs
                        // without the listener having already removed them.
                        if (locationListener != null) {
                            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
                        }

                        LogTable logTable2 = new LogTable();
                        logTable2.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                        logTable2.setScreenName("DeviceTrackGeoFence");
                        logTable2.setActivityName("TrackGeofence");
                        logTable2.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        AutoOpenSettingJson autoOpenSettingJson = new AutoOpenSettingJson();
                        autoOpenSettingJson.setEvent("Enter");
                        autoOpenSettingJson.setDeviceId(autoOpenSetting.getDeviceId());
                        autoOpenSettingJson.setDeviceName(autoOpenSetting.getDeviceName());
                        autoOpenSettingJson.setCurrentLatitude(location.getLatitude());
                        autoOpenSettingJson.setCurrentLongitude(location.getLongitude());
                        autoOpenSettingJson.setLatitude(autoOpenSetting.getLatitude());
                        autoOpenSettingJson.setLongitude(autoOpenSetting.getLongitude());
                        autoOpenSettingJson.setRadius(autoOpenSetting.getRadius());
                        logTable2.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable2.setRemarks(new Gson().toJson(autoOpenSettingJson));
                        logTable2.save();

                        // The request object carries only the device identity from the setting and
                        // an AutoOpen holding the stored coordinates as text.
                        HomeDevice homeDevice = new HomeDevice();
                        homeDevice.setDeviceId(autoOpenSetting.getDeviceId());
                        homeDevice.setProductCode(autoOpenSetting.getProductCode());
                        homeDevice.setDeviceType(autoOpenSetting.getDeviceType());
                        AutoOpen autoOpen = new AutoOpen();
                        autoOpen.setLatitude(autoOpenSetting.getLatitude() + "");
                        autoOpen.setLongitude(autoOpenSetting.getLongitude() + "");
                        homeDevice.setDeviceJustDrive(autoOpen);

                        // The time window is enforced only when the AutoOpen carries both a start
                        // and an end time. Outside the window, the log row is rewritten and the
                        // open is skipped.
                        if (!TextUtils.isEmpty(autoOpen.getStartTime()) && !TextUtils.isEmpty(autoOpen.getEndTime())) {
                            if (!compareDates(autoOpen.getStartTime(), autoOpen.getEndTime())) {
                                logTable2.setRemarks("Not in time range");
                                logTable2.save();
                                return;
                            }
                        }

                        // An exact zero is sent as "0" instead of "0.0". Any other value uses
                        // Java's double text, for example 12.5 becomes "12.5".
                        String latitude1 = "";
                        try {
                            latitude1 = location.getLatitude() == 0 ? "0" : location.getLatitude() + "";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String longitude1 = "";
                        try {
                            longitude1 = location.getLongitude() == 0 ? "0" : location.getLongitude() + "";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        activateDevice(homeDevice, distance, latitude1, longitude1, activityRecogition, deltaDistance);
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.displayException(logTag, ex);
            StackTraceElement stackTraceElement = (ex.getStackTrace())[0];
            LogUtil.displayErrorLog("ex msg", ex.getLocalizedMessage());
            LogUtil.displayErrorLog("ex class", ex.getClass().getName());
            LogTable logTable = new LogTable();
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setScreenName("DeviceTrackGeoFence");
            logTable.setActivityName("Exception");
            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
            logTable.setRemarks(ex.getLocalizedMessage() + "," + ex.getClass().getName() + "," + stackTraceElement.getClassName() + "/" + stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber());
            logTable.setLogTimeStamp(CommonUtils.getLogTIme());
            logTable.save();
        }
    }

    /**
     * Mirrors handleEnterEvent for leaving a location. It loads the setting only if auto-close is
     * enabled and skips the distance check. It sends a CLOSE through deactivateDevice using the
     * AutoOpen default radius, the current coordinates and no distance history.
     */
    private void handleExitEvent(Location location, String deviceId) {

        AutoOpenSetting autoOpenSetting = null;
        double radius;
        try {
            autoOpenSetting = SQLite.select().from(AutoOpenSetting.class).where(AutoOpenSetting_Table.deviceId.eq(deviceId)).and(AutoOpenSetting_Table.isAutoCloseEnable.eq(true)).querySingle();
            try {
                LogTable logTable = new LogTable();
                logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                logTable.setScreenName("DeviceTrackGeoFence");
                logTable.setActivityName("TrackGeofence");
                logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                logTable.setRemarks(autoOpenSetting != null ? "handleExitEvent for: " + autoOpenSetting.getDeviceName() + "(" + deviceId + ")" + " found in db" : "handleExitEvent for: (" + deviceId + ")" + " not found in db");
                logTable.save();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With no enabled auto-close row, only the lookup log above is written.
            if (autoOpenSetting == null)
                return;
            if (!autoOpenSetting.getDeviceId().equalsIgnoreCase(deviceId))
                return;

            try {
                LogTable logTable = new LogTable();
                logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                logTable.setScreenName("DeviceTrackGeoFence");
                logTable.setActivityName("TrackGeofence");
                logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                AutoOpenSettingJson autoOpenSettingJson = new AutoOpenSettingJson();
                autoOpenSettingJson.setEvent("Exit");
                autoOpenSettingJson.setDeviceId(autoOpenSetting.getDeviceId());
                autoOpenSettingJson.setDeviceName(autoOpenSetting.getDeviceName());
                autoOpenSettingJson.setLatitude(autoOpenSetting.getLatitude());
                autoOpenSettingJson.setLongitude(autoOpenSetting.getLongitude());
                autoOpenSettingJson.setRadius(autoOpenSetting.getRadius());
                logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                logTable.setRemarks(new Gson().toJson(autoOpenSettingJson));
                logTable.save();

                HomeDevice homeDevice = new HomeDevice();
                homeDevice.setDeviceId(autoOpenSetting.getDeviceId());
                homeDevice.setProductCode(autoOpenSetting.getProductCode());
                homeDevice.setDeviceType(autoOpenSetting.getDeviceType());
                AutoOpen autoOpen = new AutoOpen();
                autoOpen.setLatitude(autoOpenSetting.getLatitude() + "");
                autoOpen.setLongitude(autoOpenSetting.getLongitude() + "");
                homeDevice.setDeviceJustDrive(autoOpen);

                if (!TextUtils.isEmpty(autoOpen.getStartTime()) && !TextUtils.isEmpty(autoOpen.getEndTime())) {
                    if (!compareDates(autoOpen.getStartTime(), autoOpen.getEndTime())) {
                        logTable.setRemarks("Not in time range");
                        logTable.save();
                        return;
                    }
                }

                try {
                    // A value that does not parse, including a null turned into the text "null",
                    // leaves the radius at 0 instead of aborting the close.
                    radius = homeDevice.getDeviceJustDrive() == null ? 0 : Double.parseDouble(homeDevice.getDeviceJustDrive().getDefaultRadius() + "");
                } catch (Exception e) {
                    radius = 0;
                    e.printStackTrace();
                }

                String latitude = "";
                try {
                    // A null location sends empty coordinate strings. Otherwise the same
                    // zero-to-"0" rule as the enter path applies.
                    if (location == null)
                        latitude = "";
                    else
                        latitude = location.getLatitude() == 0 ? "0" : location.getLatitude() + "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String longitude = "";
                try {
                    if (location == null)
                        longitude = "";
                    else
                        longitude = location.getLongitude() == 0 ? "0" : location.getLongitude() + "";
                } catch (Exception e) {
                    e.printStackTrace();
                }

                deactivateDevice(homeDevice, radius, latitude, longitude, "", null);
            } catch (Exception ex) {
                LogUtil.displayException(logTag, ex);
                StackTraceElement stackTraceElement = (ex.getStackTrace())[0];
                LogUtil.displayErrorLog("ex msg", ex.getLocalizedMessage());
                LogUtil.displayErrorLog("ex class", ex.getClass().getName());
                LogTable logTable = new LogTable();
                logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                logTable.setScreenName("DeviceTrackGeoFence");
                logTable.setActivityName("Exception");
                logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                logTable.setRemarks(ex.getLocalizedMessage() + "," + ex.getClass().getName() + "," + stackTraceElement.getClassName() + "/" + stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber());
                logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                logTable.save();
            }
        } catch (Exception ex) {
            LogUtil.displayException(logTag, ex);
            StackTraceElement stackTraceElement = (ex.getStackTrace())[0];
            LogUtil.displayErrorLog("ex msg", ex.getLocalizedMessage());
            LogUtil.displayErrorLog("ex class", ex.getClass().getName());
            LogTable logTable = new LogTable();
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setScreenName("DeviceTrackGeoFence");
            logTable.setActivityName("Exception");
            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
            logTable.setRemarks(ex.getLocalizedMessage() + "," + ex.getClass().getName() + "," + stackTraceElement.getClassName() + "/" + stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber());
            logTable.setLogTimeStamp(CommonUtils.getLogTIme());
            logTable.save();
        }
    }

    /**
     * Checks whether the current time of day falls strictly between two "HH:mm" times. For
     * example, 09:05 is built as "9:5" and still parses as 09:05. Times equal to either bound fall
     * outside. A window crossing midnight, such as 22:00 to 06:00, never returns true. Any
     * exception returns false.
     */
    private boolean compareDates(String startTime, String endTime) {
        try {
            final Calendar c = Calendar.getInstance();
            Date currentTime = parseDate(c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
            Date startTime1 = parseDate(startTime);
            Date endTime1 = parseDate(endTime);

            if (startTime1.before(currentTime) && endTime1.after(currentTime)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Parses a 24-hour "HH:mm" string with the US locale, so all three values share the same date
     * and only hours and minutes are compared. Unparseable text becomes Date(0) rather than
     * throwing, so compareDates still completes its comparison.
     */
    private Date parseDate(String date) {
        final String inputFormat = "HH:mm";
        SimpleDateFormat inputParser = new SimpleDateFormat(inputFormat, Locale.US);
        try {
            return inputParser.parse(date);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /**
     * Sends an AUTO OPEN through the shared BaseDeviceDetailFragment instance. The log row and
     * start time are captured here, and the callbacks complete and save them along with the
     * elapsed time.
     */
    private void activateDevice(HomeDevice homeDevice, double distance, String latitude, String longitude, String activityRecognition, List<Double> deltaDistance) {

        LogTable logTable = new LogTable();
        logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
        logTable.setActivityName("Activate");
        logTable.setActivityType("NormalTrace");
        String startTime = CommonUtils.getLogTIme();

        BaseDeviceDetailFragment.getInstance().changeDeviceStatus(homeDevice, distance, latitude, longitude, activityRecognition, "AUTO", "OPEN", deltaDistance, new ApiResponse() {

            @Override
            public void onSuccess(Object o) {
                try {

                    String endTime = CommonUtils.getLogTIme();

                    TimeElapsed timeElapsed = new TimeElapsed();
                    timeElapsed.setStarttime(startTime);
                    timeElapsed.setEndtime(endTime);
                    final Gson gson = new Gson();
                    logTable.setTimeElapsed(gson.toJson(timeElapsed));

                    String logTimeStampTemp = CommonUtils.getLogTIme();

                    logTable.setLogTimeStamp(logTimeStampTemp);
                    logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                    logTable.save();
                } catch (Exception e) {
                    LogUtil.displayException("Login", e);
                }

                // The callback object is a Retrofit Response. Its HTTP code picks the branch, and
                // for code 200 the body's status field picks the outcome.
                Response response = (Response) o;
                String logMessage = "";
                switch (response.code()) {
                    case 200:
                        // Any 200 response resets the retry flag, so the next event can retry
                        // again after a failure.
                        retrying = false;
                        if (response.isSuccessful()) {
                            DialogUtil.dismissSnackbar();
                            CommonResponse body = (CommonResponse) response.body();
                            switch (body.getStatus()) {
                                // Status 0 means the open went through. The body is logged, and
                                // the device's distance history is deleted so that the next
                                // approach starts a fresh series. It returns without a
                                // notification.
                                case 0:

                                    logTable.setRemarks(new Gson().toJson(body, CommonResponse.class));
                                    logTable.save();

                                    try {
                                        SQLite.delete().from(DeltaLocation.class).where(DeltaLocation_Table.deviceId.eq(homeDevice.getDeviceId())).execute();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    return;
                                // Status 1 logs the server's error code and message, then returns
                                // before the notification step.
                                case 1:

                                    logTable.setRemarks("Error code: " + body.getStatusCode() + ", Error message: " + body.getMessage());

                                    logMessage = getString(R.string.something_went_wrong);
                                    if (!TextUtils.isEmpty(body.getMessage()))
                                        logMessage = body.getMessage();
                                    logTable.save();
                                    return;
                                default:
                                    return;
                            }
                        } else {
                            // For a 200 response that is not successful, the text is taken from
                            // the error body's description, then from the HTTP message, then from
                            // the generic string.
                            logMessage = getString(R.string.something_went_wrong);
                            if (response.errorBody() != null) {
                                try {
                                    CommonResponse body = new Gson().fromJson(response.errorBody().string(), CommonResponse.class);
                                    logMessage = body.getErrorDescription();
                                    if (TextUtils.isEmpty(logMessage))
                                        logMessage = getString(R.string.something_went_wrong);
                                    logTable.setRemarks(logMessage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (!TextUtils.isEmpty(response.message()))
                                logMessage = response.message();
                        }
                        break;
                    // Unauthorized responses always log the error_unauthorized text and return
                    // without notifying.
                    case 401:
                        logMessage = getString(R.string.something_went_wrong);
                        if (!TextUtils.isEmpty(response.message())) logMessage = response.message();
                        logMessage = getString(R.string.error_unauthorized);
                        logTable.setRemarks(logMessage);
                        logTable.save();
                        return;
                    // Other codes log the message with the code, then fall through to the shared
                    // save and notification below.
                    default:
                        logMessage = getString(R.string.something_went_wrong);
                        if (!TextUtils.isEmpty(response.message())) logMessage = response.message();
                        logTable.setRemarks(logMessage + " : response code-" + response.code());
                        break;
                }

                // Reached by a 200 response without a successful flag and by other non-401 codes,
                // and the user sees the chosen message.
                logTable.save();
                showNotification("", logMessage);
            }

            @Override
            public void onFailed(Throwable throwable) {

                try {
                    // First failure: the flag is false, so it is set and the same request is sent
                    // again. If that attempt also fails, the flag is true, so it is reset and no
                    // third request is made. Each failure still posts its own notification and
                    // saves its own log row.
                    if (!retrying) {
                        retrying = true;
                        activateDevice(homeDevice, distance, latitude, longitude, activityRecognition, deltaDistance);
                    } else {
                        retrying = false;
                    }
                    DialogUtil.dismissTimer();

                    DialogUtil.dismissSnackbar();
                    // An empty stack trace throws here. The outer catch prints it, and the log row
                    // is still saved after the try.
                    StackTraceElement stackTraceElement = (throwable.getStackTrace())[0];
                    LogUtil.displayErrorLog("ex msg", throwable.getLocalizedMessage());
                    LogUtil.displayErrorLog("ex class", throwable.getClass().getName());
                    LogUtil.displayErrorLog("kkkk", stackTraceElement.getClassName() + "/" + stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber());
                    TimeElapsed timeElapsed = new TimeElapsed();
                    timeElapsed.setStarttime(startTime);
                    String endTime = CommonUtils.getLogTIme();
                    timeElapsed.setEndtime(endTime);
                    logTable.setActivityType("Exception");
                    String logTimeStampTemp = CommonUtils.getLogTIme();

                    logTable.setLogTimeStamp(logTimeStampTemp);

                    final Gson gson = new Gson();
                    logTable.setTimeElapsed(gson.toJson(timeElapsed));
                    logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                    logTable.setRemarks(throwable.getClass().getName() + " : exception msg-" + throwable.getLocalizedMessage());

                    showNotification("", "Auto open failed due to poor data connection");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                logTable.save();
            }
        });
    }

    /**
     * Same flow as activateDevice, but it sends CLOSE with an empty activity label and no distance
     * history. On success it never notifies. A status-0 response keeps the DeltaLocation rows, and
     * an unknown body status returns after only the first save.
     */
    private void deactivateDevice(HomeDevice homeDevice, double distance, String latitude, String longitude, String activityRecognition, List<Double> deltaDistance) {

        LogTable logTable = new LogTable();
        logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
        logTable.setActivityName("Activate");
        logTable.setActivityType("NormalTrace");
        String startTime = CommonUtils.getLogTIme();

        BaseDeviceDetailFragment.getInstance().changeDeviceStatus(homeDevice, distance, latitude, longitude, "", "AUTO", "CLOSE", null, new ApiResponse() {
            @Override
            public void onSuccess(Object o) {
                // Any response, whatever its code, resets the retry flag for the close path.
                retrying = false;
                try {
                    String endTime = CommonUtils.getLogTIme();
                    TimeElapsed timeElapsed = new TimeElapsed();
                    timeElapsed.setStarttime(startTime);
                    timeElapsed.setEndtime(endTime);
                    final Gson gson = new Gson();
                    logTable.setTimeElapsed(gson.toJson(timeElapsed));
                    String logTimeStampTemp = CommonUtils.getLogTIme();
                    logTable.setLogTimeStamp(logTimeStampTemp);
                    logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                    logTable.save();
                } catch (Exception e) {
                    LogUtil.displayException("Login", e);
                }
                Response response = (Response) o;
                String logMessage = "";
                switch (response.code()) {
                    case 200:
                        if (response.isSuccessful()) {
                            DialogUtil.dismissSnackbar();
                            CommonResponse body = (CommonResponse) response.body();
                            switch (body.getStatus()) {
                                case 0:
                                    logTable.setRemarks(new Gson().toJson(body, CommonResponse.class));
                                    break;
                                case 1:
                                    logTable.setRemarks("Error code: " + body.getStatusCode() + ", Error message: " + body.getMessage());
                                    logMessage = getString(R.string.something_went_wrong);
                                    if (!TextUtils.isEmpty(body.getMessage()))
                                        logMessage = body.getMessage();
                                    break;
                                default:
                                    return;
                            }
                        } else {
                            logMessage = getString(R.string.something_went_wrong);
                            if (response.errorBody() != null) {
                                try {
                                    CommonResponse body = new Gson().fromJson(response.errorBody().string(), CommonResponse.class);
                                    logMessage = body.getErrorDescription();
                                    if (TextUtils.isEmpty(logMessage))
                                        logMessage = getString(R.string.something_went_wrong);
                                    logTable.setRemarks(logMessage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (!TextUtils.isEmpty(response.message()))
                                logMessage = response.message();
                        }
                        break;
                    // Unlike the open path, a 401 here falls through to the common save.
                    case 401:
                        logMessage = getString(R.string.something_went_wrong);
                        if (!TextUtils.isEmpty(response.message())) logMessage = response.message();
                        logMessage = getString(R.string.error_unauthorized);
                        logTable.setRemarks(logMessage);
                        break;
                    default:
                        logMessage = getString(R.string.something_went_wrong);
                        if (!TextUtils.isEmpty(response.message())) logMessage = response.message();
                        logTable.setRemarks(logMessage + " : response code-" + response.code());
                        break;
                }
                logTable.save();
            }

            @Override
            public void onFailed(Throwable throwable) {

                try {
                    StackTraceElement stackTraceElement = (throwable.getStackTrace())[0];
                    LogUtil.displayErrorLog("ex msg", throwable.getLocalizedMessage());
                    LogUtil.displayErrorLog("ex class", throwable.getClass().getName());
                    LogUtil.displayErrorLog("kkkk", stackTraceElement.getClassName() + "/" + stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber());

                    // Uses the same retry-once rule on the shared flag as activateDevice.
                    if (!retrying) {
                        retrying = true;
                        deactivateDevice(homeDevice, distance, latitude, longitude, "", null);
                    } else {
                        retrying = false;
                    }
                    DialogUtil.dismissTimer();

                    DialogUtil.dismissSnackbar();
                    TimeElapsed timeElapsed = new TimeElapsed();
                    timeElapsed.setStarttime(startTime);
                    String endTime = CommonUtils.getLogTIme();
                    timeElapsed.setEndtime(endTime);
                    logTable.setActivityType("Exception");
                    String logTimeStampTemp = CommonUtils.getLogTIme();
                    logTable.setLogTimeStamp(logTimeStampTemp);
                    final Gson gson = new Gson();
                    logTable.setTimeElapsed(gson.toJson(timeElapsed));
                    logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                    logTable.setRemarks(throwable.getClass().getName() + " : exception msg-" + throwable.getLocalizedMessage());
                    showNotification("", getString(R.string.error_noti_auto_close));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                logTable.save();
            }
        });
    }

    /**
     * Posts a high-priority message notification and plays the default notification sound. The
     * first argument is not read. The channel is re-created on API 26 and later, because this
     * method can run before or without runAsForeground having set it.
     */
    public void showNotification(String s, String message) {

        // The id comes from a persisted counter. For example, a stored 7 posts id 8 and stores 8,
        // so each message stays on screen instead of replacing the previous one.
        int mynotificationid = AppPreference.getIntPreferences("notificationId");
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            setupChannels();
        }

        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // setDefaults is called twice, and the second call with DEFAULT_LIGHTS replaces
        // DEFAULT_ALL, so the sound comes from setSound.
        Notification notification1 = new NotificationCompat.Builder(this, channelId)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("NexxHome")
                .setContentText(message)
                .setContentIntent(notificationPendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setDefaults(Notification.DEFAULT_LIGHTS).build();
        mynotificationid++;
        AppPreference.setIntPreferences("notificationId", mynotificationid);
        notificationManager.notify(mynotificationid, notification1);
        // Also plays the ringtone directly, in addition to the notification. A null ringtone or a
        // playback error is caught and only printed.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
