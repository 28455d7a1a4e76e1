/*
 * Reacts to geofence transitions delivered as intents. onHandleIntent runs on the IntentService
 * worker thread and decodes each GeofencingEvent. It writes one LogTable row per triggering
 * geofence, or a single row for an error. It stores enter and exit times in AppPreference under
 * keys built from the geofence request id, and broadcasts each transition locally so receivers in
 * this process can act on it. Entering also clears the DeltaLocation rows whose deviceId equals
 * that request id, so the request id doubles as a device id. runAsForeground and setupChannels are
 * a separate notification path: on Android O and later setupChannels must run first, because it
 * sets the channel id that runAsForeground's builder reads.
 */
package com.dranetix.nexxhome.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.database.DeltaLocation;
import com.dranetix.nexxhome.database.DeltaLocation_Table;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;

import java.util.List;

public class GeoFencingService extends IntentService {

    private final Handler handler = new Handler();
    /**
     * Channel id used by both notification builders. Only setupChannels assigns it ("Android"), so
     * before that call it is null, and that null is what runAsForeground passes below Android O.
     */
    String notificationChannelId;
    /**
     * No-argument constructor the system uses to create the service; it names the worker thread
     * "GeoFencingService".
     */
    public GeoFencingService() {
        super("GeoFencingService");
    }

    // Used to name the worker thread, important only for debugging.
    public GeoFencingService(String name) {
        super(name);
    }

    /**
     * Promotes the service to a foreground service with a persistent notification that opens
     * MainActivity when tapped. On O and later it first calls setupChannels with empty text, which
     * also posts and sounds a separate alert before the foreground notification exists.
     */
    private void runAsForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            setupChannels("", "");
        }
        Intent notificationIntent = new Intent(GeoFencingService.this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(GeoFencingService.this,
                0, notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this, notificationChannelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("NexxHome")
                .setContentText("NexxHome is running...")
                .setAutoCancel(false)
                .setContentIntent(pendingIntent).build();

        startForeground(1337, notification);
    }


    /**
     * Recreates the channel, then posts a high-priority alert whose title is built from
     * messageDesc and whose body is address, then plays the default notification ringtone. Below O
     * only the channel step is skipped, and the id still becomes "Android".
     */
    private void setupChannels(String address, String messageDesc) {
        notificationChannelId = "Android";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, "GeoFence", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("NexxHome " + messageDesc);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);

            // Any existing channel with the same id, matched case-insensitively, is deleted before
            // creating it. That lets a changed description or importance take effect, since
            // createNotificationChannel leaves most settings of an existing channel unchanged.
            List<NotificationChannel> notificationChannelList = notificationManager.getNotificationChannels();
            for (NotificationChannel channel : notificationChannelList) {
                if (channel.getId().equalsIgnoreCase(notificationChannelId)) {
                    notificationManager.deleteNotificationChannel(channel.getId());
                }
            }
            notificationManager.createNotificationChannel(notificationChannel);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = new NotificationCompat.Builder(this, notificationChannelId)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("NexxHome " + messageDesc)
                .setContentText(address)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Notification"))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.FLAG_INSISTENT)
                .build();

        // Each alert takes a new id from a persisted counter, so alerts do not replace one
        // another. With nothing stored the counter reads 0, so the first alert gets id 1 and the
        // next gets 2, and the count carries on across restarts.
        int notificationId = AppPreference.getIntPreferences(AppPreference.PREF_KEY_NOTIFICATION_ID);
        notificationId += 1;
        AppPreference.setIntPreferences(AppPreference.PREF_KEY_NOTIFICATION_ID, notificationId);
        notificationManager.notify(notificationId, notification);

        //setup sound here
        try {
            // Plays the ringtone directly, on top of the notification's own sound. A null ringtone
            // or a playback error is caught and only logged, so the notification already posted
            // stays.
            Uri notification1 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification1);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
            AppPreference.appendLog("Geofence file not created: " + e.getMessage());
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreference.appendLog("Geofence service created : ");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // An error event records only the numeric error code; it produces no broadcast and changes
        // no preference.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            LogTable normalLog = new LogTable();
            normalLog.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            normalLog.setScreenName("DeviceTrackGeoFence");
            normalLog.setActivityName("Exception");
            normalLog.setDeviceId(AppPreference.getStringPreferences(AppPreference.PREF_KEY_VALUE_UUID));
            normalLog.setRemarks("GeofencingEvent error: " + geofencingEvent.getErrorCode());
            normalLog.setLogTimeStamp(CommonUtils.getLogTIme());
            normalLog.save();
        } else {
            // The transition is read once per event and applies to every geofence in the list,
            // since one event can be triggered by several geofences at once.
            int transition = geofencingEvent.getGeofenceTransition();
            List<Geofence> geofenceList = geofencingEvent.getTriggeringGeofences();
            for (Geofence geofence : geofenceList) {
                String id = geofence.getRequestId();
                AppPreference.appendLog("Received Service : " + id);
                // The log setup sits in a try, so a failing timestamp or device-id lookup still
                // leaves a row that is saved below.
                LogTable normalLog = new LogTable();
                normalLog.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                try {
                    normalLog.setScreenName("DeviceTrackGeoFence");
                    normalLog.setActivityType("NormalTrace");
                    normalLog.setLogTimeStamp(CommonUtils.getLogTIme());
                    normalLog.setDeviceId(AppPreference.getStringPreferences(AppPreference.PREF_KEY_VALUE_UUID));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The action string is a local broadcast name, not a component. Only receivers
                // registered with LocalBroadcastManager in this process under that action see it,
                // with the extras "id" and "event" ("Enter", "Exit" or "Dwell").
                Intent intent1 = new Intent("com.dranetix.nexxhome.services.ForgroundService");
                intent1.putExtra("id", id);
                switch (transition) {
                    case Geofence.GEOFENCE_TRANSITION_ENTER:
                        normalLog.setRemarks("GEOFENCE_TRANSITION_ENTER for: " + id);
                        try {
                            // Clears the stored DeltaLocation rows for this id on entry. A failed
                            // delete is printed and does not stop the rest of the enter handling.
                            SQLite.delete().from(DeltaLocation.class).where(DeltaLocation_Table.deviceId.eq(id)).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The entry time is stored under "Enter_" plus the id, e.g. "Enter_42" for
                        // request id "42".
                        AppPreference.setStringPreferences("Enter_" + id, CommonUtils.getCurrentLocalDateToUtc());
                        AppPreference.appendLog("Received Service enter : " + id);
                        intent1.putExtra("event", "Enter");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                        break;
                    case Geofence.GEOFENCE_TRANSITION_EXIT:
                        normalLog.setRemarks("GEOFENCE_TRANSITION_EXIT for: " + id);
                        // Exit only records the time under "Exit_" plus the id and broadcasts; it
                        // touches no database rows.
                        AppPreference.setStringPreferences("Exit_" + id, CommonUtils.getCurrentLocalDateToUtc());
                        intent1.putExtra("event", "Exit");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                        break;
                    // Dwell neither stores a time nor touches the database.
                    case Geofence.GEOFENCE_TRANSITION_DWELL:
                        normalLog.setRemarks("GEOFENCE_TRANSITION_DWELL for: " + id);
                        AppPreference.appendLog("Received Service dwell: " + id);
                        intent1.putExtra("event", "Dwell");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                        break;
                }
                // Runs for every geofence, so a transition other than the three above still saves
                // a row, just without remarks and without a broadcast.
                normalLog.save();
            }
        }
    }
}
