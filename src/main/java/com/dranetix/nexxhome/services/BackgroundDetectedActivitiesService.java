package com.dranetix.nexxhome.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

//This is a service for finding the kind of activities after specific time period.
public class BackgroundDetectedActivitiesService extends Service {

    private static final String TAG = BackgroundDetectedActivitiesService.class.getSimpleName();

    IBinder binder=new LocalBinder(); //Binder variable.

    //Used for Tracking User Activity
    private ActivityRecognitionClient mActivityRecognitionClient;
    private Intent mIntentService; //Intent for DetectedActivitiesIntentService
    private PendingIntent mPendingIntent;

    //Returns a binder through which bound clients can get this service instance.
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //initialise the activity recognition client by calling the constructor of ActivityRecognition client
        mActivityRecognitionClient = new ActivityRecognitionClient(this);
        mIntentService = new Intent(this, DetectedActivitiesIntentService.class);
        // removeActivityUpdates must get a PendingIntent matching this one (same target class and
        // request code 1), so it is kept in a field and reused. FLAG_UPDATE_CURRENT reuses an
        // existing matching PendingIntent instead of creating a second registration.
        mPendingIntent = PendingIntent.getService(this, 1, mIntentService, PendingIntent.FLAG_UPDATE_CURRENT);

        // Updates start as soon as the service is created, whether it was bound or started.
        requestActivityUpdatesButtonHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the registration made in onCreate through the same mPendingIntent.
        removeActivityUpdatesButtonHandler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY makes the system recreate the service after killing it, which runs onCreate
        // again and requests updates again.
        return START_STICKY;
    }

    //Stops receiving updates related to user's activity.
    public void removeActivityUpdatesButtonHandler() {
        // Remove all activity updates for the PendingIntent that was used to request activity updates.
        Task<Void> task = mActivityRecognitionClient.removeActivityUpdates(mPendingIntent);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                Toast.makeText(getApplicationContext(),
                        "Removed activity updates successfully!",
                        Toast.LENGTH_SHORT).show();

            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(), "Failed to remove activity updates!",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    //Starts the request for Activity Updates
    public void requestActivityUpdatesButtonHandler() {
        // The interval is in milliseconds: 30000 asks for a detection roughly every 30 seconds.
        Task<Void> task = mActivityRecognitionClient.requestActivityUpdates(30000, mPendingIntent);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                Toast.makeText(getApplicationContext(), "Successfully requested activity updates",
                        Toast.LENGTH_SHORT).show();
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(),
                        "Requesting activity updates failed to start",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Hands in-process bound clients the running instance so they can call its public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public BackgroundDetectedActivitiesService getServerInstance() {
            return BackgroundDetectedActivitiesService.this;
        }
    }
}
