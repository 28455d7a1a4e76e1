/*
 * Drives a garage device's status screen with a long press, then opens its history and checks how
 * the rows are grouped by day. visibleTexts on the RecyclerView counts headers and entries
 * together: index 0 is today's header, 1 is today's entry and 2 is the older day's header. Tapping
 * a header opens or closes its group. At the end the test cancels a private Timer of the status
 * fragment through reflection.
 */
package com.dranetix.nexxhome.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.detail.DeviceDetailActivity;
import com.dranetix.nexxhome.fragments.detail.PlugStatusFragment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;

import org.junit.Test;

import standin.ApiStandIn;

/** A device's history, grouped by day in groups that open and close. */
public class HistoryTest extends AppTestCase {

    @Test
    public void listsHistoryByDayNewestOpenAndOlderDaysExpandOnTap() throws Exception {
        signIn();
        DeviceDetailActivity detail = Screens.detail("dev-garage-1");
        detail.findViewById(R.id.ivDoorOpenClose).performLongClick();
        // The long press must reach ApiStandIn before the history opens. Without it, today's group
        // would hold no entry and the list would never reach three rows.
        waitFor(() -> ApiStandIn.deviceStatus("dev-garage-1") == 1);
        detail.findViewById(R.id.llDeviceHistory).performClick();
        Activity history = waitForNext();
        RecyclerView rows = history.findViewById(R.id.rvDeviceHistory);
        waitFor(() -> visibleTexts(rows).size() >= 3);

        // Today's group comes first and is open; the seeded day of 2024 follows as a closed header.
        List<String> shown = visibleTexts(rows);
        assertEquals(3, shown.size());
        assertTrue(shown.get(1), shown.get(1).endsWith("Opened by Demo User (manual)"));
        assertTrue(shown.get(2), shown.get(2).matches("\\d\\d/\\d\\d/2024"));

        // Opening the older group adds its two entries after its header, so 3 + 2 = 5 rows.
        // Closing today's group then removes its one entry, which leaves 4 rows and moves the
        // older header to index 1.
        rows.getChildAt(2).performClick();
        waitFor(() -> visibleTexts(rows).size() == 5);
        assertTrue(visibleTexts(rows).get(3).endsWith("Closed by Demo User (manual)"));
        assertTrue(visibleTexts(rows).get(4).endsWith("Opened by Demo User (manual)"));
        rows.getChildAt(0).performClick();
        waitFor(() -> visibleTexts(rows).size() == 4);
        assertEquals(shown.get(2), visibleTexts(rows).get(1));

        // The long press's 20-second status refresh would otherwise run in a later test.
        Field refresh = PlugStatusFragment.class.getDeclaredField("notificationTimer");
        refresh.setAccessible(true);
        ((Timer) refresh.get(detail.getSupportFragmentManager().findFragmentById(R.id.containerDeviceStatus))).cancel();
    }
}
