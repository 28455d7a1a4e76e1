/*
 * Static helpers shared by the account tests. Fields are filled with setText. Messages are read
 * back from whatever the app showed last: the latest PopupWindow, the latest Dialog, or
 * DialogUtil's static snackbar. Each is read only while it is showing, so a closed window gives
 * null or an empty list rather than stale text. drawPattern finds buttons by their visible text in
 * the window's view tree. fingerprintHost sets up the framework state a fingerprint screen looks
 * for before it listens.
 */
package com.dranetix.nexxhome.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.utils.DialogUtil;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/** Small helpers of the account-screen tests: fill a field, read what the open windows show. */
final class Screens {

    private Screens() {
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text of ErrorPopupHelper's popup, if one is showing; null otherwise. */
    static String popupText() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content view is cast straight to TextView, so a showing popup with any other
        // content view fails the cast.
        return popup != null && popup.isShowing() ? ((TextView) popup.getContentView()).getText().toString() : null;
    }

    /** The texts of the last dialog shown, if it is still showing; empty otherwise. */
    static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A new empty list is returned for a missing or closed dialog, so callers can call
        // contains without a null check.
        return dialog != null && dialog.isShowing() ? AppTestCase.visibleTexts(dialog.getWindow().getDecorView()) : new ArrayList<>();
    }

    /** Waits until DialogUtil's snackbar (it shows 500 ms after the call) reads the text on this screen. */
    static void waitForSnackbar(Activity activity, String text) {
        AppTestCase.waitFor(() -> {
            // Each round advances the main looper by 100 ms so the delayed snackbar can appear.
            // Comparing root views rejects a snackbar left over from another screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Snackbar bar = DialogUtil.snackbar;
            return bar != null && bar.getView().getRootView() == activity.getWindow().getDecorView()
                    && text.equals(((TextView) bar.getView().findViewById(R.id.snackbar_text)).getText().toString());
        });
    }

    /** Taps the cells of LockPatternActivity's grid in the order of the digits, then Done. */
    static void drawPattern(Activity lock, String digits) {
        // "D" is appended to stand for the Done button, so "1235" taps 1, 2, 3, 5, then Done. A
        // 'D' inside digits would also tap Done.
        for (char digit : (digits + "D").toCharArray())
            click(lock.getWindow().getDecorView(), digit == 'D' ? "Done" : String.valueOf(digit));
    }

    /**
     * A depth-first search that clicks the first TextView whose text matches exactly and stops
     * there. It returns false when nothing matches.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (click(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The host has a fingerprint sensor with one enrolled finger and a secure lock screen. */
    static ShadowFingerprintManager fingerprintHost() {
        Context app = RuntimeEnvironment.getApplication();
        // The keyguard is reported as secure, hardware as detected, and one fingerprint as
        // enrolled. The returned shadow lets the tests fail or pass a read later.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }
}
