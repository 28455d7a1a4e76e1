/*
 * Drives the Works With screen of the garage device. Switching on an assistant without its PIN
 * shows a popup error and sends nothing. All three integrations are then enabled with codes and
 * saved. The stored DeviceIntegration document is checked field by field, and the Alexa help link
 * must start HelpActivity with a webUrl extra.
 */
package com.dranetix.nexxhome.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.HelpActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.ApiStandIn;

/** Voice-assistant integrations: toggles, PINs and help links. */
public class IntegrationSettingTest extends SettingsTestCase {

    @Test
    public void assistantsAreSwitchedOnWithTheirPinsAndHelpOpens() {
        Activity works = openRow(openSettings("Garage Door").get(), "Works With").get();
        // Only Google is switched on for the first save, so the missing-PIN error must be the
        // Google one.
        tap(works.findViewById(R.id.toggleGoogleAssitantEnable));
        works.findViewById(R.id.tvDeviceSettingSave).performClick(); // no PIN yet
        TextView error = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(works.getString(R.string.error_empty_google_pin), error.getText().toString());
        // A null lastBody shows that the refused save never reached the integration path.
        assertNull(ApiStandIn.lastBody("NexxGarage/DeviceIntegration"));

        ((EditText) works.findViewById(R.id.edtGooglePinCode)).setText("4321");
        tap(works.findViewById(R.id.toggleAmazonAlexaEnable));
        ((EditText) works.findViewById(R.id.edtAmazonPinCode)).setText("1234");
        tap(works.findViewById(R.id.toggleSmartThingsEnable));
        ((EditText) works.findViewById(R.id.edtSmartThingsCode)).setText("5678");
        works.findViewById(R.id.tvDeviceSettingSave).performClick();
        // The test waits until a body for the path has arrived before it reads the stored
        // document.
        waitFor(() -> ApiStandIn.lastBody("NexxGarage/DeviceIntegration") != null);
        JsonObject saved = ApiStandIn.document("DeviceIntegration", "dev-garage-1").getAsJsonObject();
        assertTrue(saved.get("GoogleAssistantEnabled").getAsBoolean());
        assertEquals("4321", saved.get("GoogleAssistantPin").getAsString());
        assertTrue(saved.get("AmazonAlexaEnabled").getAsBoolean());
        assertEquals("1234", saved.get("AmazonAlexaPin").getAsString());
        // SmartThings is checked only by its code; no enabled flag for it is asserted.
        assertEquals("5678", saved.get("SmartThingsPin").getAsString());

        works.findViewById(R.id.tvHelpAlexa).performClick();
        // getNextStartedActivity takes the intent off the record, unlike the peek used in Screens.
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://doc-repo.vendor.example/AlexaSmartSkill", help.getStringExtra("webUrl"));
    }
}
