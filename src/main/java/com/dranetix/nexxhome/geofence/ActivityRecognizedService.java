package com.dranetix.nexxhome.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.dranetix.nexxhome.utils.AppPreference;

import java.util.List;

public class ActivityRecognizedService extends IntentService {
    /**
     * Bicycle shares the vehicle label, and still and unknown share the walking label, so a stored
     * label cannot tell those activities apart.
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
        // Start-only service; binding is refused.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before super queues the intent for the worker. hasResult guards
        // extractResult against intents that carry no result.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            handleDetectedActivities(result.getProbableActivities());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

    }

    /**
     * The list comes most probable first. Its label and confidence are kept for the geofence
     * activations, the label through ForgroundService's "activity_intent" receiver.
     */
    private void handleDetectedActivities(List<DetectedActivity> probableActivities) {
        DetectedActivity activity = probableActivities.get(0);
        String label;
        switch (activity.getType()) {
            case DetectedActivity.IN_VEHICLE:
                label = USER_ACTIVITY_VEHICLE;
                break;
            case DetectedActivity.ON_BICYCLE:
                label = USER_ACTIVITY_BICYCLE;
                break;
            case DetectedActivity.RUNNING:
                label = USER_ACTIVITY_RUNNING;
                break;
            case DetectedActivity.TILTING:
                label = USER_ACTIVITY_TILTING;
                break;
            case DetectedActivity.STILL:
                label = USER_ACTIVITY_STILL;
                break;
            case DetectedActivity.WALKING:
            case DetectedActivity.ON_FOOT:
                label = USER_ACTIVITY_WALKING;
                break;
            default:
                label = USER_ACTIVITY_UNKNOWN;
        }
        AppPreference.setIntPreferences(AppPreference.PREF_KEY_USER_ACTIVITY_CONFIDENCE, activity.getConfidence());
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("activity_intent").putExtra("type", label));
    }
}
