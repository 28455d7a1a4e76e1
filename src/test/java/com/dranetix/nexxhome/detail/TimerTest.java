/*
 * Tests the countdown timer screen of a device, opened from the timer row of its detail screen,
 * and checks what ApiStandIn keeps under DeviceTimer for that device. The first test starts a
 * timer and reopens the screen to see the running timer the server reports. It then stops that
 * timer and starts a new one after a rejected attempt. The second test checks which error appears
 * when Start is tapped with nothing chosen. The helpers share the same flow: tap an action icon,
 * set hours and minutes in the time picker and, for start, wait until Stop appears.
 */
package com.dranetix.nexxhome.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiStandIn;

/** The countdown timer of a device, reached from its status screen. */
public class TimerTest extends AppTestCase {

    @Test
    public void startsCountdownShowsServerTimerAndStopsIt() {
        signIn();
        Screens.detail("dev-garage-1").findViewById(R.id.llDeviceTimer).performClick();
        Activity timer = waitForNext();
        // Waiting for the screen's first timer request means the choices below come after its
        // reply.
        Screens.waitForRequest("GET api/Domain/NexxGarage/DeviceTimer");
        start(timer, R.id.ivTimerCloseDeSelected, 1, 30);
        JsonObject kept = ApiStandIn.document("DeviceTimer", "dev-garage-1").getAsJsonObject();
        // Picking the close action stores EventType 2. The open action later stores 1, and the
        // hour and minute are stored as picked.
        assertEquals(2, kept.get("EventType").getAsInt());
        assertEquals(1, kept.get("ScheduleHour").getAsInt());
        assertEquals(30, kept.get("ScheduleMinute").getAsInt());

        // Opened again, the screen shows the running timer the server reports and stops it.
        Screens.detail("dev-garage-1").findViewById(R.id.llDeviceTimer).performClick();
        Activity again = waitForNext();
        // The countdown appears only after the reopened screen has loaded the timer. The stored 1
        // hour 30 shows as "1 hrs" in the countdown and as zero-padded "01 Hrs" and "30 Min" in
        // the fields.
        waitFor(() -> visibleTexts(again.findViewById(R.id.rlCountdown)).contains("1 hrs"));
        assertTrue(visibleTexts(again.getWindow().getDecorView()).containsAll(List.of("01 Hrs", "30 Min", "Stop")));
        again.findViewById(R.id.btnStopTimer).performClick();
        waitFor(() -> visibleTexts(again.getWindow().getDecorView()).contains("Start"));
        // Stopping keeps the timer but marks it as not enabled, and the hour field goes back to
        // "00 Hrs".
        assertFalse(ApiStandIn.document("DeviceTimer", "dev-garage-1").getAsJsonObject().get("IsEnabled").getAsBoolean());
        assertTrue(visibleTexts(again.getWindow().getDecorView()).contains("00 Hrs"));

        // Opened after the stop, the screen starts a new timer.
        Screens.detail("dev-garage-1").findViewById(R.id.llDeviceTimer).performClick();
        Activity third = waitForNext();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the stopped timer has come
        // A start that the server turns down leaves the stopped timer free to change.
        ApiStandIn.failNext("DeviceTimer", 500);
        // pick is used instead of start because a rejected start never shows Stop.
        pick(third, R.id.ivTimerOpenDeSelected, 0, 45);
        third.findViewById(R.id.btnStartTimer).performClick();
        // Once the progress dialog closes after the 500 reply, the chosen action must still be
        // editable.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Tapping the selected open icon clears it, which shows the action can still be changed.
        third.findViewById(R.id.ivTimerOpenSelected).performClick();
        assertEquals(View.GONE, third.findViewById(R.id.ivTimerOpenSelected).getVisibility());
        start(third, R.id.ivTimerOpenDeSelected, 0, 45);
        // The retry succeeds, and the open action is stored as EventType 1.
        assertEquals(1, ApiStandIn.document("DeviceTimer", "dev-garage-1").getAsJsonObject().get("EventType").getAsInt());
    }

    /** Picks the action and the duration, taps Start and waits for Stop. */
    private static void start(Activity timer, int action, int hour, int minute) {
        pick(timer, action, hour, minute);
        timer.findViewById(R.id.btnStartTimer).performClick();
        waitFor(() -> visibleTexts(timer.getWindow().getDecorView()).contains("Stop"));
    }

    /** Picks the action and the duration. */
    private static void pick(Activity timer, int action, int hour, int minute) {
        // The action is tapped before the duration, so both are set before Start in the start
        // helper.
        timer.findViewById(action).performClick();
        timer.findViewById(R.id.tvTimerHour).performClick();
        waitFor(() -> true);
        // The cast assumes the hour tap opened the most recent dialog. If any other dialog is the
        // latest, the cast fails.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The single picker sets the hour and the minute together; the positive button confirms
        // both.
        picker.updateTime(hour, minute);
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void startWithoutActionOrDurationShowsWhatIsMissingAndSendsNothing() {
        signIn();
        Screens.detail("dev-plug-1").findViewById(R.id.llDeviceTimer).performClick();
        Activity timer = waitForNext();
        Screens.waitForRequest("GET api/Domain/NexxPlug/DeviceTimer");

        // With nothing chosen, the missing action is reported first.
        timer.findViewById(R.id.btnStartTimer).performClick();
        assertTrue(Screens.textsAfterSnackbar(timer).contains(timer.getString(R.string.error_select_timer_action)));
        // Once an action is chosen, the missing duration is reported next.
        timer.findViewById(R.id.ivTimerOnDeSelected).performClick();
        timer.findViewById(R.id.btnStartTimer).performClick();
        assertTrue(Screens.textsAfterSnackbar(timer).contains(timer.getString(R.string.error_select_hour_minute)));
        // No timer was stored for the plug, so neither tap reached the server.
        assertNull(ApiStandIn.document("DeviceTimer", "dev-plug-1"));
    }
}
