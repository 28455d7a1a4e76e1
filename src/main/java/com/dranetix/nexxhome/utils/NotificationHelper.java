/*
 * Turns incoming Firebase Cloud Messaging payloads into Android notifications for garage, gate and
 * alarm events, through one shared instance. setMessage stores the context and reads the body and
 * data map. It maps the sound name to a bundled raw resource or a file in app storage, sets the
 * channelId field, and hands everything to showNotification. showNotification builds a plain,
 * full-screen alarm or reminder notification, rebuilds its channel on Android O and later so the
 * chosen sound applies, and posts it unless a registered status listener takes the event. The
 * context and channelId fields persist between messages on the shared instance, so setMessage must
 * run before showNotification.
 */
package com.dranetix.nexxhome.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.NotificationIntentService;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.SplashActivity;
import com.dranetix.nexxhome.interfaces.OnDeviceStatusReceivedInterface;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationHelper {
    private static NotificationHelper mNotificationHelper;
    /**
     * Fetched again on every showNotification call, once a context is available.
     */
    private NotificationManager notificationManager;
    /**
     * Set by each setMessage call and read by showNotification, so it holds the context that came
     * with the latest message.
     */
    private Context context;
    /**
     * Starts from the current time in seconds, so ids keep rising across process restarts. Each
     * post gets a new id, so notifications never replace one another.
     */
    private static final AtomicInteger idCounter = new AtomicInteger((int) (System.currentTimeMillis() / 1000L));
    /**
     * Static, so a listener registered through any instance applies to every message. While it is
     * non-null it receives events instead of a notification being posted; on Android O and later,
     * TRIGGERED events are still posted.
     */
    public static OnDeviceStatusReceivedInterface onDeviceStatusReceivedInterface;

    /**
     * Resolved channel id, kept across messages on the shared instance. setMessage's sound mapping
     * sets it, and so does showNotification, which only takes the payload's channel_id while this
     * is empty.
     */
    private String channelId = "";
    private static final String TAG = "NotificationHelper";

    /**
     * The atomic increment gives concurrent callers distinct ids.
     */
    public static int getID() {
        return idCounter.incrementAndGet();
    }

    /**
     * Creates the instance lazily on the first call and returns that same instance afterwards.
     */
    public static NotificationHelper getInstance() {
        if (mNotificationHelper == null)
            mNotificationHelper = new NotificationHelper();
        return mNotificationHelper;
    }

    /**
     * Builds a low-importance channel with a red light and vibration; showNotification raises it
     * to high importance and sets its sound before registering it. It needs API 26, and it is only
     * called inside the Android O branch.
     */
    @SuppressLint("NewApi")
    private NotificationChannel getNotificationChannel(String channelId, String title) {


        NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_LOW);
        // Configure the notification channel.
        channel.setDescription("");
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);
        return channel;
    }

    /**
     * Builds and posts one notification. devId goes into the tap intent for the splash screen and
     * deviceId into the reminder buttons. channel_Id is the payload's channel id, used only when
     * no id is already held. The ringer mode decides whether a TRIGGERED alarm also plays its
     * sound through a MediaPlayer.
     */
    private void showNotification(String title, String devId, String channel_Id, String msg, Uri soundUri, String activityType, int contentAvaiable, boolean isReminder, String deviceId) {
        LogUtil.displayErrorLog("showNotification", "Oreo");
        // Fetched here because the context is only known after setMessage has stored it.
        notificationManager = ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE));
        boolean isSilent = false;
        int valuedndMode = -1;
        AudioManager am;
        am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // Silent and vibrate both count as silent; any other mode keeps the default false.
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    isSilent = true;
                    Log.e("MyApp", "Silent mode");
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    isSilent = true;
                    Log.e("MyApp", "Vibrate mode");
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    isSilent = false;
                    Log.e("MyApp", "Normal mode");
                    break;
            }
        }
        try {
            // Read only for the log below. If the setting is missing, the exception leaves -1 and
            // the method carries on.
            valuedndMode = Settings.Global.getInt(context.getContentResolver(), "zen_mode");
            Log.e("MyApp", valuedndMode == 0 ? "Off mode" : "On mode");
            TraceUtil.saveNormalLog("PushNotification", "NotificationReceived", "", "", "Device slient mode is off " + isSilent + " dnd=" +valuedndMode +  " 0=off 1 - If DnD is on - Priority Only\n" +
                    "2 - If DnD is on - Total Silence\n" +
                    "3 - If DnD is on - Alarms Only");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this.context, SplashActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TASK
        // restarts the app's task at the splash screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("deviceId", devId);

        // Taken once, so the tap intent, the button intents and the notify call all share the same
        // id.
        int notifyId = getID();
        // The notification id is the request code, so each notification keeps its own deviceId.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        TraceUtil.saveNormalLog("PushNotification", "NotificationReceived", "", "", "showNotification activiytType : " + activityType + " deviceId: " + deviceId + " msg: " + msg + " isReminder:" + isReminder);
        NotificationCompat.Builder notificationBuilder;

        if (isReminder) {
            RemoteViews customView = new RemoteViews(this.context.getPackageName(), R.layout.exapnd_view);
            Intent snoozeOneHourIntent = new Intent(this.context, NotificationIntentService.class);
            snoozeOneHourIntent.setAction("1");
            snoozeOneHourIntent.putExtra("deviceId", deviceId);
            snoozeOneHourIntent.putExtra("id", notifyId);
            // Each button's request code is notifyId * 4 plus its action, so no two buttons of any
            // reminders share a PendingIntent.
            customView.setOnClickPendingIntent(R.id.btnSnoozOneHrs, PendingIntent.getService(this.context, notifyId * 4 + 1, snoozeOneHourIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent snoozeTwoHoursIntent = new Intent(this.context, NotificationIntentService.class);
            snoozeTwoHoursIntent.setAction("2");
            snoozeTwoHoursIntent.putExtra("deviceId", deviceId);
            snoozeTwoHoursIntent.putExtra("id", notifyId);
            // For notifyId 1000 the codes are 4000 for disable and 4001 to 4003 for snooze. Ids
            // start near the epoch-seconds count, so the product leaves the int range and wraps.
            // The four codes of an id still differ from those of any other id less than 2^30 away.
            customView.setOnClickPendingIntent(R.id.btnSnoozTwoHrs, PendingIntent.getService(this.context, notifyId * 4 + 2, snoozeTwoHoursIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent snoozeThreeHoursIntent = new Intent(this.context, NotificationIntentService.class);
            snoozeThreeHoursIntent.setAction("3");
            snoozeThreeHoursIntent.putExtra("deviceId", deviceId);
            snoozeThreeHoursIntent.putExtra("id", notifyId);
            customView.setOnClickPendingIntent(R.id.btnSnoozThreeHrs, PendingIntent.getService(this.context, notifyId * 4 + 3, snoozeThreeHoursIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent disableIntent = new Intent(this.context, NotificationIntentService.class);
            disableIntent.setAction("0");
            disableIntent.putExtra("deviceId", deviceId);
            disableIntent.putExtra("id", notifyId);
            customView.setOnClickPendingIntent(R.id.btnSnoozDisable, PendingIntent.getService(this.context, notifyId * 4, disableIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            customView.setTextViewText(R.id.content_title, title);
            customView.setTextViewText(R.id.content_text, msg);

            // The custom view with the snooze and disable buttons appears only in the expanded
            // state; the collapsed state shows the plain title and text. channelId here is the
            // currently held value; on Android O and later, setChannelId below replaces it with
            // the resolved id.
            notificationBuilder = new NotificationCompat.Builder(this.context, channelId).setSmallIcon(R.drawable.logo_notification).setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setContentTitle(title).setContentText(msg).setCustomBigContentView(customView).setAutoCancel(true).setContentIntent(pendingIntent).setSound(soundUri);
        } else if (activityType.equalsIgnoreCase("TRIGGERED")) {

            // TRIGGERED alarms open the splash screen as a full-screen intent, with high priority
            // and the alarm category, and have no separate content intent.
            notificationBuilder = new NotificationCompat.Builder(this.context, channelId).setSmallIcon(R.drawable.logo_notification).setContentTitle(title).setContentText(msg).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(NotificationCompat.CATEGORY_ALARM).setSound(soundUri).setFullScreenIntent(pendingIntent, true);
        } else
            notificationBuilder = new NotificationCompat.Builder(this.context, channelId).setSmallIcon(R.drawable.logo_notification).setContentTitle(title).setContentText(msg).setAutoCancel(true).setContentIntent(pendingIntent).setSound(soundUri);

        // TRIGGERED notifications skip this, so they keep the default visibility and get no
        // default vibration.
        if (!activityType.equalsIgnoreCase("TRIGGERED")) {
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtil.appendLog("DshowNotification: oreo");

            try {
                // Without an activity type no channel can be named, so nothing is created or
                // posted.
                if (TextUtils.isEmpty(activityType))
                    return;
                // With a sound, an id already held is kept, such as the garage-closed id set by
                // setMessage. Failing that the payload's channel_Id is used, and only when both
                // are empty a fixed prefix plus the activity type. Without a sound the field is
                // overwritten with a no-sound prefix plus the activity type, keeping these
                // channels apart from the sounded ones.
                if (soundUri != null) {
                    if (TextUtils.isEmpty(channel_Id) && TextUtils.isEmpty(channelId)) {
                        channelId = "Nexx_" + activityType;
                    } else {
                        if (TextUtils.isEmpty(channelId))
                            channelId = channel_Id;
                    }
                }
                else {
                    channelId = "Nexx_NoSound" + activityType;
                }

                // An app can't change a channel's sound or importance after the channel is
                // created, so the old channel is deleted and rebuilt with the current sound.
                if (notificationManager != null && notificationManager.getNotificationChannel(channelId) != null) {
                    notificationManager.deleteNotificationChannel(channelId);
                }
                NotificationChannel notificationChannel = getNotificationChannel(channelId, "Nexx" + activityType);
                notificationBuilder.setChannelId(channelId);
                // Both branches raise the channel to high importance. Without a payload sound the
                // channel gets the default notification sound, and soundUri is reassigned so the
                // player below has a source.
                if (soundUri != null) {
                    notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setSound(soundUri, new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build());
                } else {
                    notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION) // This specifies the type of sound
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION) // This specifies the usage scenario
                            .build();

                    // Set the default notification sound for the notification channel
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    notificationChannel.setSound(soundUri, audioAttributes);
                }
                if (notificationManager != null)
                    notificationManager.createNotificationChannel(notificationChannel);

                // While a listener is registered, non-TRIGGERED events go to it and no
                // notification is posted, although the channel has already been rebuilt. TRIGGERED
                // alarms fall through and are posted.
                if (this.onDeviceStatusReceivedInterface != null && !activityType.equalsIgnoreCase("TRIGGERED")) {
                    try {
                        TraceUtil.saveNormalLog("PushNotification", "NotificationReceived", "", "", "showNotification activiytType : " + activityType + " deviceId: " + deviceId + " msg: " + msg + " isShowing:false");
                        onDeviceStatusReceivedInterface.onDeviceStatusReceived();
                    } catch (Exception e) {
                        e.printStackTrace();
                        TraceUtil.saveExceptionLog("PushNotification", "NotificationReceived", "", "", "showNotification activiytType : " + activityType + " deviceId: " + deviceId + " msg: " + msg + " isReminder:" + isReminder, e.getLocalizedMessage());
                    }
                    return;
                }

                // An empty message leaves the rebuilt channel in place but posts nothing.
                if (!(TextUtils.isEmpty(msg))) {
                    Notification notification = notificationBuilder.build();
                    notificationManager.notify(notifyId, notification);
                    // In silent or vibrate mode the channel sound won't be heard, so a TRIGGERED
                    // alarm plays its sound directly.
                    if (isSilent && activityType.equalsIgnoreCase("TRIGGERED")) {
                        final MediaPlayer mMediaPlayer = new MediaPlayer();
                        mMediaPlayer.setDataSource(context, soundUri);
                        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager != null) {
                            // The current music-stream level is captured before raising the stream
                            // to maximum, so the completion listener can restore it.
                            final int originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                            mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                            mMediaPlayer.setLooping(false);
                            mMediaPlayer.setVolume(100L, 100L);
                            // prepare blocks until the source is ready. An IOException from it or
                            // from setDataSource reaches the outer catch after the notification
                            // has already been posted.
                            mMediaPlayer.prepare();
                            mMediaPlayer.start();
                            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
                                }
                            });
                        }
                    }
                    TraceUtil.saveNormalLog("PushNotification", "NotificationReceived", "", "", "showNotification activiytType : " + activityType + " deviceId: " + deviceId + " msg: " + msg + " isShowing:true");
                }
            } catch (Exception e) {
                e.printStackTrace();
                TraceUtil.saveExceptionLog("PushNotification", "NotificationReceived", "", "", "showNotification activiytType : " + activityType + " deviceId: " + deviceId + " msg: " + msg + " isReminder:" + isReminder, e.getLocalizedMessage());
            }
        } else {
            try {
                // Before Android O there are no channels, so the sound is set on the builder
                // itself.
                if (soundUri != null)
                    notificationBuilder.setSound(soundUri);

                // Before Android O a registered listener takes every event, TRIGGERED ones
                // included, and nothing is posted.
                if (this.onDeviceStatusReceivedInterface != null) {
                    TraceUtil.saveNormalLog("PushNotification", "NotificationReceived", "", "", "showNotification activiytType : " + activityType + " deviceId: " + deviceId + " msg: " + msg + " isShowing:false");
                    this.onDeviceStatusReceivedInterface.onDeviceStatusReceived();

                } else if (!TextUtils.isEmpty(msg)) {
                    TraceUtil.saveNormalLog("PushNotification", "NotificationReceived", "", "", "showNotification activiytType : " + activityType + " deviceId: " + deviceId + " msg: " + msg + " isShowing:true");
                    Notification notification = notificationBuilder.build();
                    notificationManager.notify(notifyId, notification);
                    // Here the alarm plays only when the alarm stream volume is non-zero, and the
                    // music stream level is left unchanged.
                    if (isSilent && activityType.equalsIgnoreCase("TRIGGERED")) {
                        final MediaPlayer mMediaPlayer = new MediaPlayer();
                        mMediaPlayer.setDataSource(context, soundUri);
                        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                            mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                            mMediaPlayer.setLooping(false);
                            mMediaPlayer.prepare();
                            mMediaPlayer.start();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                TraceUtil.saveExceptionLog("PushNotification", "NotificationReceived", "", "", "showNotification activiytType : " + activityType + " deviceId: " + deviceId + " msg: " + msg + " isReminder:" + isReminder, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved before the check. The
     * separator is appended so that /data/files2/a.wav doesn't count as inside /data/files. An
     * IOException from resolving a path is caught by setMessage's handler.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Writes the static field, so the listener applies across instances; passing null makes
     * messages post notifications again.
     */
    public void setDeviceStatusInterface(OnDeviceStatusReceivedInterface onDeviceStatusReceivedInterface) {
        NotificationHelper.onDeviceStatusReceivedInterface = onDeviceStatusReceivedInterface;
    }

    /**
     * Entry point for each received push. Only a non-empty data map leads to showNotification;
     * otherwise the message is just logged. Any exception is logged and the message is dropped.
     */
    public void setMessage(Context context, RemoteMessage remoteMessage, String packageName) {
        this.context = context;
        String message = "";
        // A notification payload's body takes precedence over the data map's body key.
        if (remoteMessage.getNotification() != null) {
            message = remoteMessage.getNotification().getBody();
        } else {
            remoteMessage.getData();
            message = remoteMessage.getData().get("body");
        }

        TraceUtil.saveNormalLog("PushNotification", "NotificationReceived", "", "", "setMessage msg: " + message + " data:" + remoteMessage.getData().toString());
        if (remoteMessage.getData().size() > 0) {
            try {

                // A known sound name below replaces this activity type.
                String actType = remoteMessage.getData().containsKey("activityType") ? remoteMessage.getData().get("activityType") : "";
                String actSound;
                actSound = remoteMessage.getData().containsKey("sound") ? remoteMessage.getData().get("sound") : null;
                Uri soundUri = null;
                boolean isReminder = false;
                // for existing sound
                if (actSound != null && !TextUtils.isEmpty(actSound)) {

                    // Each known sound name picks a bundled raw resource, a fixed activity type
                    // and a fixed channel id. The gate-opening and gate-reminder sounds share one
                    // channel id, and only garage_open_reminder.wav marks the message as a
                    // reminder with snooze buttons. Any other name changes nothing unless a
                    // matching file exists.
                    switch (actSound) {
                        case "garagedoor_closed.wav":
                            actType = "Close";
                            // An android.resource URI addresses the raw resource by package name
                            // and numeric resource id.
                            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + R.raw.garagedoor_closed);
                            channelId = "NexxGarage_Closed";
                            break;
                        case "alarm_sensordetection.wav":
                            actType = "SensorDetection";
                            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + R.raw.alarm_sensordetection);
                            channelId = "NexxAlarm_Sensor";
                            break;
                        case "fire_triggered.wav":
                            actType = "FireAlert";
                            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + R.raw.fire_triggered);
                            channelId = "NexxAlarm_fire";
                            break;
                        case "garagedoor_opening.wav":
                            actType = "OPEN";
                            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + R.raw.garagedoor_opening);
                            channelId = "NexxGarage_Opening";
                            break;
                        case "garage_open_reminder.wav":
                            actType = "Reminder";
                            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + R.raw.garage_open_reminder);
                            channelId = "NexxGarage_Reminder";
                            isReminder = true;
                            break;
                        case "gate_closed.wav":
                            actType = "CloseGate";
                            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + R.raw.gate_closed);
                            channelId = "NexxGate_Closed";
                            break;
                        case "gate_opening.wav":
                            actType = "OpenGate";
                            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + R.raw.gate_opening);
                            channelId = "NexxGate_Opening";
                            break;
                        case "gate_open_reminder.wav":
                            actType = "OpenGateReminder";
                            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + R.raw.gate_open_reminder);
                            channelId = "NexxGate_Opening";
                            break;
                        case "alarm_armed.wav":
                            actType = "ARMED";
                            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + R.raw.alarm_armed);
                            channelId = "NexxAlarm_Armed";
                            break;
                        case "alarm_disarmed.wav":
                            actType = "DISARMED";
                            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + R.raw.alarm_disarmed);
                            channelId = "NexxAlarm_disarmed";
                            break;
                        case "alarm_triggered.wav":
                            actType = "TRIGGERED";
                            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + R.raw.alarm_triggered);
                            channelId = "NexxAlarm_triggered";
                            break;
                        default:
                            // newly added sounds
                            File soundDir = NexxHomeApplication.get_instance().getFilesDir();
                            String soundPath = soundDir + "/" + actSound;
                            File soundfile = new File(soundPath);
                            // The file must exist and must resolve inside the app's files
                            // directory.
                            if (soundfile.exists() && isInsideFolder(soundDir, soundfile)) {
                                actType = "DISARMED";
                                soundUri = FileProvider.getUriForFile(NexxHomeApplication.get_instance(), NexxHomeApplication.get_instance().getPackageName() + ".provider", soundfile);
                                // Every downloaded sound is treated as a DISARMED event and gets
                                // its own channel named after the file; for zone2.wav the suffix
                                // is zone2. replace removes every .wav occurrence, not only a
                                // trailing one.
                                channelId = "NexxAlarm_zone_" + actSound.replace(".wav", "");
                            }
                            break;
                    }
                }
                // Covers a notification payload whose body is empty.
                if (TextUtils.isEmpty(message) && remoteMessage.getData().containsKey("body")) {
                    message = remoteMessage.getData().get("body");
                }
                String devId = remoteMessage.getData().containsKey("deviceId") ? remoteMessage.getData().get("deviceId") : "";
                // This local shadows the field. It carries the payload's channel_id into
                // showNotification's channel_Id parameter, while the field keeps the id set by the
                // sound mapping.
                String channelId = remoteMessage.getData().containsKey("channel_id") ? remoteMessage.getData().get("channel_id") : "";
                String newStatus = remoteMessage.getData().containsKey("notId") ? remoteMessage.getData().get("notId") : "";
                // did becomes the splash intent's deviceId extra, and the deviceId key goes to the
                // reminder buttons. Integer.parseInt throws on a non-numeric content-available
                // value, which skips the notification entirely.
                showNotification("Nexx", remoteMessage.getData().containsKey("did") ? remoteMessage.getData().get("did") : "", channelId, message, soundUri, actType, remoteMessage.getData().containsKey("content-available") ? Integer.parseInt(remoteMessage.getData().get("content-available")) : 0, isReminder, devId);

                TraceUtil.saveNormalLog("PushNotification", "setMessage NotificationReceived", "", "", "activiytType : " + actType +
                        " deviceId: " + devId + " msg: " + message + " data:" + remoteMessage.getData().toString());
            } catch (Exception e) {
                e.printStackTrace();

                // Logging is wrapped again so that a failure while recording the exception can't
                // escape the messaging callback.
                try {
                    TraceUtil.saveExceptionLog("PushNotification", "setMessage NotificationReceived", "", "", message, e.getLocalizedMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    TraceUtil.saveExceptionLog("PushNotification", "NotificationReceived", "", "", message, ex.getLocalizedMessage());
                }
            }
        } else {
            TraceUtil.saveNormalLog("PushNotification", "NotificationReceived", "", "", message);
        }
    }
}
