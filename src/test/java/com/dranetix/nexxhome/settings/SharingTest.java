/*
 * Covers the list of users a garage door is shared with, the edit screen behind each user and the
 * invite screen behind the share button, which is the same ShareDeviceUserActivity. Permissions
 * are ticked through allow, which finds a check box by its label. Results are read back through
 * share, which picks one user's entry out of the DeviceSharing array that ApiStandIn keeps. Dates
 * are chosen by calling onDateSet directly, and utc computes the UTC strings expected for
 * whole-day windows in the phone's time zone.
 */
package com.dranetix.nexxhome.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.share.ShareDeviceUserActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.ApiStandIn;

/** The users a device is shared with; inviting and editing a share. */
public class SharingTest extends SettingsTestCase {

    @Test
    public void sharesAreListedSwitchedEditedAndAdded() {
        Activity sharing = openRow(openSettings("Garage Door").get(), "Share").get();
        RecyclerView users = sharing.findViewById(R.id.rvShareDeviceUser);
        // The list is usable once the shared user's name appears in it.
        waitFor(() -> visibleTexts(users).contains("Sam Friend"));
        // The switch on a row saves at once, with no save button, so the wait is on the stored
        // share instead of on the screen.
        tap(users.getChildAt(0).findViewById(R.id.toggleShareDevice)); // switched off
        waitFor(() -> !share("friend@example.com").get("IsEnabled").getAsBoolean());

        // Tapping the user's name opens the edit screen for that share.
        users.getChildAt(0).findViewById(R.id.tvUserName).performClick();
        ShareDeviceUserActivity edit = SettingsTestCase.<ShareDeviceUserActivity>next().get();
        // Only scheduling is ticked, so the saved share should differ from the stored one in that
        // permission alone.
        allow(edit, "Allow Scheduling");
        edit.findViewById(R.id.tvDeviceSettingSave).performClick();
        waitFor(edit::isFinishing);
        JsonObject friend = share("friend@example.com");
        assertTrue(friend.get("SchedulingAllowed").getAsBoolean());
        assertEquals("2024-01-20T08:00:00", friend.get("StartDate").getAsString()); // its window is kept
        assertEquals("2099-12-31T20:00:00", friend.get("EndDate").getAsString());

        // The share button opens the same screen empty, for a new invitation.
        sharing.findViewById(R.id.btnShareDevice).performClick();
        ShareDeviceUserActivity invite = SettingsTestCase.<ShareDeviceUserActivity>next().get();
        ((EditText) invite.findViewById(R.id.edtUserFullName)).setText("Pat Lee");
        ((EditText) invite.findViewById(R.id.edtUserEmailAdd)).setText("pat@example.com");
        ((EditText) invite.findViewById(R.id.edtUserEmailAddCnf)).setText("pat@example.com");
        allow(invite, "Allow History View");
        // Ticking this permission is what makes the start and end dates apply.
        allow(invite, "Allow Access Only between these days");
        invite.findViewById(R.id.ivShareStartCalendar).performClick();
        invite.onDateSet(null, 2030, 0, 1); // the date picker's answer
        invite.findViewById(R.id.ivShareEndCalendar).performClick();
        // The picker's month is zero-based, so 11 is December; together with the 0 above, the
        // window covers 1 January to 31 December 2030.
        invite.onDateSet(null, 2030, 11, 31);
        invite.findViewById(R.id.tvDeviceSettingSave).performClick();
        waitFor(invite::isFinishing);
        JsonObject pat = share("pat@example.com");
        assertEquals("Pat Lee", pat.get("SharingFullName").getAsString());
        assertTrue(pat.get("HistoryViewAllowed").getAsBoolean());
        // Timer was not ticked, so a new share sends it as false.
        assertFalse(pat.get("TimerAllowed").getAsBoolean());
        assertEquals(utc(2030, 1, 1, 0, 0), pat.get("StartDate").getAsString()); // the whole days, kept in UTC
        assertEquals(utc(2030, 12, 31, 23, 59), pat.get("EndDate").getAsString());
    }

