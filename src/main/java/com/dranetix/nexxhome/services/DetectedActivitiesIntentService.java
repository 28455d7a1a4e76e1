/*
 * Turns Google Play services activity updates into one of the app's activity labels, stores it in
 * AppPreference and broadcasts it locally so in-process listeners see the change. onHandleIntent
 * tells which result kind the intent carries and passes activity types to saveActivity, which maps
 * each to a label. Transition results are checked first, so an intent carrying both kinds is
 * handled as a transition. IntentService handles intents one at a time on its worker thread, so
 * saves never interleave.
 */
package com.dranetix.nexxhome.services;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.dranetix.nexxhome.geofence.ActivityRecognizedService;
import com.dranetix.nexxhome.utils.AppPreference;

/**
 * IntentService that receives the activity updates requested through the PendingIntent of
 * ForgroundService (transition events) and BackgroundDetectedActivitiesService (detected
 * activities). The current activity is kept as a label under "activityRecogition" and sent as the
 * "activity_intent" local broadcast; a detected activity also keeps its confidence.
 */
public class DetectedActivitiesIntentService extends IntentService {

    /**
     * IntentService needs a no-argument constructor so the system can create it; the name passed
     * up labels the worker thread.
     */
    public DetectedActivitiesIntentService() {
        super("DetectedActivitiesIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (ActivityTransitionResult.hasResult(intent)) {
            // Events come oldest first, so the last enter names the current activity. An exit is
            // followed by the enter of the next activity.
            for (ActivityTransitionEvent event : ActivityTransitionResult.extractResult(intent).getTransitionEvents()) {
                // Each enter overwrites the stored label: with enters for STILL then WALKING the
                // stored label ends as the walking one, and two broadcasts go out.
                if (event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    saveActivity(event.getActivityType());
            }
        } else if (ActivityRecognitionResult.hasResult(intent)) {
            DetectedActivity activity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
            // The confidence (0 to 100 in the Play services API) is stored before the label is
            // saved and broadcast, so a receiver woken by the broadcast finds both current.
            AppPreference.setIntPreferences(AppPreference.PREF_KEY_USER_ACTIVITY_CONFIDENCE, activity.getConfidence());
            saveActivity(activity.getType());
        }
    }

    private void saveActivity(int type) {
        String label;
        // WALKING and ON_FOOT share the walking label; every other type, UNKNOWN included, falls
        // to the unknown label.
        switch (type) {
            case DetectedActivity.IN_VEHICLE:
                label = ActivityRecognizedService.USER_ACTIVITY_VEHICLE;
                break;
            case DetectedActivity.ON_BICYCLE:
                label = ActivityRecognizedService.USER_ACTIVITY_BICYCLE;
                break;
            case DetectedActivity.RUNNING:
                label = ActivityRecognizedService.USER_ACTIVITY_RUNNING;
                break;
            case DetectedActivity.TILTING:
                label = ActivityRecognizedService.USER_ACTIVITY_TILTING;
                break;
            case DetectedActivity.STILL:
                label = ActivityRecognizedService.USER_ACTIVITY_STILL;
                break;
            case DetectedActivity.WALKING:
            case DetectedActivity.ON_FOOT:
                label = ActivityRecognizedService.USER_ACTIVITY_WALKING;
                break;
            default:
                label = ActivityRecognizedService.USER_ACTIVITY_UNKNOWN;
        }
        AppPreference.setStringPreferences(AppPreference.PREF_KEY_USER_ACTIVITY, label);
        // The broadcast follows the save, so a receiver of "activity_intent" reads the same value
        // from the "type" extra as from the stored preference.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("activity_intent").putExtra("type", label));
    }
}
