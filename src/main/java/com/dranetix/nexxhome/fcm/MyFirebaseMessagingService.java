/*
 * Receives Firebase Cloud Messaging pushes and token refreshes, and can build a reminder
 * notification. Each incoming message is logged twice through TraceUtil and, if the screen is off,
 * a timed wake lock is taken before the message goes to the NotificationHelper singleton. A new
 * token is compared with the one saved under the "prefKeyPushToken" preference; when it differs it
 * is saved and, if the device is online, sent to the server. The notification builder pairs a
 * collapsed title and text with a custom expanded layout whose two buttons start
 * NotificationIntentService with the actions "left" and "right".
 */
package com.dranetix.nexxhome.fcm;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dranetix.nexxhome.NotificationIntentService;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.SplashActivity;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.NotificationHelper;
import com.dranetix.nexxhome.utils.TraceUtil;

/**
 * Receives Firebase Cloud Messaging messages and token updates.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Builds a channel at low importance with lights and vibration; the caller raises the
     * importance before registering it.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel getNotificationChannel(String channelID, String channelName) {

        NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setDescription("");
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        return notificationChannel;
    }

    /**
     * Needs a non-null NotificationManager on API 26 and above, because the final notify call is
     * outside the null check.
     */
    private void showNotificaiton(String title, String message, Uri alarmSound) {

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "NexxGarage_Reminder";

        Intent notificationIntent = new Intent(this, SplashActivity.class);
        // Tapping the notification body opens SplashActivity; FLAG_UPDATE_CURRENT replaces the
        // extras of any matching pending intent already held.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.exapnd_view);

        Intent left = new Intent(this, NotificationIntentService.class);
        left.setAction("left");
        // Both button intents use request code 0, but their actions differ, so Android keeps them
        // as two separate PendingIntents rather than one overwriting the other.
        PendingIntent pendingLeft = PendingIntent.getService(this, 0, left, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.btnSnoozOneHrs, pendingLeft);

        Intent right = new Intent(this, NotificationIntentService.class);
        right.setAction("right");
        PendingIntent pendingRight = PendingIntent.getService(this, 0, right, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.btnSnoozTwoHrs, pendingRight);

        expandedView.setTextViewText(R.id.content_title, title);
        expandedView.setTextViewText(R.id.content_text, message);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setCustomBigContentView(expandedView)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(alarmSound);
        // Repeats the expanded-view setting already made in the builder chain, with the same
        // RemoteViews, so it has no further effect.
        notificationBuilder.setCustomBigContentView(expandedView);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Sound and importance of an existing channel cannot be changed once it is created, so
            // the channel is deleted first and then recreated with the current settings.
            if (notificationManager != null && notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) != null) {
                notificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID);
            }

            NotificationChannel channel = getNotificationChannel(NOTIFICATION_CHANNEL_ID, "NexxReminder");
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            // Raises importance from LOW to HIGH before createNotificationChannel, so HIGH is the
            // level that takes effect.
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);

            // With no sound given, the channel falls back to the system default notification tone,
            // using the same audio attributes as the custom sound.
            if (alarmSound != null) {

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                channel.setSound(alarmSound, audioAttributes);

            } else {
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                channel.setSound(uri, audioAttributes);
            }
            if(notificationManager != null)
                notificationManager.createNotificationChannel(channel);
            notificationManager.notify(1, notificationBuilder.build());

        }

    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        LogUtil.displayErrorLog(TAG, "From: " + remoteMessage.getFrom());

        TraceUtil.saveNormalLog("MyFirebaseMessagingService", "onMessageReceived",
                "", "", remoteMessage.toString());
        TraceUtil.saveNormalLog("PushNotification", "NotificationReceived",
                "", "", "onMessageReceived body : " + remoteMessage.getData().toString());

        // Wake-lock errors are only logged, so the message still reaches NotificationHelper below.
        try {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
            // Taken only while the screen is not interactive; when the screen is on, the message
            // is passed on with no wake lock.
            if(pm != null && !pm.isInteractive()){
                @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wakeLock = pm.newWakeLock(
                        PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.PARTIAL_WAKE_LOCK, "myApp:notificationLock");
                // The timeout is 10 × 60 × 1000 = 600000 ms, after which the lock is released
                // automatically even though no release call is made here.
                wakeLock.acquire(10*60*1000L /*10 minutes*/);
            }
        }catch (Exception e){
            LogUtil.displayException(TAG + "notification", e);
        }
        // All parsing and display of the message payload is left to NotificationHelper, which gets
        // the service context and the package name.
        NotificationHelper.getInstance().setMessage(MyFirebaseMessagingService.this, remoteMessage,
                getPackageName());
    }

    /**
     * Called when a new registration token is generated.
     *
     * @param refreshedToken the new Firebase Cloud Messaging token.
     */
    @Override
    public void onNewToken(@NonNull String refreshedToken) {

        super.onNewToken(refreshedToken);
        LogUtil.displayErrorLog(TAG,"Refreshed token: " + refreshedToken);

        // The comparison ignores case; an equal token skips both the save and the upload.
        if(!refreshedToken.equalsIgnoreCase(AppPreference.getStringPreferences("prefKeyPushToken"))) {

            // Send token to your app server.
            AppPreference.setStringPreferences("prefKeyPushToken", refreshedToken);
            // The token is already saved at this point, so when the device is offline a later call
            // with the same token takes the equal branch and skips the upload. Both arguments
            // carry the value just stored.
            if(NetworkUtil.isOnline(MyFirebaseMessagingService.this) )  {
                CommonUtils.sendRegistrationToServer(MyFirebaseMessagingService.this,
                        refreshedToken, AppPreference.getStringPreferences("prefKeyPushToken"));
            }
        }
    }
}
