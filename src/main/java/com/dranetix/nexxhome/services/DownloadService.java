/*
 * Fetches a spoken-audio .wav file for each alarm zone name and stores it in the app's files
 * directory, skipping names whose file already exists. onHandleIntent picks the source: a "zones"
 * string list in the intent extras fills zoneNames and runs downloadByName; otherwise a JSON zone
 * list held in preferences is parsed into zoneList and handled by download. Both walkers work on
 * the head of their list, remove it when it is done and call themselves again, so the list is the
 * queue shared with the asynchronous SpeechClient callbacks. The boolean argument marks a retry: a
 * failed request is tried once more with true, and a second failure drops the zone.
 */
package com.dranetix.nexxhome.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.SpeechClient;
import com.dranetix.nexxhome.models.Zone;
import com.dranetix.nexxhome.models.ZonesPost;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class DownloadService extends IntentService {
    private NotificationManager notificationManager;
    /**
     * Queue of Zone objects parsed from the stored JSON; download always works on index 0 and
     * removes that entry once it is handled.
     */
    ArrayList<Zone> zoneList = new ArrayList<>();
    /**
     * Queue of plain zone names taken from the intent extras, consumed from index 0 by
     * downloadByName.
     */
    ArrayList<String> zoneNames = new ArrayList<>();

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * isActive is false for a first attempt at the head zone and true when that same zone is being
     * retried after a failed request.
     */
    private void download(boolean isActive) {
        if (zoneList.size() > 0) {
            Zone zone = zoneList.get(0);
            // Names that are empty or still the default label, e.g. "Zone 3" for zone number 3
            // (compared ignoring case), have no custom audio to fetch and are dropped without a
            // request.
            if (TextUtils.isEmpty(zone.getZoneName()) || zone.getZoneName().equalsIgnoreCase("Zone " + zone.getZoneNumber())) {
                zoneList.remove(0);
                download(false);
                TraceUtil.saveNormalLog("AlarmZone", "SaveAlarmZone", "", "", "skip " + isActive + " " + zone.getZoneName());
            } else {
                // The file name is the zone name lowercased with spaces and every non-alphanumeric
                // character removed, e.g. "Back Door #2" becomes "backdoor2" and the file
                // backdoor2.wav; two names that reduce to the same string share one file.
                String name = zone.getZoneName().toLowerCase().replace(" ", "").replaceAll("[^A-Za-z0-9]", "");
                File file = new File(NexxHomeApplication.get_instance().getFilesDir() + "/" + name + ".wav");
                // An existing file means the audio was fetched before, so the zone is removed and
                // the walk moves on without a request.
                if (!file.exists()) {
                    String timeStamp = CommonUtils.getLogTIme();
                    SpeechClient.getSpeechFile(zone.getZoneName(),
                            new ApiResponse<Response<ResponseBody>>() {
                                @Override
                                public void onSuccess(Response<ResponseBody> response) {
                                    // Only an HTTP 200 counts as success; the body is read as a
                                    // string and handed to saveFile together with the target file.
                                    if (response.isSuccessful() && response.code() == 200) {
                                        String content = null;
                                        // If reading the body throws, content stays null and the
                                        // flow still goes on to saveFile and then to the next
                                        // zone.
                                        try {
                                            content = response.body().string();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        CommonUtils.saveFile(content, file);
                                        zoneList.remove(0);
                                        download(false);
                                    } else {
                                        // Retry rule: on a first failure (isActive false) the same
                                        // head zone is requested again with isActive true; when
                                        // that retry also fails, the zone is removed and the next
                                        // one starts fresh, so each zone gets at most two
                                        // requests.
                                        if (isActive) {
                                            zoneList.remove(0);
                                            download(false);
                                        } else {
                                            download(true);
                                        }
                                        TraceUtil.saveExceptionLog("AlarmZone", "SaveAlarmZone", timeStamp, CommonUtils.getLogTIme(),
                                                "server error " + isActive + " " + name, response.message() + " " + response.errorBody());
                                    }
                                }

                                @Override
                                public void onFailed(Throwable throwable) {
                                    // The same two-attempt rule as a non-200 response, applied
                                    // when the request itself fails.
                                    if (isActive) {
                                        zoneList.remove(0);
                                        download(false);
                                    } else {
                                        download(true);
                                    }

                                    TraceUtil.saveExceptionLog("AlarmZone", "SaveAlarmZone", timeStamp, CommonUtils.getLogTIme(),
                                            "server error " + isActive + " " + name, throwable.getLocalizedMessage());
                                }
                            });
                } else {
                    zoneList.remove(0);
                    download(false);
                    TraceUtil.saveNormalLog("AlarmZone", "SaveAlarmZone", "", "", "file exit " + isActive + " " + name);
                }
            }
        } else {
            // With the queue empty the stored zone JSON is cleared, so a later start without a
            // zones extra finds an empty string and stops at once.
            AppPreference.setPrefZonesList("");
            stopSelf();
            TraceUtil.saveNormalLog("AlarmZone", "SaveAlarmZone", "", "", "Stoped " + isActive);
        }
    }

    /**
     * Same head-of-list walk as download but over raw names, with no default-name filter and
     * without clearing the stored zone list at the end.
     */
    private void downloadByName(boolean isActive) {
        if (zoneNames.size() > 0) {
            String zone = zoneNames.get(0);
            if (TextUtils.isEmpty(zone)) {
                zoneNames.remove(0);
                downloadByName(false);
                TraceUtil.saveNormalLog("AlarmZone", "SaveAlarmZone", "", "", "skip " + isActive + " " + zone);
            } else {
                String name = zone.toLowerCase().replace(" ", "").replaceAll("[^A-Za-z0-9]", "");
                File file = new File(NexxHomeApplication.get_instance().getFilesDir() + "/" + name + ".wav");
                if (!file.exists()) {
                    String timeStamp = CommonUtils.getLogTIme();
                    SpeechClient.getSpeechFile(zone,
                            new ApiResponse<Response<ResponseBody>>() {
                                @Override
                                public void onSuccess(Response<ResponseBody> response) {
                                    if (response.isSuccessful() && response.code() == 200) {
                                        String content = null;
                                        try {
                                            content = response.body().string();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        CommonUtils.saveFile(content, file);
                                        zoneNames.remove(0);
                                        // Here the walk continues only while names remain, so when
                                        // the last name finishes inside a callback the chain ends
                                        // without entering the empty-list branch below.
                                        if (zoneNames.size() > 0)
                                            downloadByName(false);
                                    } else {
                                        if (isActive) {
                                            zoneNames.remove(0);
                                            if (zoneNames.size() > 0)
                                                downloadByName(false);
                                        } else if (zoneNames.size() > 0) {
                                            downloadByName(true);
                                        }

                                        TraceUtil.saveExceptionLog("AlarmZone", "SaveAlarmZone", timeStamp, CommonUtils.getLogTIme(),
                                                "server error " + isActive + " " + name, response.message() + " " + response.errorBody());
                                    }
                                }

                                @Override
                                public void onFailed(Throwable throwable) {
                                    if (isActive) {
                                        zoneNames.remove(0);
                                        if (zoneNames.size() > 0)
                                            downloadByName(false);
                                    } else if (zoneNames.size() > 0) {
                                        downloadByName(true);
                                    }

                                    TraceUtil.saveExceptionLog("AlarmZone", "SaveAlarmZone", timeStamp, CommonUtils.getLogTIme(),
                                            "server error " + isActive + " " + name, throwable.getLocalizedMessage());
                                }
                            });
                } else {
                    if (zoneNames.size() > 0)
                        zoneNames.remove(0);
                    downloadByName(false);
                    TraceUtil.saveNormalLog("AlarmZone", "SaveAlarmZone", "", "", "file exit " + isActive + " " + name);
                }
            }
        } else {
            // Reached when the queue is already empty at the time of a call, for example a zones
            // extra holding an empty list.
            stopSelf();
            TraceUtil.saveNormalLog("AlarmZone", "SaveAlarmZone", "", "", "Stoped " + isActive);
        }
    }

    /* Used to build and start foreground service. */
    private void runAsForeground() {
        // Below API 26 notification channels do not exist, so an empty id is passed; from API 26 a
        // channel id is set and setupChannels runs first.
        String NOTIFICATION_CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID = "DownloadingZones";
            setupChannels();
        }
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_notification)
                .setContentTitle("Nexx")
                .setContentText("Nexx downloading zones files...")
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .build();

        // startForeground ties the notification to this service, so it stays shown while the
        // service runs in the foreground.
        startForeground(4003, notification);
    }

    /**
     * Needs API 26 because NotificationChannel and the channel methods of NotificationManager do
     * not exist before it.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setupChannels() {
        CharSequence adminChannelName = "Nexx Download";
        String adminChannelDescription = "Downloading customs zones resource";

        NotificationChannel adminChannel;
        adminChannel = new NotificationChannel("Nexx_" + "DownloadingZones", adminChannelName, NotificationManager.IMPORTANCE_HIGH);
        adminChannel.setDescription(adminChannelDescription);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);
        // All channel work is skipped while the notificationManager field is null.
        if (notificationManager != null) {
            // Recreate the channel so its settings are applied again
            List<NotificationChannel> navigationChannels = notificationManager.getNotificationChannels();
            for (NotificationChannel notificationChannel1 : navigationChannels) {
                // Ids are compared ignoring case, so a channel whose id matches in any letter case
                // is deleted before the new one is created.
                if (notificationChannel1.getId().equalsIgnoreCase("Nexx_" + "DownloadingZones")) {
                    notificationManager.deleteNotificationChannel(notificationChannel1.getId());
                }
            }
            notificationManager.createNotificationChannel(adminChannel);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The zones extra takes priority; the stored preference list is used only when the intent,
        // its extras or that list is absent.
        if (intent != null && intent.getExtras() != null && intent.getExtras().getStringArrayList("zones") != null) {
            ArrayList<String> zones = intent.getExtras().getStringArrayList("zones");
            zoneNames.addAll(zones);
            downloadByName(false);
        } else {
            String zonesStr = AppPreference.getPrefZonesList();
            // An empty stored string means nothing is pending, so the service stops without
            // parsing.
            if (!zonesStr.isEmpty()) {
                // The stored JSON must map onto ZonesPost; its getZone list is appended to any
                // zones already queued.
                ZonesPost zones = new Gson().fromJson(zonesStr, ZonesPost.class);
                zoneList.addAll(zones.getZone());
                download(false);
            } else {
                Log.e("Download", "Stopped");
                stopSelf();
            }
        }
    }
}
