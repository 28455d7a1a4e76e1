/*
 * Wraps the Play services location APIs for the app: continuous high-accuracy location updates
 * from the fused provider, a settings check before they start, and geofences around device
 * coordinates that deliver transitions to GeoFencingService. The constructor creates the callback,
 * the location request and then the settings request, and the settings request embeds the location
 * request. Each fix lands in mCurrentLocation and in the "lat"/"lng" preferences. The geofence
 * builders read those values to decide whether a new fence should fire on enter or on exit.
 * Permission helpers request and check fine, coarse and background access, and a granted
 * fine-location result starts the updates.
 */
package com.dranetix.nexxhome;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.database.AutoOpenSetting;
import com.dranetix.nexxhome.database.AutoOpenSetting_Table;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.services.GeoFencingService;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Each instance owns its own clients and location fields. Geofence decisions use this instance's
 * last fix, or, in the four-argument builder only, the coordinates that any instance last wrote to
 * preferences.
 */
public class BKLocationManager {

    /**
     * Uses MainActivity's simple name, so log lines from this class show up under that activity's
     * tag.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Code used in requesting runtime permissions.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 20000;
    /**
     * The fastest interval for location updates.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Passed as the initial trigger with no flags set, so registering a fence while the device is
     * already inside or outside it fires nothing at once; only later transitions are delivered.
     */
    private static final int NO_INITIAL_TRIGGER = 0;
    /**
     * Request code for startResolutionForResult when the location settings need changing; the
     * settings dialog's result goes back to the chosen activity under this code.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    private final static String KEY_REQUESTING_LOCATION_UPDATES = "requesting-location-updates";
    private final static String KEY_LOCATION = "location";
    private final static String KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string";
    /**
     * Provides access to the Fused Location Provider API.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Adds and removes the geofences. The removal helpers re-create it if it is null, although the
     * constructor always sets it.
     */
    private GeofencingClient mGeofencingClient;
    /**
     * Provides access to the Location Settings API.
     */
    private SettingsClient mSettingsClient;
    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private LocationRequest mLocationRequest;
    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    private LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Callback for Location events.
     */
    private LocationCallback mLocationCallback;
    /**
     * Represents a geographical location.
     */
    private Location mCurrentLocation;
    /**
     * Tracks the status of the location updates request.
     */
    private Boolean mRequestingLocationUpdates = false;
    /**
     * Time when the location was updated represented as a String.
     */
    private String mLastUpdateTime = "";
    /**
     * The context given to the constructor. When it is an Activity, permission requests and
     * settings resolution use it directly; otherwise they fall back to MainActivity.getInstance().
     */
    private Context mAppContext;
    /**
     * Receives forwarded fixes. It may be null, and then fixes still update mCurrentLocation and
     * the stored coordinates.
     */
    private LocationMangerCallBack locationMangerCallBack;
    /**
     * Set true by stopLocationUpdates and false by startLocationUpdates. While it is true, fixes
     * that still arrive are stored but not passed to the listener.
     */
    private boolean locationUpdateStopped;

    /**
     * createLocationRequest must run before buildLocationSettingsRequest, because the settings
     * request adds mLocationRequest; in the other order it would be handed a null request. The
     * callback also has to exist before any call to startLocationUpdates.
     */
    public BKLocationManager(Context context) {
        this.mAppContext = context;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mSettingsClient = LocationServices.getSettingsClient(mAppContext);
        createLocationCallback();
        createLocationRequest();
        buildLocationSettingsRequest();
        mGeofencingClient = LocationServices.getGeofencingClient(mAppContext);
    }

