/*
 * Builds the light screen straight from an Intent, so everything it shows comes from the name and
 * status extras and from the device that Screens.device parses. One tap must flip the label and
 * append a LogTable row. The history row must then launch HistoryActivity.
 */
package com.dranetix.nexxhome.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.LightStatusActivity;
import com.dranetix.nexxhome.activities.detail.HistoryActivity;
import com.dranetix.nexxhome.database.LogTable;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** One light's state from the extras it is opened with; the switch flips it and logs the tap. */
public class LightStatusTest extends AppTestCase {

    @Test
    public void showsStateFromExtrasAndSwitchFlipsItWithLogRow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightStatusActivity.class);
        intent.putExtra(LightStatusActivity.LIGHT_NAME_PARAM, "Lamp Plug");
        // The false status is the reason the first label must be the off string, and the reason
        // the tap must produce the on string.
        intent.putExtra(LightStatusActivity.LIGHT_STATUS_PARAM, false);
        intent.putExtra("deviceId", "dev-plug-1");
        intent.putExtra("selectedDevice", Screens.device("dev-plug-1"));
        LightStatusActivity light = Robolectric.buildActivity(LightStatusActivity.class, intent).setup().get();
        assertTrue(visibleTexts(light.getWindow().getDecorView()).containsAll(List.of("Lamp Plug", light.getString(R.string.off))));

        light.findViewById(R.id.ivLightOnOff).performClick();
        assertTrue(visibleTexts(light.getWindow().getDecorView()).contains(light.getString(R.string.on)));
        List<LogTable> rows = SQLite.select().from(LogTable.class).queryList();
        // Only the newest row is checked, since the tap's entry is expected to be the last one.
        // With no rows at all, rows.size() - 1 is -1 and get throws.
        LogTable last = rows.get(rows.size() - 1);
        assertEquals("LightDetail", last.getScreenName());
        assertEquals("On", last.getActivityName());

        light.findViewById(R.id.llDeviceHistory).performClick();
        assertTrue(startNext() instanceof HistoryActivity);
    }
}
