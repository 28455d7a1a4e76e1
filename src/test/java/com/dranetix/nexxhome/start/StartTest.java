/*
 * Launches SplashActivity under Robolectric and checks where it routes. Without a session it opens
 * LoginActivity. With a session it opens MainActivity, with the favourite device in its intent,
 * and then starts DeviceDetailActivity. When the device-list request fails, choosing the error
 * dialog's negative button opens MainActivity with the cached device list.
 */
package com.dranetix.nexxhome.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.activities.LoginActivity;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.activities.SplashActivity;
import com.dranetix.nexxhome.activities.detail.DeviceDetailActivity;
import com.dranetix.nexxhome.models.HomeDevice;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ApiStandIn;

/** The launcher routes to login, to the lock screen, or loads the devices and opens Home. */
public class StartTest extends AppTestCase {

    @Test
    public void withoutSessionOpensLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(waitForNext() instanceof LoginActivity);
    }

    @Test
    public void withSessionOpensHomeAndTheFavouriteDevice() {
        signIn();
        ApiStandIn.setFavorite(EMAIL, "dev-plug-1");
        Robolectric.buildActivity(SplashActivity.class).setup();

        MainActivity home = waitForNext();
        HomeDevice favourite = (HomeDevice) home.getIntent().getSerializableExtra("device");
        assertEquals("dev-plug-1", favourite.getDeviceId());
        assertTrue(startNext() instanceof DeviceDetailActivity);
    }

    @Test
    public void timedOutListFallsBackToTheCachedDevices() {
        signIn();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The first launch succeeds and fills the cache that the failing launch below falls back
        // to.
        waitForNext();

        // Makes the next UserRegisteredDevice request fail with 505, so the second launch shows
        // its error dialog.
        ApiStandIn.failNext("UserRegisteredDevice", 505);
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        MainActivity home = waitForNext();
        List<?> devices = (List<?>) home.getIntent().getSerializableExtra("devices");
        // The cached list must be as long as the account's device list in ApiStandIn, which shows
        // no device was dropped.
        assertEquals(ApiStandIn.deviceIds(EMAIL).size(), devices.size());
    }
}
