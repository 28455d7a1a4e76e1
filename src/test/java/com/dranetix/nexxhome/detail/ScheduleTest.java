/*
 * Covers listing, adding, editing and validating schedules for the garage device, always entered
 * through its status screen's schedule row. Each test clicks through AddScheduleActivity, saves,
 * waits for the screen to finish and then reads the DeviceSchedule array that ApiStandIn keeps for
 * the device. The array starts with one schedule. A successful add therefore appears at index 1 of
 * two entries, and an edit keeps the size at one.
 */
package com.dranetix.nexxhome.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.detail.AddScheduleActivity;
import com.dranetix.nexxhome.activities.detail.ScheduleActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import standin.ApiStandIn;

/** The schedules of a device, listed from its status screen; one added, one edited. */
public class ScheduleTest extends AppTestCase {

    /** Opens the time picker of the new schedule and takes the time it offers. */
    private static void pickTime(AddScheduleActivity add) {
        add.findViewById(R.id.rlAddScheduleTime).performClick();
        // The dialog fragment is looked up by its tag only after waitFor has seen it, because
        // calling getDialog on a null lookup would throw.
        waitFor(() -> add.getFragmentManager().findFragmentByTag("TimePicker") != null);
        DialogFragment picker = (DialogFragment) add.getFragmentManager().findFragmentByTag("TimePicker");
        // The OK button accepts whatever time the picker opened with, so callers read the chosen
        // time back from the screen and never set one themselves.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    @Test
    public void addsRepeatingScheduleFromDoorScreenAndListsItBack() throws Exception {
        signIn();
        Screens.detail("dev-garage-1").findViewById(R.id.llDeviceSchedule).performClick();
        // The controller is kept, not only the activity, so the list can be paused while the add
        // screen is in front and resumed afterwards.
        ActivityController<ScheduleActivity> list = Screens.nextController();
        // Waiting for the GET stops the test from checking rows before the list has asked for
        // them.
        Screens.waitForRequest("GET api/Domain/NexxGarage/DeviceSchedule");
        waitFor(() -> visibleTexts(list.get().findViewById(R.id.rvSchedules)).contains("Close"));

        list.get().findViewById(R.id.llAddNewSchedule).performClick();
        list.pause();
        AddScheduleActivity add = waitForNext();
        add.findViewById(R.id.ivScheduleOpenDeSelected).performClick();
        add.findViewById(R.id.rlRepeatEvery).performClick();
        add.findViewById(R.id.tvMonday).performClick();
        add.findViewById(R.id.tvFriday).performClick();
        pickTime(add);
        // Builds the time as hour:minute AM/PM from three labels, the same form the new list row
        // must contain after the save.
        String shown = ((TextView) add.findViewById(R.id.tvAddHour)).getText() + ":"
                + ((TextView) add.findViewById(R.id.tvAddMinute)).getText() + " " + ((TextView) add.findViewById(R.id.tvAddAM)).getText();
        add.findViewById(R.id.tvDeviceSettingSave).performClick();
        waitFor(add::isFinishing);

        JsonArray kept = ApiStandIn.document("DeviceSchedule", "dev-garage-1").getAsJsonArray();
        assertEquals(2, kept.size());
        JsonObject added = kept.get(1).getAsJsonObject();
        assertEquals(1, added.get("EventType").getAsInt());
        assertEquals(1001, added.get("ScheduleType").getAsInt());
        // DaysOfWeek starts at Monday: index 0 is Monday, 1 is Tuesday and 4 is Friday, which
        // matches the two days that were tapped.
        JsonArray days = added.getAsJsonArray("DaysOfWeek");
        assertEquals("Monday", days.get(0).getAsJsonObject().get("DayName").getAsString());
        assertTrue(days.get(0).getAsJsonObject().get("IsEnabled").getAsBoolean());
        assertFalse(days.get(1).getAsJsonObject().get("IsEnabled").getAsBoolean());
        assertTrue(days.get(4).getAsJsonObject().get("IsEnabled").getAsBoolean());

        // The check for two rows below depends on this resume; the list was paused before the add
        // screen opened.
        list.resume();
        RecyclerView rows = list.get().findViewById(R.id.rvSchedules);
        waitFor(() -> rows.getChildCount() == 2);
        View row = rows.getChildAt(1);
        assertTrue(visibleTexts(row).toString(), visibleTexts(row).contains("Open"));
        assertTrue(visibleTexts(row).toString(), visibleTexts(row).contains(shown));
    }

    @Test
    public void scheduleWithTheDisableActionIsPostedAsDisable() throws Exception {
        signIn();
        Screens.detail("dev-garage-1").findViewById(R.id.llDeviceSchedule).performClick();
        Screens.<ScheduleActivity>nextController().get().findViewById(R.id.llAddNewSchedule).performClick();
        AddScheduleActivity add = waitForNext();
        add.findViewById(R.id.ivScheduleDisableDeSelected).performClick();
        add.findViewById(R.id.rlRepeatEvery).performClick();
        add.findViewById(R.id.tvSunday).performClick();
        pickTime(add);
        add.findViewById(R.id.tvDeviceSettingSave).performClick();
        waitFor(add::isFinishing);

        JsonArray kept = ApiStandIn.document("DeviceSchedule", "dev-garage-1").getAsJsonArray();
        assertEquals(2, kept.size());
        // The disable action must save -1, which differs from the 1 that the open action saved in
        // the first test.
        assertEquals(-1, kept.get(1).getAsJsonObject().get("EventType").getAsInt());
    }

    @Test
    public void editsListedScheduleInPlaceKeepingItsTime() throws Exception {
        signIn();
        Screens.detail("dev-garage-1").findViewById(R.id.llDeviceSchedule).performClick();
        ActivityController<ScheduleActivity> list = Screens.nextController();
        RecyclerView rows = list.get().findViewById(R.id.rvSchedules);
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        AddScheduleActivity edit = waitForNext();
        // The row's time is read after the tap. The edit screen must show the same hour:minute
        // AM/PM, which shows the schedule's time was carried over.
        String time = ((TextView) rows.getChildAt(0).findViewById(R.id.tvScheduleTime)).getText().toString();
        assertEquals(time, ((TextView) edit.findViewById(R.id.tvAddHour)).getText() + ":"
                + ((TextView) edit.findViewById(R.id.tvAddMinute)).getText() + " " + ((TextView) edit.findViewById(R.id.tvAddAM)).getText());
        edit.findViewById(R.id.rlRepeatEvery).performClick();
        edit.findViewById(R.id.tvSaturday).performClick();
        edit.findViewById(R.id.tvDeviceSettingSave).performClick();
        waitFor(edit::isFinishing);

        JsonArray kept = ApiStandIn.document("DeviceSchedule", "dev-garage-1").getAsJsonArray();
        assertEquals(1, kept.size());
        JsonObject saturday = kept.get(0).getAsJsonObject().getAsJsonArray("DaysOfWeek").get(5).getAsJsonObject();
        assertEquals("Saturday", saturday.get("DayName").getAsString());
        assertTrue(saturday.get("IsEnabled").getAsBoolean());
        // Saturday was switched on in this edit yet holds the existing 06:00, so no new time had
        // to be picked.
        assertEquals("06:00", saturday.get("ScheduleTime").getAsString());
    }

    @Test
    public void savingWithoutActionDateDayOrTimeShowsWhatIsMissingAndPostsNothing() throws Exception {
        signIn();
        Screens.detail("dev-garage-1").findViewById(R.id.llDeviceSchedule).performClick();
        Screens.<ScheduleActivity>nextController().get().findViewById(R.id.llAddNewSchedule).performClick();
        AddScheduleActivity add = waitForNext();
        View save = add.findViewById(R.id.tvDeviceSettingSave);

        // Each save reports the first missing field in a snackbar. The fields are therefore filled
        // one at a time, in the order the messages are checked: action, date, time, repeat day.
        save.performClick();
        assertTrue(Screens.textsAfterSnackbar(add).contains(add.getString(R.string.error_select_schedule_action)));
        add.findViewById(R.id.ivScheduleCloseDeSelected).performClick();
        save.performClick();
        assertTrue(Screens.textsAfterSnackbar(add).contains(add.getString(R.string.error_select_schedule_date)));
        add.findViewById(R.id.rlRepeatEvery).performClick();
        save.performClick();
        assertTrue(Screens.textsAfterSnackbar(add).contains(add.getString(R.string.error_select_schedule_time)));
        add.findViewById(R.id.rlAtToday).performClick();
        save.performClick();
        assertTrue(Screens.textsAfterSnackbar(add).contains(add.getString(R.string.error_select_schedule_repeat_day)));

        // No POST to DeviceSchedule may reach ApiStandIn, and the stored array keeps its single
        // original entry.
        assertTrue(ApiStandIn.requests().stream().noneMatch(r -> r.startsWith("POST") && r.contains("DeviceSchedule")));
        assertEquals(1, ApiStandIn.document("DeviceSchedule", "dev-garage-1").getAsJsonArray().size());
    }
}
