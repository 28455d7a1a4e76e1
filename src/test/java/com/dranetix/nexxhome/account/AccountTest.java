/*
 * Robolectric tests for AccountActivity that sign in, open it from a real MainActivity and act
 * through its views, checking the outcome in AppPreference, SecurityPrefs and the state ApiStandIn
 * records. lockProfileAndLogOut is one ordered story where each step builds on the last: the
 * pattern must be set before the fingerprint step can show it cleared, and the saved profile is
 * read back on a reopened screen before logging out. badPhoneOrEmptyNameSendsNothing checks that
 * validation on the screen blocks the save request.
 */
package com.dranetix.nexxhome.account;

import static com.dranetix.nexxhome.account.Screens.drawPattern;
import static com.dranetix.nexxhome.account.Screens.fingerprintHost;
import static com.dranetix.nexxhome.account.Screens.popupText;
import static com.dranetix.nexxhome.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.LoginActivity;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.activities.useraccounts.AccountActivity;
import com.dranetix.nexxhome.utils.AppPreference;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;
import group.pals.android.lib.ui.lockpattern.prefs.SecurityPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiStandIn;

/** The account screen from Home's header: profile and phone, app lock on and off, log out. */
public class AccountTest extends AppTestCase {

    /** Taps Home's account button and waits for the profile to load. */
    private static AccountActivity openFrom(MainActivity home) {
        // The profile arrives from the server after the screen opens; the e-mail field showing the
        // signed-in address marks the load as finished.
        home.findViewById(R.id.ivAccount).performClick();
        AccountActivity account = startNext();
        waitFor(() -> EMAIL.equals(((EditText) account.findViewById(R.id.edtAccountEmail)).getText().toString()));
        return account;
    }

    private static void tap(ToggleButton toggle) {
        // The click is wrapped in a pressed state, so code that tells a user tap from a
        // programmatic change through isPressed treats it as a tap.
        toggle.setPressed(true);
        toggle.performClick();
        toggle.setPressed(false);
    }

    @Test
    public void lockProfileAndLogOut() {
        signIn();
        AccountActivity account = openFrom(Robolectric.buildActivity(MainActivity.class).setup().get());

        // Pattern on: the pattern screen creates one and hands it back.
        tap(account.findViewById(R.id.togglePatternUnlock));
        // The toggle starts the pattern screen for a result; the test builds that activity itself
        // and feeds its result back through receiveResult, as the system would.
        Intent create = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LockPatternActivity lock = Robolectric.buildActivity(LockPatternActivity.class, create).setup().get();
        drawPattern(lock, "1235");
        shadowOf(account).receiveResult(create, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        assertTrue(AppPreference.getBooleanPreferences("prefPatternEnable"));
        // The stored pattern reads back as the same digit string that was drawn.
        assertEquals("1235", new String(SecurityPrefs.getPattern(account)));

        // Fingerprint on (the host has a sensor with one finger and a secure lock screen): the pattern goes.
        fingerprintHost();
        tap(account.findViewById(R.id.toggleFingerPrint));
        assertTrue(AppPreference.getBooleanPreferences("prefFingerPrintEnable"));
        assertFalse(AppPreference.getBooleanPreferences("prefPatternEnable"));
        // Turning the fingerprint on clears the saved pattern as well as its flag.
        assertNull(SecurityPrefs.getPattern(account));
        tap(account.findViewById(R.id.toggleFingerPrint));
        assertFalse(AppPreference.getBooleanPreferences("prefFingerPrintEnable"));

        // Profile: saved, then Home opens; the account screen shows what was saved.
        type(account, R.id.edtAccountFN, "Dana");
        type(account, R.id.edtAccountPhone, "4155550123");
        account.findViewById(R.id.tvAccountSave).performClick();
        // Saving sends the profile and then opens Home; waitForNext waits for that start.
        MainActivity home = waitForNext();
        // Both the server's record and the locally cached account JSON are checked, so the phone
        // has to reach the server and the name the stored preference.
        assertEquals("4155550123", ApiStandIn.account(EMAIL).get("CellPhone").getAsString());
        assertTrue(AppPreference.getStringPreferences("userAccount").contains("\"FirstName\":\"Dana\""));
        AccountActivity again = openFrom(home);
        assertEquals("Dana", ((EditText) again.findViewById(R.id.edtAccountFN)).getText().toString());
        again.findViewById(R.id.tvAccountTimeZone).performClick(); // the picker opens on the account's zone
        androidx.appcompat.app.AlertDialog zones = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The picker checks the row of the account's seeded zone, the third in its list.
        assertEquals(2, zones.getListView().getCheckedItemPosition());
        zones.dismiss();

        again.findViewById(R.id.btnLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitForNext() instanceof LoginActivity);
        assertFalse(AppPreference.getBooleanPreferences("prefKeyIsUserLoggedIn"));
        // A count of 0 shows logging out ended the token on the server too, not only the local
        // flag.
        assertEquals(0, ApiStandIn.validTokenCount());
    }

    @Test
    public void badPhoneOrEmptyNameSendsNothing() {
        signIn();
        AccountActivity account = openFrom(Robolectric.buildActivity(MainActivity.class).setup().get());
        String invalid = account.getString(R.string.invalid_phoneNumber);
        // A number with spaces and a seven-digit number must both be refused; the phone is the
        // assertion message so a failure names the input.
        for (String phone : new String[]{"415 555 0123", "5550123"}) {
            type(account, R.id.edtAccountPhone, phone);
            account.findViewById(R.id.tvAccountSave).performClick();
            assertEquals(phone, invalid, popupText());
        }
        // With the phone cleared, the popup must come from the name check, where a single space
        // counts as empty.
        type(account, R.id.edtAccountPhone, "");
        type(account, R.id.edtAccountFN, " ");
        account.findViewById(R.id.tvAccountSave).performClick();
        assertEquals(account.getString(R.string.error_first_name), popupText());
        // No PUT to NexxCore/Account was recorded across all three attempts.
        assertNull(ApiStandIn.lastRequest("PUT", "NexxCore/Account"));
    }
}