    /**
     * Picks the transition type from where the device is now. The reference point is the in-memory
     * fix if there is one, otherwise the coordinates stored by the location callback, and with
     * neither the fence watches entry. A device farther than the radius from the fence gets an
     * enter fence, and one within or on the boundary gets an exit fence. Example: radius 100 m and
     * the device 150 m away gives enter; the device 80 m away gives exit.
     */
    private Geofence buildGeoFence(final String deviceId, double lat, double lng, float radius) {
        Geofence mGeoF = null;

        // Radius floor of 100 m, so a requested 40 m becomes 100 m. addGeoFence applies the same
        // floor before calling here.
        if (radius < 100) {
            radius = 100;
        }

        // No in-memory fix yet, for example on a new instance, so fall back to the coordinates
        // persisted by an earlier fix.
        if (mCurrentLocation == null) {
            if (TextUtils.isEmpty(AppPreference.getStringPreferences("lat")) || TextUtils.isEmpty(AppPreference.getStringPreferences("lng"))) {
                TraceUtil.saveNormalLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Location not initialized Add for Enter " + deviceId + " Radius " + radius);
                // No notification responsiveness is set in this branch, so the platform default
                // applies, unlike the other branches, which use 1000 ms.
                mGeoF = new Geofence.Builder().setRequestId(deviceId)
                        .setCircularRegion(lat, lng, radius)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
            } else {
                Location home = new Location("");
                // parseDouble throws NumberFormatException on a non-numeric stored value; the
                // catch in addGeoFence logs it and no fence is added.
                home.setLatitude(Double.parseDouble(AppPreference.getStringPreferences("lat")));
                home.setLongitude(Double.parseDouble(AppPreference.getStringPreferences("lng")));

                Location geofence = new Location("");
                geofence.setLatitude(lat);
                geofence.setLongitude(lng);
                // The straight-line distance in metres between the stored device position and the
                // fence centre.
                double distance = home.distanceTo(geofence);

                // Outside the circle, so entering it is the only transition that can happen next.
                if (distance > radius) {
                    TraceUtil.saveNormalLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Add for Enter " + deviceId + " Radius " + radius);
                    mGeoF = new Geofence.Builder().setRequestId(deviceId)
                            .setCircularRegion(lat, lng, radius)
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setNotificationResponsiveness(1000)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
                } else {
                    // Within the radius, including exactly on it, so the fence watches for
                    // leaving.
                    TraceUtil.saveNormalLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Add for Exit " + deviceId + " Radius " + radius);
                    mGeoF = new Geofence.Builder().setRequestId(deviceId)
                            .setCircularRegion(lat, lng, radius)
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setNotificationResponsiveness(1000)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build();
                }
            }
        } else {
            Location home = new Location("");
            home.setLatitude(mCurrentLocation.getLatitude());
            home.setLongitude(mCurrentLocation.getLongitude());

            Location geofence = new Location("");
            geofence.setLatitude(lat);
            geofence.setLongitude(lng);
            // Loads the stored auto-open setting for this device. It is only consulted when an
            // in-memory fix exists.
            AutoOpenSetting openSetting = SQLite.select().from(AutoOpenSetting.class).where(AutoOpenSetting_Table.deviceId.eq(deviceId)).querySingle();
            // For this device type the fence always watches exits, whatever the distance. Any
            // fence already registered under this id is removed first, and if that removal
            // succeeds it also clears this device's home_* preferences and its entry in
            // last_geofence.
            if (null != openSetting && openSetting.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                TraceUtil.saveNormalLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Add for Exit Alarm " + deviceId + " Radius " + radius);
                removeGeoFenceById(deviceId);
                mGeoF = new Geofence.Builder().setRequestId(deviceId)
                        .setCircularRegion(lat, lng, radius)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setNotificationResponsiveness(1000)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build();
                // Returns early, so the distance test below never runs for this device type.
                return mGeoF;
            }
            // Same rule as the stored-coordinate branch: a distance greater than the radius gives
            // enter, anything else gives exit.
            double distance = home.distanceTo(geofence);
            if (distance > radius) {
                TraceUtil.saveNormalLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Add for Enter " + deviceId + " Radius " + radius);
                mGeoF = new Geofence.Builder().setRequestId(deviceId)
                        .setCircularRegion(lat, lng, radius)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setNotificationResponsiveness(1000)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
            } else {
                TraceUtil.saveNormalLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Add for Exit " + deviceId + " Radius " + radius);
                mGeoF = new Geofence.Builder().setRequestId(deviceId)
                        .setCircularRegion(lat, lng, radius)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setNotificationResponsiveness(1000)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build();
            }
        }

        return mGeoF;
    }

