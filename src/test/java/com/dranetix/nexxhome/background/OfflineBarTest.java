/*
 * Drives the app's connectivity handling from start to finish under Robolectric. It checks that
 * the first pending job names NetworkSchedulerService, opens the login screen and creates the
 * service. It then changes the shadow ConnectivityManager's active network and fires Wi-Fi state
 * broadcasts. The visible texts of the screen's decor view are the only thing observed, so the
 * order matters: the network is removed first so "Offline" appears, then restored so
 * "Connecting..." appears, and that text must clear once the main looper is advanced.
 */
package com.dranetix.nexxhome.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.activities.LoginActivity;
import com.dranetix.nexxhome.services.NetworkSchedulerService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app schedules NetworkSchedulerService; its Wi-Fi state receiver turns a change into
 * the reachability broadcast, and the offline bar shows on the open screen and hides once the
 * server answers again.
 */
public class OfflineBarTest extends AppTestCase {

    @Test
    public void barShowsWhenTheNetworkGoesAndHidesWhenTheServerAnswersAgain() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Only the first pending job is checked, and it must already exist before any screen
        // opens, so the application schedules it during startup.
        assertEquals(NetworkSchedulerService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get(); // its layout has the bar's R.id.rlTop
        View window = screen.getWindow().getDecorView();
        // Creating the service registers the Wi-Fi state receiver, so both broadcasts below must
        // come after this line.
        Robolectric.buildService(NetworkSchedulerService.class).create();

        // The broadcast intent carries no extras, so the receiver can only learn the state by
        // reading the ConnectivityManager; a null active network reads as no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        waitFor(() -> visibleTexts(window).contains("Offline"));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        waitFor(() -> visibleTexts(window).contains("Connecting..."));
        // One simulated second on the main looper runs delayed main-thread work posted after the
        // reconnect, and the wait that follows depends on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> !visibleTexts(window).contains("Connecting..."));
        assertFalse(visibleTexts(window).contains("Offline"));
    }
}
