/*
 * Receives activity-recognition intents from Google Play services. When a result is present,
 * onStartCommand extracts the probable activities and hands them to handleDetectedActivities;
 * IntentService then queues the intent for onHandleIntent on its worker thread. The constants are
 * label strings for activity kinds.
 */
package com.dranetix.nexxhome.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.List;

public class ActivityRecognizedService extends IntentService {
    /**
     * Several labels share a value: vehicle and bicycle are both "Driving", still and walking are
     * both "Walking", and unknown reuses the still label. A string comparison therefore cannot
     * tell these kinds apart.
     */
    public static final String USER_ACTIVITY_VEHICLE = "Driving";
    public static final String USER_ACTIVITY_BICYCLE = "Driving";
    public static final String USER_ACTIVITY_STILL = "Walking";
    public static final String USER_ACTIVITY_WALKING = "Walking";
    public static final String USER_ACTIVITY_RUNNING = "Running";
    public static final String USER_ACTIVITY_UNKNOWN = USER_ACTIVITY_STILL;
    public static final String USER_ACTIVITY_TILTING = "TILTING";
    public static final String USER_ACTIVITY_SEPERATOR = ":";

    public ActivityRecognizedService() {
        super("ActivityRecognizedService");
    }

    public ActivityRecognizedService(String name) {
        super(name);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without a recognition result skip extraction but still reach super and are
        // queued.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            handleDetectedActivities(result.getProbableActivities());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

    }

    private void handleDetectedActivities(List<DetectedActivity> probableActivities) {

    }
}
