/*
 * Base of the device settings tests, built on the sign-in and waiting helpers of AppTestCase.
 * openSettings and openRow walk the app's own screens from Home to a settings row. next and settle
 * hold each step until the started activity exists, no OkHttp call is in flight and the main
 * looper is idle. tap, acceptDisclaimer, alertMessage and confirm act on switches and dialogs the
 * way the tests need. A typical test chains openRow(openSettings(name).get(), title).get() and
 * then asserts on what ApiStandIn recorded.
 */
package com.dranetix.nexxhome.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.activities.settings.DeviceSettingActivity;
import com.dranetix.nexxhome.adapters.SettingAdapter;
import com.dranetix.nexxhome.apis.DeviceApiClient;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Base of the device settings tests: a signed-in user taps a device on Home, then the settings
 * entry of its status screen, then a row of the settings list, as the app joins these screens.
 */
public abstract class SettingsTestCase extends AppTestCase {

    /** Signs in and opens the settings of the device Home lists under this name. */
    protected static ActivityController<DeviceSettingActivity> openSettings(String deviceName) {
        // Each call signs in again and builds a new Home, so tests never share a screen.
        signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerViewDevice);
        // The loop below reads the adapter's item count, so the API's device list must have
        // arrived first.
        settle(); // the list as the API gives it now
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling makes the RecyclerView bind a holder for row i; without it,
            // findViewHolderForAdapterPosition returns null for rows off screen.
            list.scrollToPosition(i);
            waitFor(() -> true);
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (visibleTexts(item).contains(deviceName)) {
                item.performClick();
                // The row click starts the status screen. startNext brings it up so its settings
                // button can be tapped, and that tap queues the settings screen.
                startNext().findViewById(R.id.ivSetting).performClick();
                break;
            }
        }
        // If no row carries the name, nothing more is started, and next() waits for an activity
        // that never comes.
        return next();
    }

    /** Taps the settings row with this title and returns the screen it opened, created and resumed. */
    protected static <T extends Activity> ActivityController<T> openRow(DeviceSettingActivity settings, String title) {
        ListView list = settings.findViewById(R.id.listViewSettings);
        Adapter adapter = list.getAdapter();
        // A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter, so
        // the wrapped one is taken to reach the SettingAdapter rows.
        SettingAdapter rows = (SettingAdapter) (adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are matched on their "Title" entry, and the first match wins.
            if (title.equals(rows.getItem(i).get("Title"))) {
                // The row index is passed as both position and id, with no view.
                list.performItemClick(null, i, i);
                return next();
            }
        }
        throw new AssertionError("no settings row " + title);
    }

    /**
     * The activity the app starts next, created and resumed, with its controller to stop it; once
     * what it loads from the API is on the screen.
     */
    protected static <T extends Activity> ActivityController<T> next() {
        // The wait ends as soon as the application has an activity start queued.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActivityController<T> screen = startNextController();
        // Settling before returning means the screen already shows what it loaded from the API.
        settle();
        return screen;
    }

    /** Waits until no API call is under way and every answer has reached the screen. */
    protected static void settle() {
        // The call factory of DeviceApiClient's client is the OkHttpClient, and its dispatcher
        // counts the calls in flight.
        OkHttpClient client = (OkHttpClient) DeviceApiClient.getClient().callFactory();
        // Both conditions are needed: no running call means every reply has arrived, and an idle
        // main looper means their callbacks have reached the views.
        waitFor(() -> client.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** A touch on a switch or box: the app acts only on pressed ones. */
    protected static void tap(View view) {
        // The pressed state is set around the click because the app ignores changes on a switch
        // that is not pressed.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        // A wait whose condition already holds, used after each action as in the other helpers,
        // before the caller moves on.
        waitFor(() -> true);
    }

    /** Ticks the three statements of Just Drive's disclaimer, signs it as the demo user and accepts it. */
    protected static void acceptDisclaimer(Dialog disclaimer) {
        ListView statements = disclaimer.findViewById(R.id.listItems);
        // The first three statement rows are each built from the adapter and have their check box
        // tapped.
        for (int i = 0; i < 3; i++) {
            tap(statements.getAdapter().getView(i, null, statements).findViewById(R.id.disclaimerItemsCheck));
        }
        ((EditText) disclaimer.findViewById(R.id.edtName)).setText("Demo User");
        disclaimer.findViewById(R.id.btnAccept).performClick();
    }

    /** The message of the alert dialog shown last. */
    protected static String alertMessage() {
        // Only the last alert dialog is read, so a dialog shown later replaces the one a test
        // meant to check.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Answers the alert dialog shown last with its positive button. */
    protected static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The short wait lets the button's handler run before the caller goes on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }
}
