/*
 * Fills LoginActivity's email and password fields under Robolectric, taps the login button and
 * checks what follows. A good login stores the session and opens a MainActivity that carries the
 * favourite device. Bad input shows an error popup and ApiStandIn records no request. A wrong
 * password shows a dialog with the error text and starts nothing.
 */
package com.dranetix.nexxhome.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.LoginActivity;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.utils.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ApiStandIn;

/** Logging in with email and password, and the errors the login screen shows. */
public class LoginTest extends AppTestCase {

    /**
     * Builds and sets up a fresh LoginActivity on every call and clicks login at once, so the
     * caller must wait for any asynchronous result itself.
     */
    private LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    private static String popupText() {
        // Reads the latest popup the application shadow recorded; the cast assumes its content
        // view is a plain TextView.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((TextView) popup.getContentView()).getText().toString();
    }

    @Test
    public void goodLoginStoresTheSessionAndOpensHomeWithTheFavourite() {
        ApiStandIn.setFavorite(EMAIL, "dev-garage-1");
        logIn(EMAIL, PASSWORD);

        MainActivity home = waitForNext();
        assertTrue(AppPreference.getBooleanPreferences("prefKeyIsUserLoggedIn"));
        // A validTokenCount of 1 checks that this login produced exactly one valid token.
        assertEquals(1, ApiStandIn.validTokenCount());
        assertEquals("dev-garage-1", ((HomeDevice) home.getIntent().getSerializableExtra("device")).getDeviceId());
    }

    @Test
    public void badInputShowsTheErrorPopupAndSendsNothing() {
        // Each attempt uses a new activity, and the popup read right after it is the latest one,
        // which is the one that attempt showed: an empty email, then an email with nothing after
        // the at sign, then an empty password.
        logIn("", PASSWORD);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_empty_email), popupText());
        logIn("demo@", PASSWORD);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_valid_email), popupText());
        logIn(EMAIL, "");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_empty_password), popupText());
        // An empty request list shows that all three checks stopped before any call went out.
        assertTrue(ApiStandIn.requests().isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        logIn(EMAIL, "Wrong@1234");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The user name or password is incorrect.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A null here means no activity at all was started, Home included.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", AppPreference.getStringPreferences("UserPassword")); // kept only once a login succeeds
    }
}
