/*
 * Handles geofence transition broadcasts: each onReceive stores the context, creates a
 * BKLocationManager with this receiver as its callback, and parses a GeofencingEvent from the
 * intent. For a valid event, handleEnterExit takes the first triggering geofence's request id as
 * the key, fills a LogTable row, and forwards the transition to in-process listeners as a local
 * broadcast carrying "id" and "event" extras. An enter event also deletes the DeltaLocation rows
 * for that key, and an exit event posts a user notification through setupChannels. Every receive
 * ends by appending the intent extras to the preference log.
 */
package com.dranetix.nexxhome.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.dranetix.nexxhome.BKLocationManager;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.database.DeltaLocation;
import com.dranetix.nexxhome.database.DeltaLocation_Table;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;

public class GefenceBroadCast extends BroadcastReceiver implements BKLocationManager.LocationMangerCallBack {
  /**
   * Context of the latest onReceive call, overwritten on every broadcast and used for the local
   * broadcasts.
   */
  Context context;
  /**
   * Set to "Android" by setupChannels before the channel and notification are built.
   */
  String channelId;
  BKLocationManager locationManager;

  @Override
  public void onReceive(Context context, Intent intent) {
    this.context = context;
    locationManager = new BKLocationManager(context);
    locationManager.setmLocationCallback(this);
    GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
    // Error events go to handleError, which takes no action, so they only reach the log step
    // below.
    if (geofencingEvent.hasError()) {
      handleError(intent);
    } else {
      handleEnterExit(intent);
    }
    // getExtras can return null for an intent without extras, so the log falls back to a bare
    // prefix.
    if (intent.getExtras() != null) {
      AppPreference.appendLog("Received broadcast: " + intent.getExtras().toString());
    } else {
      AppPreference.appendLog("Received broadcast: ");
    }
  }

  private void handleError(Intent intent) {

  }

  private void handleEnterExit(Intent intent) {
    // The event is parsed again from the same intent; the error branch writes a LogTable row
    // holding the Play services error code.
    GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
    if (geofencingEvent.hasError()) {
      AppPreference.appendLog("Received service error: " + geofencingEvent.toString());
      LogTable logdata = new LogTable();
      logdata.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
      logdata.setScreenName("DeviceTrackGeoFence");
      logdata.setActivityName("Exception");
      logdata.setDeviceId(AppPreference.getStringPreferences("deviceId"));
      logdata.setRemarks("GeofencingEvent error: " + geofencingEvent.getErrorCode());
      logdata.setLogTimeStamp(CommonUtils.getLogTIme());
      logdata.save();
    } else {
      int transition = geofencingEvent.getGeofenceTransition();
      // Only the first triggering geofence is used; when several fire together the others are
      // ignored. Its request id also serves as the device id in the DeltaLocation delete below.
      String key = geofencingEvent.getTriggeringGeofences().get(0).getRequestId();
      AppPreference.appendLog("Received Service : " + key);
      LogTable logdata = new LogTable();
      logdata.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());

      try {
        logdata.setScreenName("DeviceTrackGeoFence");
        logdata.setActivityType("Exception");
        logdata.setLogTimeStamp(CommonUtils.getLogTIme());
        logdata.setDeviceId(AppPreference.getStringPreferences("deviceId"));
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Receivers registered with LocalBroadcastManager for this action string get the geofence id
      // plus an Enter, Exit or Dwell event.
      Intent eventIntent = new Intent("com.dranetix.nexxhome.services.ForgroundService");
      eventIntent.putExtra("id", key);
      // Transitions other than enter, exit and dwell set no remark and send no broadcast, but the
      // log row is still saved after the switch.
      switch (transition) {
        case Geofence.GEOFENCE_TRANSITION_ENTER:
          logdata.setRemarks("GEOFENCE_TRANSITION_ENTER for: " + key);
          try {
            // Clears stored DeltaLocation rows for this key once the device is back inside the
            // fence; a failed delete is only printed and does not stop the broadcast.
            SQLite.delete().from(DeltaLocation.class).where(DeltaLocation_Table.deviceId.eq(key)).execute();
          } catch (Exception e) {
            e.printStackTrace();
          }
          AppPreference.appendLog("Received Service enter : " + key);
          eventIntent.putExtra("event", "Enter");
          LocalBroadcastManager.getInstance(context).sendBroadcast(eventIntent);
          break;
        case Geofence.GEOFENCE_TRANSITION_EXIT:
          logdata.setRemarks("GEOFENCE_TRANSITION_EXIT for: " + key);
          setupChannels(context, "Exit event " + key);
          AppPreference.appendLog("Received Service exit: " + key);
          eventIntent.putExtra("event", "Exit");
          LocalBroadcastManager.getInstance(context).sendBroadcast(eventIntent);
          break;
        case Geofence.GEOFENCE_TRANSITION_DWELL:
          logdata.setRemarks("GEOFENCE_TRANSITION_DWELL for: " + key);
          AppPreference.appendLog("Received Service dwell: " + key);
          eventIntent.putExtra("event", "Dwell");
          LocalBroadcastManager.getInstance(context).sendBroadcast(eventIntent);
          break;
      }
      logdata.save();
    }
  }

  /**
   * Besides creating the channel, this posts the notification; on API 26 and later, creating a
   * channel whose id already exists keeps the user's settings for it.
   */
  private void setupChannels(Context context, String msg) {
    channelId = "Android";
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

      CharSequence adminChannelName = "GeoFence";
      String adminChannelDescription = "NexxHome";

      NotificationChannel adminChannel;
      adminChannel = new NotificationChannel(channelId, adminChannelName, NotificationManager.IMPORTANCE_HIGH);
      adminChannel.setDescription(adminChannelDescription);
      adminChannel.enableLights(true);
      adminChannel.setLightColor(Color.RED);
      adminChannel.enableVibration(true);


      notificationManager.createNotificationChannel(adminChannel);
    }

    // The content intent wraps an empty Intent with no target component.
    PendingIntent p = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    // The later setDefaults call replaces the first, leaving only DEFAULT_LIGHTS, while the sound
    // is given by setSound.
    Notification notification = new NotificationCompat.Builder(context, channelId).
            setDefaults(Notification.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("NexxHome")
            .setContentText(msg)
            .setContentIntent(p)
            .setStyle(new NotificationCompat.BigTextStyle().bigText("Notification"))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setSound(notificationSound)
            .setDefaults(Notification.DEFAULT_LIGHTS)
            .build();
    // Each notification gets a new id from a stored counter, so earlier ones stay visible; e.g. a
    // stored 5 posts this one as 6 and saves 6.
    int id = AppPreference.getIntPreferences("notificationId");
    id++;
    AppPreference.setIntPreferences("notificationId", id);
    notificationManager.notify(id, notification);
    // The default notification sound is also played directly; any exception is caught and logged
    // so the receiver still returns normally.
    try {
      Uri notification1 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      Ringtone r = RingtoneManager.getRingtone(context, notification1);
      r.play();
    } catch (Exception e) {
      e.printStackTrace();
      AppPreference.appendLog("Geofence file not created: " + e.getMessage());
    }
  }

  /**
   * Callbacks required by BKLocationManager.LocationMangerCallBack; location results are not used
   * by this receiver.
   */
  @Override
  public void onLocationUpdate(Location location) {
  }

  @Override
  public void onLocationFailed(String type) {

  }
}
