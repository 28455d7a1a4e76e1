/*
 * Covers a device's status screen for a garage door, a plug and an alarm. openStatus signs in,
 * finds the device's row on Home and keeps the status screen's controller in screen, so that a
 * test can destroy it mid-command. state reads the status label. A long press on the main button
 * sends the command. Each test then waits for ApiStandIn's stored status to change and for the
 * label to follow. Favourite and reminder are checked only through the account and device records.
 */
package com.dranetix.nexxhome.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.activities.detail.DeviceDetailActivity;
import com.dranetix.nexxhome.apis.DeviceApiClient;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.ApiStandIn;

/** A device's status screen shows its state, toggles it, sets the favourite and the reminder. */
public class DeviceStatusTest extends AppTestCase {

    /**
     * Set by openStatus and used by tests that drive the status screen's lifecycle themselves.
     */
    private ActivityController<DeviceDetailActivity> screen;

    private DeviceDetailActivity openStatus(String name) {
        signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerViewDevice);
        // The list gets children only after the device list has been shown.
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i); // rows below the screen are laid out once scrolled to
            waitFor(() -> true);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Rows are matched on the device-name label; contentEquals compares the CharSequence
            // directly.
            if (name.contentEquals(((TextView) row.findViewById(R.id.tvItemDeviceName)).getText())) {
                row.performClick();
            }
        }
        // The row click queued the status screen, and this call creates and starts it.
        screen = startNextController();
        DeviceDetailActivity status = screen.get();
        waitFor(() -> true);
        return status;
    }

    private static String state(DeviceDetailActivity status) {
        return ((TextView) status.findViewById(R.id.tvDoorStatus)).getText().toString();
    }

    @Test
    public void doorShowsItsStateAndOpensOnHold() {
        DeviceDetailActivity status = openStatus("Garage Door");
        // The garage is shown closed before any command.
        assertEquals(status.getString(R.string.closed), state(status));
        // The command is sent on a long press, not on a plain click.
        status.findViewById(R.id.ivDoorOpenClose).performLongClick();
        // The stored status changes first, then the label switches to open once the reply has been
        // handled.
        waitFor(() -> ApiStandIn.deviceStatus("dev-garage-1") == 1);
        waitFor(() -> state(status).equals(status.getString(R.string.open)));
    }

    @Test
    public void doorLeftWhileItsCommandIsPendingStillOpens() {
        openStatus("Garage Door").findViewById(R.id.ivDoorOpenClose).performLongClick();
        screen.pause().stop().destroy(); // the user goes back before the server answers
        OkHttpClient client = (OkHttpClient) DeviceApiClient.getClient().callFactory();
        waitFor(() -> ApiStandIn.deviceStatus("dev-garage-1") == 1);
        // The wait covers the reply being handled on the main thread after the screen is gone, so
        // any failure in that handling shows up in this test.
        waitFor(() -> client.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void plugWithSignalStrengthGoodShowsItsState() {
        // The signal strength is set before the screen opens, so the first load already carries
        // it.
        ApiStandIn.setDevice("dev-plug-1", "SignalStrength", "GOOD");
        DeviceDetailActivity status = openStatus("Lamp Plug");
        assertEquals(status.getString(R.string.off), state(status));
    }

    @Test
    public void plugSwitchesOnOnHold() {
        DeviceDetailActivity status = openStatus("Lamp Plug");
        // The label is read before the hold, and the test waits only for it to change.
        String off = state(status);
        status.findViewById(R.id.ivDoorOpenClose).performLongClick();
        waitFor(() -> ApiStandIn.deviceStatus("dev-plug-1") == 3);
        waitFor(() -> !state(status).equals(off));
    }

    @Test
    public void alarmShowsDisarmedAndArmsOnHold() {
        DeviceDetailActivity status = openStatus("Home Alarm");
        assertEquals(status.getString(R.string.disarmed), state(status));
        status.findViewById(R.id.ivDoorOpenClose).performLongClick();
        waitFor(() -> ApiStandIn.deviceStatus("dev-alarm-1") == 7);
        waitFor(() -> state(status).equals(status.getString(R.string.armed)));
    }

    @Test
    public void favouriteAndReminderAreSaved() {
        DeviceDetailActivity status = openStatus("Garage Door");
        status.findViewById(R.id.llFavorite).performClick();
        // The favourite field can be absent before the save, so it is checked for null before
        // getAsString.
        waitFor(() -> "dev-garage-1".equals(ApiStandIn.account(EMAIL).get("FavoriteDeviceId") == null ? null : ApiStandIn.account(EMAIL).get("FavoriteDeviceId").getAsString()));

        // The reminder's current value is read first, so the click only has to flip it, whichever
        // way it starts.
        boolean reminder = ApiStandIn.device("dev-garage-1").get("LeftOpenNotification").getAsBoolean();
        status.findViewById(R.id.llDeviceNotification).performClick();
        waitFor(() -> ApiStandIn.device("dev-garage-1").get("LeftOpenNotification").getAsBoolean() != reminder);
    }
}
