/*
 * Covers the device settings screen: a rename saved when the screen stops, device info, delete
 * back to home, the rows shown for an alarm brand and for a shared device, the beep footer, and
 * names refused before any PUT. Rows are read from the ListView adapter as maps keyed by "Title".
 * Renames go through the controller's lifecycle because the name is saved on stop, not by a
 * button.
 */
package com.dranetix.nexxhome.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.activities.settings.DeviceSettingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ApiStandIn;

/** A device's settings summary, rename, delete and device info. */
public class DeviceSettingTest extends SettingsTestCase {

    @Test
    public void summaryRenamesTheDeviceAndOpensItsInfo() {
        ActivityController<DeviceSettingActivity> settings = openSettings("Garage Door");
        // The rename waits for the loaded firmware text, so the edit is made on a filled screen.
        waitFor(() -> visibleTexts(settings.get().getWindow().getDecorView()).contains("3.2.0"));
        ((EditText) settings.get().findViewById(R.id.tvDeviceName)).setText("Big Door");
        settings.pause().stop(); // the name is saved when the screen is left
        waitFor(() -> "Big Door".equals(ApiStandIn.device("dev-garage-1").get("DeviceNickName").getAsString()));

        DeviceSettingActivity again = openSettings("Big Door").get();
        assertEquals("Big Door", ((EditText) again.findViewById(R.id.tvDeviceName)).getText().toString());
        Activity info = openRow(again, "Device Info").get();
        waitFor(() -> visibleTexts(info.getWindow().getDecorView()).contains("A1:B2:C3:00:00:01"));
        assertTrue(visibleTexts(info.getWindow().getDecorView()).containsAll(List.of("Big Door", "NXG-200", "3.2.0", "192.168.1.21")));
    }

    @Test
    public void deleteReturnsHomeWithoutTheDevice() {
        DeviceSettingActivity settings = openSettings("Garage Door").get();
        settings.findViewById(R.id.btnDeleteDevice).performClick();
        confirm();
        Activity home = waitForNext(); // Home opens 3 s after the reply
        assertTrue(home instanceof MainActivity);
        waitFor(() -> visibleTexts(home.getWindow().getDecorView()).contains("Lamp Plug"));
        assertFalse(visibleTexts(home.getWindow().getDecorView()).contains("Garage Door"));
        assertNull(ApiStandIn.device("dev-garage-1"));
    }

    @Test
    public void rowsFollowTheAlarmBrandAndSharing() {
        ApiStandIn.setDevice("dev-alarm-1", "AlarmBrandCode", "DSC"); // not a Honeywell panel
        List<String> alarm = rows(openSettings("Home Alarm").get());
        assertTrue(alarm.containsAll(List.of("Zones", "Device Options")));
        // With the brand code changed, Keypad Address is absent while Zones and Device Options
        // remain.
        assertFalse(alarm.contains("Keypad Address"));
        ApiStandIn.setDevice("dev-garage-2", "AccountId", "acc-demo-1"); // listed for Demo, owned by Sam: shared
        // Setting AccountId makes the listed device shared, and a shared device loses the Zones
        // row.
        assertFalse(rows(openSettings("Sam's Garage").get()).contains("Zones"));
    }

    @Test
    public void tappingTheBeepFooterRowOpensNothing() {
        DeviceSettingActivity settings = openSettings("Garage Door").get(); // owned NXG-200 on Wi-Fi: beep footer
        ListView list = settings.findViewById(R.id.listViewSettings);
        assertEquals(1, list.getFooterViewsCount());
        int footer = list.getCount() - 1;
        // performItemClick needs the row view, the position and the id. The adapter's count
        // includes the footer, so count - 1 is the footer's position.
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, list.getItemIdAtPosition(footer));
        waitFor(() -> true);
        // No activity was started and the screen stays open, so the footer tap is ignored.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(settings.isFinishing());
    }

    /**
     * Collects the Title of every map item. Items that are not maps, such as the footer's, are
     * skipped.
     */
    private static List<String> rows(DeviceSettingActivity settings) {
        Adapter list = ((ListView) settings.findViewById(R.id.listViewSettings)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItem(i) instanceof Map)
                titles.add((String) ((Map<?, ?>) list.getItem(i)).get("Title"));
        return titles;
    }

    @Test
    public void anEmptyOrTakenNameIsNotSaved() {
        ActivityController<DeviceSettingActivity> settings = openSettings("Garage Door");
        EditText name = settings.get().findViewById(R.id.tvDeviceName);
        // A blank name is tried first. Stopping must not save it, and the popup checked below
        // belongs to the second attempt.
        name.setText(" ");
        settings.pause().stop();
        name.setText("lamp plug");
        // The screen is already stopped, so the full restart, resume, pause and stop cycle is
        // needed to reach the save that runs on stop again.
        settings.restart().resume().pause().stop();
        waitFor(() -> true);
        TextView error = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The lowercase entry still collides with Lamp Plug, so the name check ignores case. The
        // message shows the stored spelling.
        assertEquals("A NexxGarage with name Lamp Plug already exists, please provide different name.", error.getText().toString());
        // No PUT to DeviceSetting was sent for either attempt.
        assertNull(ApiStandIn.lastBody("PUT", "DeviceSetting"));
    }
}