    /**
     * Variant whose event string overrides geometry: "exit" or "enter", in any case, set the
     * transition directly, and any other non-empty string builds a fence with a transition mask of
     * 0. With a null or empty event it compares the distance to mCurrentLocation only, with no
     * fallback to stored coordinates. Every chosen branch writes a remark into the caller's
     * LogTable, which the caller saves later.
     */
    private Geofence buildGeoFence(final String deviceId, double lat, double lng, float radius, LogTable logTable, String event) {
        Geofence mGeoF = null;

        // Clamps only this method's copy; the caller's radius variable keeps its original value.
        if (radius < 100) {
            radius = 100;
        }

        // TextUtils.isEmpty is true for both null and "", so either one falls through to the
        // distance-based choice.
        if (!TextUtils.isEmpty(event)) {
            if (event.equalsIgnoreCase("exit")) {
                logTable.setRemarks("Add for Exit " + deviceId + "for Enter event Radius " + radius + " type " + event);
                mGeoF = new Geofence.Builder().setRequestId(deviceId)
                        .setCircularRegion(lat, lng, radius)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build();
            } else if (event.equalsIgnoreCase("enter")) {
                logTable.setRemarks("Add for Exit " + deviceId + "for Enter event Radius " + radius + " type " + event);
                mGeoF = new Geofence.Builder().setRequestId(deviceId)
                        .setCircularRegion(lat, lng, radius)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
            } else {
                mGeoF = new Geofence.Builder().setRequestId(deviceId)
                        .setCircularRegion(lat, lng, radius)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(0).build();
            }
        } else {
            // A latitude or longitude of exactly 0 counts as no fix, so a real fix on the equator
            // or the prime meridian also gets an enter fence here.
            if (mCurrentLocation == null || mCurrentLocation.getLatitude() == 0 || mCurrentLocation.getLongitude() == 0) {
                logTable.setRemarks("Add for Enter " + deviceId + "for DWELL event Radius " + radius + " type " + event);
                mGeoF = new Geofence.Builder().setRequestId(deviceId)
                        .setCircularRegion(lat, lng, radius)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
            } else {
                Location home = new Location("");
                home.setLatitude(mCurrentLocation.getLatitude());
                home.setLongitude(mCurrentLocation.getLongitude());

                Location geofence = new Location("");
                geofence.setLatitude(lat);
                geofence.setLongitude(lng);
                double distance = home.distanceTo(geofence);
                // Example: radius 100 m and a distance of 250 m gives enter, with 250 recorded in
                // the remark; a distance of 100 m gives exit.
                if (distance > radius) {
                    logTable.setRemarks("Add for Enter " + deviceId + " Radius " + radius + " " + distance + " type " + event);
                    mGeoF = new Geofence.Builder().setRequestId(deviceId)
                            .setCircularRegion(lat, lng, radius)
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setNotificationResponsiveness(1000)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
                } else {
                    logTable.setRemarks("Add for Exit " + deviceId + " Radius " + radius + " type " + event);
                    mGeoF = new Geofence.Builder().setRequestId(deviceId)
                            .setCircularRegion(lat, lng, radius)
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setNotificationResponsiveness(1000)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build();
                }
            }
        }

        return mGeoF;
    }

    /**
     * The request is built from the geofence alone with NO_INITIAL_TRIGGER; the coordinate and
     * radius arguments are not read.
     */
    private GeofencingRequest buildGeofenceRequest(Geofence mGeof, double lat, double lng, float radius) {
        return new GeofencingRequest.Builder().setInitialTrigger(NO_INITIAL_TRIGGER).addGeofence(mGeof).build();
    }

