/*
 * Drives MainActivity under Robolectric and checks the device list by the drawable resource that
 * each row's status image was built from. openHome must run first in every test, because row and
 * shownImage read the home field it sets. It also waits until the list has at least one row, so
 * the lookups do not fail on a list that has not loaded yet.
 */
package com.dranetix.nexxhome.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.MainActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.ApiStandIn;

/** Home lists the devices with their state, refreshes on a pull and activates a device. */
public class HomeTest extends AppTestCase {

    private MainActivity home;

    /**
     * Searches only the rows the RecyclerView has attached as children and matches the name text
     * exactly. A device scrolled out of view therefore counts as not listed and fails with an
     * AssertionError.
     */
    private View row(String name) {
        RecyclerView list = home.findViewById(R.id.recyclerViewDevice);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tvItemDeviceName)).getText())) {
                return row;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private int shownImage(String name) {
        ImageView status = row(name).findViewById(R.id.ivDeviceStatus);
        // Robolectric's shadow records the resource id a drawable was created from, so the tests
        // compare R.drawable ids rather than images.
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private void openHome() {
        signIn();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.recyclerViewDevice)).getChildCount() > 0);
    }

    @Test
    public void holdingTheDoorOpensItThroughTheCloud() {
        openHome();
        assertEquals(R.drawable.garagedowncomplete_list, shownImage("Garage Door"));

        row("Garage Door").findViewById(R.id.ivDeviceStatus).performLongClick();
        waitFor(() -> shownImage("Garage Door") == R.drawable.garageupcomplete_list);
        assertEquals(1, ApiStandIn.deviceStatus("dev-garage-1"));
    }

    @Test
    public void pullToRefreshShowsTheNewState() throws Exception {
        openHome();
        assertEquals(R.drawable.plugswitchedoff_list, shownImage("Lamp Plug"));
        ApiStandIn.setDevice("dev-plug-1", "DeviceStatus", 3);

        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefreshHome);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener and has no
        // getter for it, so reflection fetches the listener to call onRefresh as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(R.drawable.plugswitchedon_list, shownImage("Lamp Plug"));
    }
}
