/*
 * Renames an alarm zone and checks the chain it sets off. Stopping the zones screen posts the
 * zones to ApiStandIn and starts DownloadService. The test then runs that service by hand and
 * waits for a spoken-name WAV file per zone to appear in the app's files directory.
 */
package com.dranetix.nexxhome.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.services.DownloadService;
import com.google.gson.JsonArray;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ApiStandIn;

/** An alarm's zones, saved when the screen stops, and their spoken names fetched. */
public class ZonesTest extends SettingsTestCase {

    @Test
    public void zoneNamesAreSavedAndTheirSoundsFetched() throws Exception {
        ApiStandIn.recordPurchase(EMAIL, "101"); // zones of an alarm need the pro plan
        ActivityController<Activity> zones = openRow(openSettings("Home Alarm").get(), "Zones");
        RecyclerView list = zones.get().findViewById(R.id.recyclerViewZone);
        // The three zone rows are laid out once the API reply has been shown.
        waitFor(() -> list.getChildCount() == 3);
        // Besides the three zone names, the list also shows the text Zone 1.
        assertTrue(visibleTexts(list).containsAll(List.of("Zone 1", "Front Door", "Back Door", "Kitchen Window")));
        ((EditText) list.getChildAt(0).findViewById(R.id.edtZoneName)).setText("Porch Door");
        zones.pause().stop(); // the zones are posted when the screen stops

        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // The peek only waited for the start; this call takes the intent so the service can be
        // built from it.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        JsonArray saved = ApiStandIn.document("DeviceZoneSetting", "dev-alarm-1").getAsJsonArray();
        assertEquals("Porch Door", saved.get(0).getAsJsonObject().get("ZoneName").getAsString());
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());

        // The service is created and given its start command by hand, with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        // Each file is named after its zone, lower-cased with the space removed, so "Porch Door"
        // gives porchdoor.wav.
        File sound = new File(RuntimeEnvironment.getApplication().getFilesDir(), "porchdoor.wav");
        // The wait is on the kitchen window file; the renamed zone's file is then checked as well.
        waitFor(() -> new File(RuntimeEnvironment.getApplication().getFilesDir(), "kitchenwindow.wav").exists());
        assertTrue(sound.exists());
        // A WAV file begins with the four bytes RIFF, so the download is checked to be a sound and
        // not, say, an error page.
        assertEquals("RIFF", new String(Arrays.copyOf(Files.readAllBytes(sound.toPath()), 4)));
    }
}
