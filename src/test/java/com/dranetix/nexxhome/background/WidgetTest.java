/*
 * Uses ShadowAppWidgetManager to create two NexxWidget instances. It picks a device for each
 * through WidgetDeviceListActivity by tapping the widget's select button and then a row in the
 * picker's RecyclerView. The name, status text and icon are read from getViewFor after each
 * update. The gate is then renamed in ApiStandIn and one APPWIDGET_UPDATE broadcast is sent for
 * both ids, which checks that each widget keeps its own picked device.
 */
package com.dranetix.nexxhome.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.WidgetDeviceListActivity;
import com.dranetix.nexxhome.activities.widget.NexxWidget;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import standin.ApiStandIn;

/** A new widget offers the device picker; the picked device is drawn with its state. */
public class WidgetTest extends AppTestCase {

    @Test
    public void pickingADeviceDrawsItOnTheWidget() {
        signIn();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // Every update then builds fresh views, so getViewFor returns what the latest update drew.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int widgetId = widgets.createWidget(NexxWidget.class, R.layout.nexx_widget);
        int gateWidgetId = widgets.createWidget(NexxWidget.class, R.layout.nexx_widget);

        pick(widgets, widgetId, "Garage Door");
        // Waiting for the name view means waiting for the redraw that follows the pick.
        waitFor(() -> widgets.getViewFor(widgetId).findViewById(R.id.txtViewDeviceName) != null);
        View drawn = widgets.getViewFor(widgetId);
        assertEquals("Garage Door", ((TextView) drawn.findViewById(R.id.txtViewDeviceName)).getText().toString());
        assertEquals("Closed", ((TextView) drawn.findViewById(R.id.txtViewStatus)).getText().toString());
        assertEquals(R.drawable.garagedowncomplete_list, shadowOf(((android.widget.ImageView) drawn.findViewById(R.id.imgDeviceStatus)).getDrawable()).getCreatedFromResId());

        // The second widget picks its own device; a periodic update of both keeps each on its own.
        pick(widgets, gateWidgetId, "Driveway Gate");
        // The rename happens only in ApiStandIn, so "Front Gate" can only appear if the update
        // fetches the device again.
        ApiStandIn.setDevice("dev-gate-1", "DeviceNickName", "Front Gate");
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, app, NexxWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId, gateWidgetId}));
        waitFor(() -> visibleTexts(widgets.getViewFor(gateWidgetId)).contains("Front Gate"));
        // The garage widget must still show its own device after the update shared with the gate
        // widget.
        assertTrue(visibleTexts(widgets.getViewFor(widgetId)).contains("Garage Door"));
    }

    /** Taps the widget's button and picks the device with this name in the picker it opens. */
    private static void pick(ShadowAppWidgetManager widgets, int widgetId, String name) {
        // The click starts the picker, which is then taken as the next started activity.
        widgets.getViewFor(widgetId).findViewById(R.id.btnSelectDevice).performClick();
        WidgetDeviceListActivity picker = startNext();
        RecyclerView list = picker.findViewById(R.id.recycleDeviceList);
        waitFor(() -> list.getChildCount() > 0);
        // Only the rows laid out so far are searched; a name not among them clicks nothing, and
        // the isFinishing assert fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tvDeviceName)).getText()))
                row.performClick();
        }
        assertTrue(picker.isFinishing());
    }
}
