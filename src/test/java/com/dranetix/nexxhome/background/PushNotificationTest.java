/*
 * Feeds Firebase messages straight into MyFirebaseMessagingService.onMessageReceived and reads the
 * results from the shadow NotificationManager: channels, their sound URIs and each notification's
 * content intent. The reminder test clicks a button in the expanded view and runs the intent that
 * click started through NotificationIntentService. It then checks the document ApiStandIn
 * received. The @Before hook clears the device status listener held by the NotificationHelper
 * singleton, because that listener outlives a test and would divert pushes away from
 * notifications.
 */
package com.dranetix.nexxhome.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ApiStandIn;

/** A push shows its notification with its sound; its buttons and new tokens reach the API. */
public class PushNotificationTest extends AppTestCase {

    /**
     * Both fields come from Robolectric's application for the current test and are set again for
     * each test instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** What Firebase hands onMessageReceived: the message's data keys. */
    private static RemoteMessage push(String... keysAndValues) {
        // keysAndValues is read in pairs, key then value, so it needs an even length; push("body",
        // "x") gives the bundle {from=sender, body=x}.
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
        service.onMessageReceived(push("body", "Garage Door is left open", "sound", "garage_open_reminder.wav", "deviceId", "dev-garage-1", "did", "dev-garage-1"));
        service.onMessageReceived(push("body", "Sam's Garage is left open", "sound", "garage_open_reminder.wav", "deviceId", "dev-garage-2", "did", "dev-garage-2"));
        // Notification ids start from the clock, so the shadow's list comes in no fixed order.
        List<Notification> shown = new ArrayList<>(shadowOf(notifications).getAllNotifications());
        // Sorting by each content intent's deviceId extra puts dev-garage-1 at index 0 and
        // dev-garage-2 at index 1, which the index-based asserts below rely on.
        shown.sort(Comparator.comparing(n -> shadowOf(n.contentIntent).getSavedIntent().getStringExtra("deviceId")));

        assertEquals("NexxGarage_Reminder", shown.get(0).getChannelId());
        // The channel's sound is the package's resource URI for the raw resource named after the
        // push's "sound" value without its .wav suffix.
        assertEquals("android.resource://com.dranetix.nexxhome/" + R.raw.garage_open_reminder,
                notifications.getNotificationChannel("NexxGarage_Reminder").getSound().toString());
        // Each notification opens its own device.
        assertEquals("dev-garage-1", shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("deviceId"));
        assertEquals("dev-garage-2", shadowOf(shown.get(1).contentIntent).getSavedIntent().getStringExtra("deviceId"));

        // The first reminder's "1 hour" button; the host runs its intent in NotificationIntentService.
        shown.get(0).bigContentView.apply(app, null).findViewById(R.id.btnSnoozOneHrs).performClick();
        Robolectric.buildIntentService(NotificationIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        // Only the first device gets a notification document, with LeftOpenNotification true and
        // TemporaryDisableNotifications 1.
        waitFor(() -> ApiStandIn.document("DeviceNotification", "dev-garage-1") != null);
        JsonObject reminder = ApiStandIn.document("DeviceNotification", "dev-garage-1").getAsJsonObject();
        assertTrue(reminder.get("LeftOpenNotification").getAsBoolean());
        assertEquals(1, reminder.get("TemporaryDisableNotifications").getAsInt());
        // The snooze applies to the tapped reminder alone, so the second device has no document.
        assertNull(ApiStandIn.document("DeviceNotification", "dev-garage-2"));
        // The snoozed reminder's notification is removed, leaving the second as the only one
        // shown.
        assertEquals(List.of(shown.get(1)), shadowOf(notifications).getAllNotifications());

        // A new token is sent for the signed-in account, and the first PushTokens entry holds it.
        service.onNewToken("token-2");
        waitFor(() -> ApiStandIn.account(EMAIL).has("PushTokens"));
        assertEquals("token-2", ApiStandIn.account(EMAIL).getAsJsonArray("PushTokens").get(0).getAsJsonObject().get("Token").getAsString());
    }

    @Test
    public void armButtonForAnAlarmWithoutJustDriveSendsNothing() {
        signIn();
        // The intent is built by hand with action "4" and the device id and coordinates as extras,
        // then handled directly by the service.
        Intent arm = new Intent(app, NotificationIntentService.class).setAction("4")
                .putExtra("deviceId", "dev-alarm-1").putExtra("lat", 37.7749).putExtra("lng", -122.4194);
        Robolectric.buildIntentService(NotificationIntentService.class, arm).create().handleIntent();
        // The assertion is about an absence, so it can only cover the requests recorded by the
        // time this call returns.
        waitFor(() -> true);
        assertTrue(ApiStandIn.requests().stream().noneMatch(r -> r.endsWith("ActivateDevice")));
    }

    @Test
    public void soundsFromTheFilesFolderGoThroughTheProviderOthersAreRefused() throws IOException {
        // The sound file is written into the app's files folder first, so the push's sound name
        // points at an existing file there.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "door.wav"))) {
            out.write(new byte[]{1});
        }
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(push("body", "Front door opened", "sound", "door.wav"));
        // A sound in the files folder becomes a content URI of the app's provider under sounds/,
        // not a file path.
        assertEquals("content://com.dranetix.nexxhome.provider/sounds/door.wav",
                notifications.getNotificationChannel("NexxAlarm_zone_door").getSound().toString());

        // A name outside the files folder gets no sound of its own; a push without data shows nothing.
        service.onMessageReceived(push("body", "Gate opened", "sound", "../shared_prefs/x.wav", "activityType", "OpenGate"));
        assertTrue(shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> n.getChannelId().equals("Nexx_NoSoundOpenGate")));
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        // The empty message adds nothing, so the count stays at the two notifications shown
        // earlier.
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
    }
}