    private GeofencingRequest buildGeofenceRequest(Geofence mGeof, double lat, double lng, float radius, String event) {
        return new GeofencingRequest.Builder().setInitialTrigger(NO_INITIAL_TRIGGER).addGeofence(mGeof).build();
    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Builds the single callback used for every update request. stopLocationUpdates removes
     * updates by this same instance, so it must not be replaced while updates are active.
     */
    private void createLocationCallback() {

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Empty batches are ignored, so mCurrentLocation keeps its previous value.
                if (locationResult.getLocations().size() == 0)
                    return;
                // Only the first location of each batch is kept.
                mCurrentLocation = locationResult.getLocations().get(0);
                // Persisted as strings so that buildGeoFence can still pick a transition when this
                // or another instance has no in-memory fix.
                AppPreference.setStringPreferences("lat", mCurrentLocation.getLatitude() + "");
                AppPreference.setStringPreferences("lng", mCurrentLocation.getLongitude() + "");
                // Forwarded only when a listener is set and updates are not marked as stopped; the
                // store above happens either way.
                if (null != locationMangerCallBack) {
                    if (!locationUpdateStopped) {
                        locationMangerCallBack.onLocationUpdate(mCurrentLocation);
                    }
                }
                // Updated on every non-empty batch, forwarded or not, using the default locale's
                // time format.
                mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
            }
        };
    }

    /**
     * Sets up the location request.
     */
    private void createLocationRequest() {
        // Asks for a 20 000 ms interval and a fastest interval of 20 000 / 2 = 10 000 ms at high
        // accuracy; both are hints to the provider, not guarantees.
        mLocationRequest = new LocationRequest();
        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        // Sets the fastest rate for active location updates.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Broadcast PendingIntent for a custom action, with request code 0; FLAG_UPDATE_CURRENT keeps
     * an existing matching PendingIntent and replaces its extras.
     */
    private PendingIntent getGeofenceBrodcastIntetnt() {
        Intent intent = new Intent("com.dranetix.nexxhome.geofence.ACTION_RECEIVE_GEOFENCE");
        return PendingIntent.getBroadcast(mAppContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Every add call builds the same explicit service Intent with request code 0, so all fences
     * share one PendingIntent, and transitions for every device id arrive at GeoFencingService.
     */
    private PendingIntent getGeofencePendingIntent() {
        Intent intent = new Intent(mAppContext, GeoFencingService.class);
        return PendingIntent.getService(mAppContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Clamps the radius, builds a fence whose transition depends on the current position, and
     * registers it if fine location is granted. Success, failure, missing permission and any
     * exception thrown while building, such as a bad stored coordinate, all end in a trace log.
     * Nothing is returned, so callers cannot tell the outcome.
     */
    @SuppressLint("MissingPermission")
    public void addGeoFence(String deviceId, double lat, double lng, float radius) {
        if (radius < 100) {
            radius = 100;
        }
        // Copied into a new local because radius is reassigned above and so is not effectively
        // final, which the anonymous listeners need in order to capture it.
        float finalRadius;
        finalRadius = radius;
        try {
            Geofence mGeof = buildGeoFence(deviceId, lat, lng, radius);
            // Only fine location is checked, so coarse-only access skips registration and logs the
            // denial instead.
            if (ContextCompat.checkSelfPermission(mAppContext,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                mGeofencingClient.addGeofences(buildGeofenceRequest(mGeof, lat, lng, radius), getGeofencePendingIntent())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Runs asynchronously after the request is accepted, and appends
                                // to the app's preference-backed log as well as the trace log.
                                AppPreference.appendLog("Geofence id:" + deviceId + " radius:" + finalRadius);
                                TraceUtil.saveNormalLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Geofence added " + deviceId);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        AppPreference.appendLog("Geofence id:" + deviceId + " radius:" + finalRadius + "Failed " + e.getMessage());
                        TraceUtil.saveExceptionLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Geofence not added " + deviceId, " " + e.getLocalizedMessage());
                    }
                });
            } else {
                // No permission: the fence was built but is never registered.
                TraceUtil.saveExceptionLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Geofence not added " + deviceId, "Add auto Open: " + mGeof.getRequestId() + " Permission not granted");
            }
        } catch (Exception e) {
            // Catches failures from building or submitting the fence, such as
            // NumberFormatException from stored coordinates; asynchronous failures arrive in the
            // failure listener instead.
            TraceUtil.saveExceptionLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Geofence not added " + deviceId, "" + e.getLocalizedMessage());
        }
    }

    /**
     * Event-driven variant that logs through a single LogTable. The builder fills its remark, and
     * exactly one save happens on whichever path ends the call: success, failure, no permission or
     * exception. There is no clamp here, so the logs report the caller's radius: passing 50
     * registers a 100 m fence but appends "radius:50".
     */
    @SuppressLint("MissingPermission")
    public void addGeoFence(String deviceId, double lat, double lng, float radius, String event) {
        // Final so that both listeners can stamp and save the same row after this method has
        // returned.
        final LogTable logTable = new LogTable();
        try {
            Geofence mGeof = buildGeoFence(deviceId, lat, lng, radius, logTable, event);
            if (ContextCompat.checkSelfPermission(mAppContext,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                mGeofencingClient.addGeofences(buildGeofenceRequest(mGeof, lat, lng, radius, event), getGeofencePendingIntent())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                AppPreference.appendLog("Geofence id:" + deviceId + " radius:" + radius);
                                // The success row keeps the remark written by buildGeoFence and
                                // only gets timestamps and trace fields added.
                                logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                                logTable.setScreenName("DeviceTrackGeoFence");
                                logTable.setActivityName("TrackGeofence");
                                logTable.setActivityType("NormalTrace");
                                logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                                logTable.save();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        AppPreference.appendLog("Geofence id:" + deviceId + " radius:" + radius + "Failed " + e.getMessage());
                        logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                        logTable.setScreenName("DeviceTrackGeoFence");
                        logTable.setActivityName("TrackGeofence");
                        logTable.setActivityType("Exception");
                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        // The failure row replaces the builder's remark with the request id and
                        // the error message.
                        logTable.setRemarks("Add auto Open: " + mGeof.getRequestId() + " " + e.getLocalizedMessage());
                        logTable.save();
                    }
                });
            } else {
                // Permission missing: the row is saved as an exception with the request id, and no
                // fence is registered.
                logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                logTable.setScreenName("DeviceTrackGeoFence");
                logTable.setActivityName("TrackGeofence");
                logTable.setActivityType("Exception");
                logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                logTable.setRemarks("Add auto Open: " + mGeof.getRequestId() + " Permission not granted");
                logTable.save();
            }
        } catch (Exception e) {
            // The exception row keeps only the exception message as its remark.
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setScreenName("DeviceTrackGeoFence");
            logTable.setActivityName("TrackGeofence");
            logTable.setActivityType("Exception");
            logTable.setLogTimeStamp(CommonUtils.getLogTIme());
            logTable.setRemarks(e.getLocalizedMessage());
            logTable.save();
        }
    }

    /**
     * Requires both fine and coarse location. Background location is checked only on API 29, where
     * the version is at least Q and below R, and counts as granted on every other version.
     * Example: on API 30 with fine and coarse granted the result is true; on API 29 without
     * background access it is false.
     */
    public boolean checkPermissions() {
        int fineLocation = ContextCompat.checkSelfPermission(mAppContext,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocation = ContextCompat.checkSelfPermission(mAppContext,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int backgroundLocation, finalResult;
        // Background location is only checked separately on Android 10
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            backgroundLocation = ContextCompat.checkSelfPermission(mAppContext,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else {
            backgroundLocation = PackageManager.PERMISSION_GRANTED;
        }
        // Either of fine or coarse being denied fails the check before background access is looked
        // at.
        if (fineLocation == PackageManager.PERMISSION_DENIED || coarseLocation == PackageManager.PERMISSION_DENIED) {
            finalResult = PackageManager.PERMISSION_DENIED;
        } else if (backgroundLocation == PackageManager.PERMISSION_DENIED) {
            finalResult = PackageManager.PERMISSION_DENIED;
        } else {
            finalResult = PackageManager.PERMISSION_GRANTED;
        }
        return finalResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only makes sure the geofencing client exists; it fetches nothing and returns nothing.
     */
    public void getGeoFenceRegisterDevices() {
        if (mGeofencingClient == null) {
            mGeofencingClient = LocationServices.getGeofencingClient(mAppContext);
        }

    }

    /**
     * Caches the provider's last known location asynchronously. A null result leaves
     * mCurrentLocation unchanged and is only logged. Callers cannot see when it finishes, so a
     * buildGeoFence call made straight after may still use the old value.
     */
    @SuppressLint("MissingPermission")
    public void getLastLocation() {
        if (null != mFusedLocationClient) {
            mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {

                    if (location != null) {
                        mCurrentLocation = location;
                        TraceUtil.saveNormalLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Last Known location found getLastLocation()");
                    } else {
                        TraceUtil.saveExceptionLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Last Known location getLastLocation()", "Last Location not found");
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    TraceUtil.saveExceptionLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Last Known location getLastLocation()", "Last Location not found " + e.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Same as the no-argument version, but reports the result to the given listener. The listener
     * runs before mCurrentLocation is updated, so calling getmCurrentLocation inside it still
     * returns the previous value.
     */
    @SuppressLint("MissingPermission")
    public void getLastLocation(final OnSuccessListener listener) {
        if (null != mFusedLocationClient) {
            mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // The listener is called even when the location is null, so it must handle
                    // null.
                    listener.onSuccess(location);
                    if (location != null) {
                        mCurrentLocation = location;
                        TraceUtil.saveNormalLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Last Known location found getLastLocation(OnSuccessListener onSuccessListener)");
                    } else {
                        TraceUtil.saveExceptionLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Last Known location getLastLocation(OnSuccessListener onSuccessListener)", "Last Locaton not found ");
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failure is reported as a success with null, so the listener cannot tell an
                    // error apart from having no known location.
                    listener.onSuccess(null);
                    TraceUtil.saveExceptionLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Last Known location getLastLocation(OnSuccessListener onSuccessListener)", "Last Location not found " + e.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Null until the first update or a successful last-location lookup has stored a value.
     */
    public Location getmCurrentLocation() {
        return mCurrentLocation;
    }

    /**
     * Asks the application instance for the LocationManager instead of mAppContext; returns false
     * when the service cannot be obtained.
     */
    public boolean isLocationEnabled() {
        LocationManager lm = NexxHomeApplication.get_instance().getSystemService(LocationManager.class);
        if (lm != null) {
            return LocationManagerCompat.isLocationEnabled(lm);
        }
        return false;
    }

    /**
     * Acts only on REQUEST_PERMISSIONS_REQUEST_CODE. It walks the permissions and grantResults in
     * step and starts updates for each granted fine-location entry. Example: fine granted,
     * background denied, coarse granted starts updates once.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            } else {
                int ind = 0;
                for (String permission : permissions) {
                    if (grantResults[ind] == PackageManager.PERMISSION_GRANTED && permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // Permission was granted.
                        startLocationUpdates();
                    }
                    ind++;
                }
                // mRequestingLocationUpdates is set asynchronously after the settings check, so
                // here it reflects an earlier successful start, not the one just requested.
                if (mRequestingLocationUpdates) {
                    Log.i(TAG, "Permission granted, updates requested, starting location updates");
                }
            }

        }
    }

    /**
     * Removes the fence for one device. Only when removal succeeds does it clear that device's
     * four home_* preferences and drop its id from the comma-separated last_geofence list. A
     * failed removal leaves the preferences untouched.
     */
    public void removeGeoFenceById(final String deviceId) {
        if (mGeofencingClient == null) {
            mGeofencingClient = LocationServices.getGeofencingClient(mAppContext);
        }
        ArrayList<String> removeGeoFences = new ArrayList<>();
        removeGeoFences.add(deviceId);
        mGeofencingClient.removeGeofences(removeGeoFences).addOnCompleteListener(new OnCompleteListener<Void>() {

            @Override
            public void onComplete(@NonNull final Task<Void> task) {
                if (task.isSuccessful()) {
                    AppPreference.setStringPreferences("home_radius_" + deviceId, "");
                    AppPreference.setStringPreferences("home_lat_" + deviceId, "");
                    AppPreference.setStringPreferences("home_lng_" + deviceId, "");
                    AppPreference.setStringPreferences("home_default_radius_" + deviceId, "");
                    if (!TextUtils.isEmpty(AppPreference.getStringPreferences("last_geofence"))) {
                        // Splitting on the regex trims spaces around commas, so "a, b ,c" gives
                        // [a, b, c]; removing b and joining stores "a,c". Only the first matching
                        // entry is removed.
                        List<String> myList = Arrays.asList(AppPreference.getStringPreferences("last_geofence").split("\\s*,\\s*"));
                        // Arrays.asList returns a fixed-size list, so it is copied into an
                        // ArrayList before the remove.
                        List<String> myArray = new ArrayList<>(myList);
                        myArray.remove(deviceId);
                        AppPreference.setStringPreferences("last_geofence", TextUtils.join(",", myArray).trim());
                    }
                }

            }
        });
    }

    /**
     * Removes several fences in one call. Unlike removeGeoFenceById, it leaves the per-device
     * preferences and last_geofence unchanged.
     */
    public void removeGeoFences(ArrayList<String> removeGeoFences) {
        if (mGeofencingClient == null) {
            mGeofencingClient = LocationServices.getGeofencingClient(mAppContext);
        }
        mGeofencingClient.removeGeofences(removeGeoFences).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                task.isSuccessful();
            }
        });
    }

    /**
     * Requests the location permissions, including background location on Android 10 and above.
     * If the permissions were already requested once, a warning is shown instead on Android 10
     * and above.
     */
    public void requestPermissions() {
        // With an Activity context the "isLocationAttempt" flag decides between a system
        // permission request and a warning snackbar. With any other context the request goes
        // through MainActivity's instance with no flag check, and nothing happens if there is no
        // instance.
        if (mAppContext instanceof Activity) {
            // Whether the location permissions were already requested before.
            boolean isLocationAttempted = AppPreference.getBooleanPreferences("isLocationAttempt");

            String[] permissionList;
            // From Q on, background location is asked for in the same request as fine and coarse
            // location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            } else {
                permissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            }
            if (!isLocationAttempted) {
                ActivityCompat.requestPermissions((Activity) mAppContext,
                        permissionList,
                        REQUEST_PERMISSIONS_REQUEST_CODE);
            } else {
                // Below Q, an earlier attempt means this call does nothing at all.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (mAppContext instanceof Activity) {
                        DialogUtil.showWarningSnackBar(mAppContext, "Your app some feature will work perfectly once you grant Always allow to access the device location.");
                    }
                }
            }
        } else {
            if (MainActivity.getInstance() != null) {
                String[] permissionList;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    permissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                } else {
                    permissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                }
                // Results arrive at MainActivity under the same request code that
                // onRequestPermissionsResult checks for.
                ActivityCompat.requestPermissions(MainActivity.getInstance(), permissionList, REQUEST_PERMISSIONS_REQUEST_CODE);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding, while fixes are still stored.
     */
    public void setmLocationCallback(LocationMangerCallBack locationMangerCallBack) {
        this.locationMangerCallBack = locationMangerCallBack;
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    public void startLocationUpdates() {
        // Clears the stopped flag at once, before the settings check, so fixes from a request that
        // is still active are forwarded again even if this check later fails. Updates begin only
        // after the settings check succeeds and fine or coarse permission is granted; without
        // either, the call quietly does nothing.
        locationUpdateStopped = false;
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    @SuppressLint("MissingPermission")
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.i(TAG, "All location settings are satisfied.");
                        if (ContextCompat.checkSelfPermission(mAppContext,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(mAppContext,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            // The success listener runs on the main thread, so Looper.myLooper()
                            // there gives the main looper, and fixes are delivered to the callback
                            // on the main thread.
                            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                    mLocationCallback, Looper.myLooper());
                            // Set only here; stopLocationUpdates uses it to decide whether a
                            // removal is needed.
                            mRequestingLocationUpdates = true;
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        LogTable logTable = new LogTable();
                        AppPreference.appendLog("Geofence enter Event :" + e.getMessage());
                        // Assumes the failure is an ApiException so that its status code can pick
                        // the branch below.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            // Resolvable settings problem: the system dialog is launched from the
                            // Activity context or from MainActivity. This is skipped when the
                            // build fingerprint contains "generic". The trace row is saved either
                            // way.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                        "location settings ");
                                if (!Build.FINGERPRINT.contains("generic")) {
                                    try {
                                        ResolvableApiException e1 = (ResolvableApiException) e;
                                        if (mAppContext instanceof Activity) {
                                            e1.startResolutionForResult((Activity) mAppContext, REQUEST_CHECK_SETTINGS);
                                        } else if (MainActivity.getInstance() != null) {
                                            e1.startResolutionForResult(MainActivity.getInstance(), REQUEST_CHECK_SETTINGS);
                                        }
                                    } catch (Exception sie) {
                                        Log.i(TAG, "PendingIntent unable to execute request.");
                                    }
                                }

                                logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                                logTable.setScreenName("DeviceTrackGeoFence");
                                logTable.setActivityName("TrackGeofence");
                                logTable.setActivityType("NormalTrace");
                                logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                                logTable.setRemarks("Location settings are not satisfied. Attempting to upgrade " +
                                        "location settings ");
                                break;
                            // The settings cannot be changed from the app, so the requesting flag
                            // is cleared and the reason is logged.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                Log.e(TAG, errorMessage);
                                mRequestingLocationUpdates = false;
                                logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                                logTable.setScreenName("DeviceTrackGeoFence");
                                logTable.setActivityName("TrackGeofence");
                                logTable.setActivityType("NormalTrace");
                                logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                                logTable.setRemarks(errorMessage);
                                break;
                            // Any other status code returns before the save, so no trace row is
                            // written.
                            default:
                                return;
                        }

                        logTable.save();
                    }
                });
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    public void stopLocationUpdates() {
        // Marks updates as stopped first, so the listener stops receiving fixes even when no
        // request was made or while the removal is still pending.
        locationUpdateStopped = true;
        if (!mRequestingLocationUpdates) {
            Log.d(TAG, "stopLocationUpdates: updates never requested, no-op.");
            return;
        }
        // The flag is cleared only when removal completes, whether it succeeded or failed, so a
        // second call before then sends another removal.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        mRequestingLocationUpdates = false;
                    }
                });
    }

    /**
     * Implemented by callers that want fixes. onLocationUpdate receives each batch's first
     * location while updates are not marked as stopped.
     */
    public interface LocationMangerCallBack {
        void onLocationUpdate(Location location);

        void onLocationFailed(String error);
    }
}
