/*
 * Tests settings screens reached through openSettings and openRow: the gate's gesture option, and
 * the alarm's CO and temperature thresholds. Each test waits until a stored value shows in a field
 * before changing anything, then reads back what ApiStandIn kept. The last test checks that a
 * range out of order raises an alert and sends nothing.
 */
package com.dranetix.nexxhome.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import com.dranetix.nexxhome.R;
import com.google.gson.JsonObject;

import org.junit.Test;

import standin.ApiStandIn;

/** Device options, and the alarm's CO and temperature thresholds. */
public class DeviceOptionTest extends SettingsTestCase {

    @Test
    public void gestureOptionIsSaved() {
        Activity options = openRow(openSettings("Driveway Gate").get(), "Device Options").get();
        waitFor(() -> options.findViewById(R.id.tvHoldSegment).isSelected()); // the stored gesture: hold
        options.findViewById(R.id.tvTapSegment).performClick();
        waitFor(() -> ApiStandIn.device("dev-gate-1").has("GestureActionType"));
        // Waiting on has() rather than on a value lets the key be absent before the save. The tap
        // segment must then be stored as 10.
        assertEquals(10, ApiStandIn.device("dev-gate-1").get("GestureActionType").getAsInt());
    }

    @Test
    public void thresholdsUnitAndAlertsAreSaved() {
        Activity co = openRow(openSettings("Home Alarm").get(), "CO and Temperature").get();
        EditText goodTo = co.findViewById(R.id.editTextTempGoodTo);
        waitFor(() -> "80".equals(goodTo.getText().toString()));
        assertEquals("81", ((EditText) co.findViewById(R.id.editTextTempAttFrom1)).getText().toString());
        goodTo.setText("75"); // the attention band above follows: 76..89
        tap(co.findViewById(R.id.checkcTempAtt)); // no more alerts at attention level
        co.findViewById(R.id.imgCelsius).performClick(); // 60..75 F become 16..24 C
        co.findViewById(R.id.imgCelsius).performClick(); // already Celsius: nothing to convert
        // 75 F is (75 - 32) × 5 / 9 ≈ 23.9, which shows as 24. The second Celsius tap left it
        // unchanged.
        assertEquals("24", goodTo.getText().toString());
        co.findViewById(R.id.tvDeviceSettingSave).performClick();
        waitFor(() -> ApiStandIn.lastBody("POST", "DeviceSensorSetting") != null);
        JsonObject saved = ApiStandIn.document("DeviceSensorSetting", "dev-alarm-1").getAsJsonObject();
        JsonObject temperature = saved.getAsJsonObject("TemperatureSetting");
        assertEquals("C", temperature.get("PreferredUnit").getAsString());
        assertEquals(24, temperature.getAsJsonObject("Good").get("to").getAsInt());
        assertEquals(false, saved.getAsJsonObject("TemperatureEvent").get("AttentionLevel").getAsBoolean());
        // The CO normal limit was never edited, so it must be saved as loaded.
        assertEquals(30, saved.getAsJsonObject("COSetting").getAsJsonObject("Good").get("below").getAsInt());
    }

    @Test
    public void anInvalidRangeIsRefusedAndNotSent() {
        Activity co = openRow(openSettings("Home Alarm").get(), "CO and Temperature").get();
        EditText coNormal = co.findViewById(R.id.editTextCOGoodBelow);
        waitFor(() -> "30".equals(coNormal.getText().toString()));
        coNormal.setText("80"); // above the danger level of 70
        co.findViewById(R.id.tvDeviceSettingSave).performClick();
        waitFor(() -> true);
        // 80 against a danger level of 70 breaks the rule that below may not exceed above, and the
        // alert states that rule.
        assertEquals("Below level should not be greater than above level.", alertMessage());
        assertNull(ApiStandIn.lastRequest(null, "NexxAlarm/DeviceSensorSetting"));
    }
}
