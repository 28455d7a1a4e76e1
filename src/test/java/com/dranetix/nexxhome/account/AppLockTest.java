/*
 * Checks that when a signed-in user has the pattern or fingerprint lock turned on, starting
 * SplashActivity leads to a lock screen rather than straight to MainActivity. The pattern case
 * stores a pattern through SecurityPrefs, drives the library's LockPatternActivity by hand and
 * passes its result back to VerifyPatternLockActivity. The fingerprint case drives the sensor
 * through Robolectric's fingerprint shadow. In both cases a failed attempt is shown and keeps the
 * lock in place, while a passing one restarts SplashActivity, which then opens MainActivity.
 */
package com.dranetix.nexxhome.account;

import static com.dranetix.nexxhome.account.Screens.dialogTexts;
import static com.dranetix.nexxhome.account.Screens.drawPattern;
import static com.dranetix.nexxhome.account.Screens.fingerprintHost;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.activities.SplashActivity;
import com.dranetix.nexxhome.activities.useraccounts.FingerprintActivity;
import com.dranetix.nexxhome.activities.useraccounts.VerifyPatternLockActivity;
import com.dranetix.nexxhome.utils.AppPreference;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;
import group.pals.android.lib.ui.lockpattern.prefs.SecurityPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;

import standin.AndroidKeyStoreStandIn;

/** With the app lock on, the start asks for the pattern or the fingerprint before Home. */
public class AppLockTest extends AppTestCase {

    @Test
    public void patternUnlocksTheStart() {
        signIn();
        AppPreference.setBooleanPreferences("prefPatternEnable", true);
        // Both drawn attempts below are compared with this stored pattern; the first differs from
        // it only in its last character.
        SecurityPrefs.setPattern(RuntimeEnvironment.getApplication(), "1235".toCharArray());
        // started as another app may start it, with the extra that the passed lock screens send
        Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("validate", true)).setup();
        // The assignment checks that the splash handed control to the pattern check before
        // anything else.
        VerifyPatternLockActivity verify = startNext();
        // This is the request intent the pattern check started. It is kept both to build the lock
        // screen and to match the result later.
        Intent compare = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LockPatternActivity lock = Robolectric.buildActivity(LockPatternActivity.class, compare).setup().get();

        drawPattern(lock, "1236");
        // A wrong pattern leaves the lock screen open with an error instead of returning a result.
        assertTrue(visibleTexts(lock.getWindow().getDecorView()).contains("Wrong pattern, try again"));
        drawPattern(lock, "1235");
        // Robolectric does not pass the result from one activity to another by itself.
        // receiveResult finds the request by this same intent, which is why compare was kept.
        shadowOf(verify).receiveResult(compare, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        // After a correct pattern the check starts the splash again, and that splash goes on to
        // Home.
        assertTrue(startNext() instanceof SplashActivity);
        assertTrue(waitForNext() instanceof MainActivity);
    }

    @Test
    public void fingerprintUnlocksTheStart() {
        signIn();
        AppPreference.setBooleanPreferences("prefFingerPrintEnable", true);
        ShadowFingerprintManager sensor = fingerprintHost();
        AndroidKeyStoreStandIn.install();
        Robolectric.buildActivity(SplashActivity.class).setup();
        FingerprintActivity fingerprint = startNext();
        // A failed read must show the not-recognized text in a dialog.
        sensor.authenticationFails();
        waitFor(() -> dialogTexts().contains(fingerprint.getString(R.string.error_fingerprint_not_recognized)));
        // The fingerprint screen stays open after a failure, so the user can try again.
        assertFalse(fingerprint.isFinishing());
        sensor.authenticationSucceeds();
        assertTrue(startNext() instanceof SplashActivity);
        assertTrue(waitForNext() instanceof MainActivity);
    }
}
