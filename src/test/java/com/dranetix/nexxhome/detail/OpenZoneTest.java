/*
 * Opens the alarm's open-zone list from an Intent, waits for the zone rows and checks a zone name
 * and its formatted time. Tapping bypass must finish the screen, after which ApiStandIn's stored
 * device holds the new status and the bypassed zones string.
 */
package com.dranetix.nexxhome.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.detail.OpenZoneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ApiStandIn;

/** The open zones of an alarm; bypassing them arms it. */
public class OpenZoneTest extends AppTestCase {

    @Test
    public void listsOpenZonesAndBypassArmsTheAlarm() {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenZoneActivity.class);
        intent.putExtra("selectedDevice", Screens.device("dev-alarm-1"));
        OpenZoneActivity zones = Robolectric.buildActivity(OpenZoneActivity.class, intent).setup().get();
        waitFor(() -> visibleTexts(zones.findViewById(R.id.recycleViewOpenZone)).contains("Kitchen Window"));
        assertTrue(visibleTexts(zones.findViewById(R.id.recycleViewOpenZone)).contains("01/18/2024 07:25 AM"));

        zones.findViewById(R.id.btnByPass).performClick();
        // The device asserts below would race the reply if the test did not wait for the screen to
        // start finishing.
        waitFor(zones::isFinishing);
        assertEquals(7, ApiStandIn.deviceStatus("dev-alarm-1"));
        assertEquals("03", ApiStandIn.device("dev-alarm-1").get("BypassZones").getAsString());
    }
}