    @Test
    public void aStartDatePickedAfterTheWindowIsSwitchedOffAndOnIsSaved() {
        Activity sharing = openRow(openSettings("Garage Door").get(), "Share").get();
        RecyclerView users = sharing.findViewById(R.id.rvShareDeviceUser);
        waitFor(() -> visibleTexts(users).contains("Sam Friend"));
        users.getChildAt(0).findViewById(R.id.tvUserName).performClick();
        ShareDeviceUserActivity edit = SettingsTestCase.<ShareDeviceUserActivity>next().get();
        allow(edit, "Allow Access Only between these days"); // off
        allow(edit, "Allow Access Only between these days"); // on again: the saved window comes back
        edit.findViewById(R.id.ivShareStartCalendar).performClick();
        // Month 0 means January, so the picked start day is 1 January 2030.
        edit.onDateSet(null, 2030, 0, 1);
        edit.findViewById(R.id.tvDeviceSettingSave).performClick();
        waitFor(edit::isFinishing);
        assertEquals("2030-01-01T08:00:00", share("friend@example.com").get("StartDate").getAsString()); // at its saved time
        // Only the start date was picked, so the end date keeps its stored value.
        assertEquals("2099-12-31T20:00:00", share("friend@example.com").get("EndDate").getAsString());
    }

    @Test
    public void anInvalidEmailIsRefusedAndNothingIsSent() {
        Activity sharing = openRow(openSettings("Garage Door").get(), "Share").get();
        sharing.findViewById(R.id.btnShareDevice).performClick();
        Activity invite = next().get();
        ((EditText) invite.findViewById(R.id.edtUserFullName)).setText("Pat Lee");
        ((EditText) invite.findViewById(R.id.edtUserEmailAdd)).setText("pat@example");
        invite.findViewById(R.id.tvDeviceSettingSave).performClick();
        // The error appears in a popup window whose content is a TextView.
        TextView error = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(invite.getString(R.string.error_valid_email), error.getText().toString());
        // The refusal is shown by the absence of any POST to the sharing endpoint.
        assertNull(ApiStandIn.lastBody("POST", "NexxGarage/DeviceSharing"));
    }

    /** Ticks the permission with this title in the share screen's list. */
    private static void allow(Activity share, String title) {
        ListView list = share.findViewById(R.id.listViewSharedUserPermission);
        // The cast expects the list to wrap its adapter; a list with no header or footer would
        // throw ClassCastException here.
        Adapter permissions = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < permissions.getCount(); i++) {
            // A new row view is built for each position instead of using an attached child, so
            // rows below the screen are reached as well.
            View row = permissions.getView(i, null, list);
            CheckBox box = row.findViewById(R.id.cbAllowPermission);
            // contentEquals compares the check box text as a CharSequence without turning it into
            // a String first.
            if (title.contentEquals(box.getText())) {
                tap(box);
                return;
            }
        }
        throw new AssertionError("no permission " + title);
    }

    private static JsonObject share(String email) {
        // The garage's DeviceSharing document is read as an array with one object per shared user,
        // freshly on each call.
        for (JsonElement e : (JsonArray) ApiStandIn.document("DeviceSharing", "dev-garage-1")) {
            if (email.equals(e.getAsJsonObject().get("SharingEmail").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // A missing user fails the test, or in a waitFor condition throws, instead of returning
        // null.
        throw new AssertionError("not shared with " + email);
    }

    /** A local date and time of the phone as the stand-in keeps it: UTC, yyyy-MM-ddTHH:mm:ss. */
    private static String utc(int year, int month, int day, int hour, int minute) {
        // LocalDateTime.toString drops the seconds when they are zero, so ":00" is added. For
        // example, on a phone at UTC+1, utc(2030, 1, 1, 0, 0) gives 2029-12-31T23:00 and then
        // 2029-12-31T23:00:00.
        return LocalDateTime.of(year, month, day, hour, minute).atZone(ZoneId.systemDefault())
                .withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime().toString() + ":00";
    }
}
