/*
 * Each test opens RegisterActivity from LoginActivity's create-account link. fill then puts a
 * valid form in place, with a time zone picked from a dialog and the terms accepted. The first
 * test registers, checks what ApiStandIn stored, dismisses the success dialog, and logs in with
 * the new account on a fresh LoginActivity. The other tests change single fields after fill. One
 * shows that a trailing space is trimmed from the password before it is sent. The other shows that
 * a failed local check sends no Register request, and that a taken email is refused only by the
 * API's answer.
 */
package com.dranetix.nexxhome.account;

import static com.dranetix.nexxhome.account.Screens.dialogTexts;
import static com.dranetix.nexxhome.account.Screens.type;
import static com.dranetix.nexxhome.account.Screens.popupText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.LoginActivity;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.activities.useraccounts.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiStandIn;

/** Register from the login screen's link (time zones, two-step create); the new account then logs in. */
public class RegisterTest extends AppTestCase {

    /**
     * The screen the link started is returned. The assignment at the call site fixes its type as
     * RegisterActivity.
     */
    private RegisterActivity openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvCreateAccount).performClick();
        return startNext();
    }

    /** Fills the form; the time zone picker opens once the list has loaded. */
    private void fill(RegisterActivity register, String email) {
        type(register, R.id.edtRegisterEmail, email);
        type(register, R.id.edtRegisterFN, "New");
        type(register, R.id.edtRegisterLN, "Person");
        type(register, R.id.edtRegisterPassword, "New@12345");
        type(register, R.id.edtRegisterConfirmPassword, "New@12345");
        // The click is repeated inside the wait until the time zone list has loaded. Before that,
        // tapping the field does not bring up an AlertDialog.
        waitFor(() -> {
            register.findViewById(R.id.tvRegisterTimeZone).performClick();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog;
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
        // performClick toggles the checkbox. fill must therefore run once per screen, because a
        // second call would uncheck the terms.
        register.findViewById(R.id.cbAcceptTerms).performClick();
    }

    @Test
    public void registerFromLoginThenLogIn() {
        RegisterActivity register = openFromLogin();
        fill(register, "new@example.com");
        register.findViewById(R.id.tvRegister).performClick();

        waitFor(() -> dialogTexts().contains(register.getString(R.string.info_register_success)));
        assertTrue(ApiStandIn.account("new@example.com").get("Registered").getAsBoolean());
        assertEquals(6, ApiStandIn.account("new@example.com").get("TimeZone").getAsInt());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(register::isFinishing);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtEmail, "new@example.com");
        type(login, R.id.edtPassword, "New@12345");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(waitForNext() instanceof MainActivity);
    }

    @Test
    public void aPasswordTypedWithATrailingSpaceIsRegisteredTrimmed() {
        RegisterActivity register = openFromLogin();
        fill(register, "new@example.com");
        // Both password fields are retyped with the same trailing space, so the match check still
        // passes and only the trimming is tested.
        type(register, R.id.edtRegisterPassword, "Xxx@12345 ");
        type(register, R.id.edtRegisterConfirmPassword, "Xxx@12345 ");
        register.findViewById(R.id.tvRegister).performClick();

        waitFor(() -> dialogTexts().contains(register.getString(R.string.info_register_success)));
        // "Xxx@12345 " was typed, and the stored password is "Xxx@12345" with the trailing space
        // removed.
        assertEquals("Xxx@12345", ApiStandIn.account("new@example.com").get("Password").getAsString());
    }

    @Test
    public void badFormSendsNothingAndATakenEmailIsRefused() {
        RegisterActivity register = openFromLogin();
        register.findViewById(R.id.tvRegister).performClick();
        // On an empty form, the email is the first field checked, so its error is the one that
        // shows.
        assertEquals(register.getString(R.string.error_empty_email), popupText());

        fill(register, "demo@example.com");
        type(register, R.id.edtRegisterConfirmPassword, "Other@123");
        register.findViewById(R.id.tvRegister).performClick();
        assertEquals(register.getString(R.string.error_empty_confirm_password), popupText());
        // The request log must not contain a Register call, which shows that the mismatched
        // confirm stopped the form before any request.
        assertFalse(ApiStandIn.requests().toString().contains("Register"));

        type(register, R.id.edtRegisterConfirmPassword, "New@12345");
        register.findViewById(R.id.tvRegister).performClick();
        waitFor(() -> dialogTexts().contains(register.getString(R.string.error_email_exist)));
    }
}
