/*
 * Home is paused and stopped to put the app in the background while ApiStandIn offers a newer
 * release. A fresh SplashActivity start must then lead to MainActivity, and after it to
 * NewReleaseVersionActivity. The prompt must show the version and the notes set here, and its
 * Update later button must close it.
 */
package com.dranetix.nexxhome.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.activities.NewReleaseVersionActivity;
import com.dranetix.nexxhome.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.ApiStandIn;

/**
 * Home goes to the background (it closes itself there); when the app is opened again,
 * NexxHomeApplication.checkVersion finds a newer release and opens the prompt.
 */
public class NewVersionTest extends AppTestCase {

    @Test
    public void newerReleaseIsPromptedOnReturn() {
        signIn();
        // The prompt's title is expected to read "Version 2.0 is available", and its message must
        // be exactly these notes.
        ApiStandIn.setAppVersion("2.0", "Faster door status.");
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(waitForNext() instanceof MainActivity);

        NewReleaseVersionActivity prompt = waitForNext();
        assertEquals("Version 2.0 is available", ((TextView) prompt.findViewById(R.id.tvNewVersionTitle)).getText().toString());
        assertEquals("Faster door status.", ((TextView) prompt.findViewById(R.id.tvNewVersionMessage)).getText().toString());
        prompt.findViewById(R.id.btnUpdateLater).performClick();
        assertTrue(prompt.isFinishing());
    }
}
