/*
 * Loads and saves the notification settings of two device kinds through the same screen and save
 * button. A garage has one toggle per door event, while an alarm nests its channels under
 * NotifyVia next to flags such as NotifyOnArm. Each half waits until a toggle shows its loaded
 * value before tapping, so the tap changes the loaded value instead of being overwritten by it. It
 * then checks the document ApiStandIn received.
 */
package com.dranetix.nexxhome.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.ToggleButton;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.database.AutoOpenSetting;
import com.dranetix.nexxhome.database.AutoOpenSetting_Table;
import com.dranetix.nexxhome.services.ForgroundService;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.ApiStandIn;

/** Notification settings of a garage and of an alarm, each with its own fields. */
public class NotificationSettingTest extends SettingsTestCase {

    @Test
    public void garageAndAlarmNotificationsAreLoadedAndSaved() {
        Activity garage = openRow(openSettings("Garage Door").get(), "Notifications").get();
        ToggleButton closed = garage.findViewById(R.id.toggleCloseViaNotification);
        // The close toggle is checked only once the API reply is on screen; a tap made before that
        // would be undone by the load.
        waitFor(closed::isChecked);
        tap(closed);
        garage.findViewById(R.id.tvDeviceSettingSave).performClick();
        waitFor(garage::isFinishing); // closes 3 s after the reply
        JsonObject saved = ApiStandIn.document("DeviceNotification", "dev-garage-1").getAsJsonObject();
        // Only the tapped field flips. The open toggle keeps the true it was loaded with.
        assertFalse(saved.get("CloseNotification").getAsBoolean());
        assertTrue(saved.get("OpenNotification").getAsBoolean());

        ApiStandIn.recordPurchase(EMAIL, "101"); // smart disarm is a pro feature
        Activity alarm = openRow(openSettings("Home Alarm").get(), "Notifications").get();
        ToggleButton email = alarm.findViewById(R.id.toggleEmailNotification);
        // The push toggle being checked marks the alarm's settings as loaded.
        waitFor(() -> ((ToggleButton) alarm.findViewById(R.id.togglePushNotification)).isChecked());
        assertTrue(visibleTexts(alarm.getWindow().getDecorView()).contains(alarm.getString(R.string.arm_notify_via_push_notification)));
        tap(email);
        tap(alarm.findViewById(R.id.toggleSmartDisarmNotification));
        alarm.findViewById(R.id.tvDeviceSettingSave).performClick();
        waitFor(alarm::isFinishing);
        // The alarm's settings are kept under a different document name from the garage's.
        saved = ApiStandIn.document("DeviceNotificationSetting", "dev-alarm-1").getAsJsonObject();
        assertTrue(saved.getAsJsonObject("NotifyVia").get("Email").getAsBoolean());
        // NotifyOnArm was not tapped, so it is sent as loaded.
        assertEquals(true, saved.get("NotifyOnArm").getAsBoolean());
        assertTrue(SQLite.select().from(AutoOpenSetting.class).where(AutoOpenSetting_Table.deviceId.eq("dev-alarm-1")).querySingle().isAutoCloseEnable()); // its geofence
        // The service that watches the geofence keeps running, though no device has auto-open on.
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(ForgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // No stop request follows the save, so the service started above is still running.
        assertNull(shadowOf(app).getNextStoppedService());
    }
}
