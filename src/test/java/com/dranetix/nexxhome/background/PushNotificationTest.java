package com.dranetix.nexxhome.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.NotificationIntentService;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.fcm.MyFirebaseMessagingService;
import com.dranetix.nexxhome.utils.NotificationHelper;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ApiStandIn;

/** Job 30: a push shows its notification with its sound; its buttons and new tokens reach the API. */
public class PushNotificationTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** What Firebase hands onMessageReceived: the message's data keys. */
    private static RemoteMessage push(String... keysAndValues) {
        Bundle data = new Bundle();
        data.putString("from", "sender");
        for (int i = 0; i < keysAndValues.length; i += 2)
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage(data);
    }

    /** A plug screen opened by an earlier test would take every push in place of a notification. */
    @Before
    public void noScreenListens() {
        NotificationHelper.getInstance().setDeviceStatusInterface(null);
    }

    @Test
    public void reminderShowsWithItsSoundAndItsButtonSnoozesOnTheServer() {
        signIn();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(push("body", "Garage Door is left open", "sound", "garage_open_reminder.wav", "deviceId", "dev-garage-1"));

        assertEquals("NexxGarage_Reminder", shadowOf(notifications).getAllNotifications().get(0).getChannelId());
        assertEquals("android.resource://com.dranetix.nexxhome/" + R.raw.garage_open_reminder,
                notifications.getNotificationChannel("NexxGarage_Reminder").getSound().toString());

        // The host runs the "1 hour" button's intent in NotificationIntentService.
        PendingIntent oneHour = PendingIntent.getService(app, 0, new Intent(app, NotificationIntentService.class).setAction("1"), PendingIntent.FLAG_NO_CREATE);
        Robolectric.buildIntentService(NotificationIntentService.class, shadowOf(oneHour).getSavedIntent()).create().handleIntent();
        waitFor(() -> ApiStandIn.document("DeviceNotification", "dev-garage-1") != null);
        JsonObject reminder = ApiStandIn.document("DeviceNotification", "dev-garage-1").getAsJsonObject();
        assertTrue(reminder.get("LeftOpenNotification").getAsBoolean());
        assertEquals(1, reminder.get("TemporaryDisableNotifications").getAsInt());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        service.onNewToken("token-2");
        waitFor(() -> ApiStandIn.account(EMAIL).has("PushTokens"));
        assertEquals("token-2", ApiStandIn.account(EMAIL).getAsJsonArray("PushTokens").get(0).getAsJsonObject().get("Token").getAsString());
    }

    @Test
    public void soundsFromTheFilesFolderGoThroughTheProviderOthersAreRefused() throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "door.wav"))) {
            out.write(new byte[]{1});
        }
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(push("body", "Front door opened", "sound", "door.wav"));
        assertEquals("content://com.dranetix.nexxhome.provider/sounds/door.wav",
                notifications.getNotificationChannel("NexxAlarm_zone_door").getSound().toString());

        // A name outside the files folder gets no sound of its own; a push without data shows nothing.
        service.onMessageReceived(push("body", "Gate opened", "sound", "../shared_prefs/x.wav", "activityType", "OpenGate"));
        assertEquals("Nexx_NoSoundOpenGate", shadowOf(notifications).getAllNotifications().get(1).getChannelId());
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
    }
}
