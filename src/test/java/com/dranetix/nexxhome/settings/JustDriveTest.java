/*
 * Drives the Just Drive screen for a garage door and for a plug, reaching it through the
 * SettingsTestCase helpers. Each save is checked in three places: the DeviceAutoOpen document that
 * ApiStandIn keeps, the AutoOpenSetting row in the local database, and the ForgroundService start
 * or stop that the application shadow records. The garage test also goes through the disclaimer
 * dialog and the radius screen, and it hands the radius screen's result back by hand. Each second
 * visit opens the screens afresh, so the toggles it shows come from what the first save stored.
 */
package com.dranetix.nexxhome.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ToggleButton;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.settings.AutoOpenSettingActivity;
import com.dranetix.nexxhome.activities.settings.SetLocationRadiusActivity;
import com.dranetix.nexxhome.database.AutoOpenSetting;
import com.dranetix.nexxhome.database.AutoOpenSetting_Table;
import com.dranetix.nexxhome.services.ForgroundService;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiStandIn;

/** Just Drive with its disclaimer and trigger radius, for a garage and for a plug. */
public class JustDriveTest extends SettingsTestCase {

    /**
     * The shadow of this application records every activity and service the app starts or stops,
     * and the assertions read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void garageJustDriveIsSavedWithTheAcceptedDisclaimerAndRadius() {
        Activity justDrive = openRow(openSettings("Garage Door").get(), "Just Drive").get();
        justDrive.findViewById(R.id.ivAOEndClock).performClick(); // a device never set up: its Just Drive defaults
        // Switching Just Drive on is what brings up the disclaimer, so the dialog is taken from
        // ShadowDialog right after this tap.
        tap(justDrive.findViewById(R.id.toggleAOEnable));
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        // A save while the disclaimer is still unticked must be refused with an alert and must
        // send no PUT, as the next two lines check.
        justDrive.findViewById(R.id.tvDeviceSettingSave).performClick(); // not accepted yet
        assertEquals("Please accept all disclaimer", alertMessage());
        assertNull(ApiStandIn.lastBody("PUT", "NexxGarage/DeviceAutoOpen"));

        acceptDisclaimer(disclaimer);
        assertFalse(disclaimer.isShowing());

        justDrive.findViewById(R.id.btnAOSetTriggerRadius).performClick();
        // The request is only peeked, so next() below can still start the radius screen. This
        // intent is kept so that receiveResult can match the result to the request.
        Intent pick = shadowOf(app).peekNextStartedActivityForResult().intent;
        Activity radius = next().get(); // the map never loads here; the radius still does
        // Two steps down from the radius that the screen opens with land on the 90 asserted below.
        radius.findViewById(R.id.tvMinus).performClick();
        radius.findViewById(R.id.tvMinus).performClick();
        radius.findViewById(R.id.tvLocationSave).performClick();
        assertEquals(90, shadowOf(radius).getResultIntent().getIntExtra("radius", 0));
        // Robolectric does not pass a result from one activity to another on its own, so the
        // radius screen's result intent is handed to Just Drive here, paired with the original
        // request.
        shadowOf(justDrive).receiveResult(pick, Activity.RESULT_OK, shadowOf(radius).getResultIntent());

        justDrive.findViewById(R.id.tvDeviceSettingSave).performClick();
        waitFor(justDrive::isFinishing);
        // The save went through only if the screen finished, so the document is read after that
        // wait.
        JsonObject saved = ApiStandIn.document("DeviceAutoOpen", "dev-garage-1").getAsJsonObject();
        assertTrue(saved.get("IsAutoOpenEnabled").getAsBoolean());
        assertEquals(90, saved.get("PreferredRadius").getAsInt());
        assertEquals("Demo User", saved.get("AgreedBy").getAsString());
        // The signed statements are stored as one string, beginning with the first one ticked in
        // acceptDisclaimer.
        assertTrue(saved.get("ComplianceStatements").getAsString().startsWith("I will make sure the door path is clear"));
        // The same save is written to the local database; the row is looked up by device id.
        AutoOpenSetting row = SQLite.select().from(AutoOpenSetting.class).where(AutoOpenSetting_Table.deviceId.eq("dev-garage-1")).querySingle();
        assertTrue(row.isAutoOpenEnable());
        assertEquals(90, row.getRadius().intValue());
        assertEquals(37.7749, row.getLatitude(), 0.0001);
        // An enabled Just Drive makes the app start ForgroundService; the shadow returns the next
        // started service in order.
        assertEquals(ForgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void garageAutoCloseIsShownAndKeptWhenJustDriveIsSavedAgain() {
        Activity justDrive = openRow(openSettings("Garage Door").get(), "Just Drive").get();
        tap(justDrive.findViewById(R.id.toggleAOEnable));
        acceptDisclaimer(ShadowDialog.getLatestDialog());
        // Auto-close is switched on once the disclaimer has been accepted, so this save is not
        // refused.
        tap(justDrive.findViewById(R.id.toggleAOEnableClose));
        justDrive.findViewById(R.id.tvDeviceSettingSave).performClick();
        waitFor(justDrive::isFinishing);
        assertTrue(ApiStandIn.document("DeviceAutoOpen", "dev-garage-1").getAsJsonObject().get("IsAutoCloseEnabled").getAsBoolean());

        // A fresh pass from Home reopens Just Drive, so the auto-close toggle shows what was
        // loaded back, not what the first screen held.
        Activity again = openRow(openSettings("Garage Door").get(), "Just Drive").get();
        assertTrue(((ToggleButton) again.findViewById(R.id.toggleAOEnableClose)).isChecked());
        // This save is made without touching anything, and the document check below shows that
        // auto-close is sent as it was loaded.
        again.findViewById(R.id.tvDeviceSettingSave).performClick();
        waitFor(again::isFinishing);
        assertTrue(ApiStandIn.document("DeviceAutoOpen", "dev-garage-1").getAsJsonObject().get("IsAutoCloseEnabled").getAsBoolean());
    }

    @Test
    public void plugSwitchesOnWhenArrivingThenJustDriveIsStopped() {
        Activity justDrive = openRow(openSettings("Lamp Plug").get(), "Just Drive").get();
        // For a plug, turning on the arrival action is enough to save. This flow shows no
        // disclaimer.
        tap(justDrive.findViewById(R.id.toggleEnterOn));
        justDrive.findViewById(R.id.tvDeviceSettingSave).performClick();
        waitFor(justDrive::isFinishing);
        assertEquals("ON", ApiStandIn.document("DeviceAutoOpen", "dev-plug-1").getAsJsonObject().get("OnEnterActivationType").getAsString());
        AutoOpenSetting row = SQLite.select().from(AutoOpenSetting.class).where(AutoOpenSetting_Table.deviceId.eq("dev-plug-1")).querySingle();
        assertEquals("ON", row.getOnEnterActivationType());
        assertEquals(ForgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Activity again = openRow(openSettings("Lamp Plug").get(), "Just Drive").get();
        assertTrue(((ToggleButton) again.findViewById(R.id.toggleEnterOn)).isChecked());
        // The second tap clears the arrival action. The save then sends Just Drive as disabled and
        // asks the service to stop.
        tap(again.findViewById(R.id.toggleEnterOn));
        again.findViewById(R.id.tvDeviceSettingSave).performClick();
        waitFor(again::isFinishing);
        assertFalse(ApiStandIn.document("DeviceAutoOpen", "dev-plug-1").getAsJsonObject().get("IsAutoOpenEnabled").getAsBoolean());
        // The shadow returns the stop requests in order, so this one is the stop that followed the
        // second save.
        assertEquals(ForgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
