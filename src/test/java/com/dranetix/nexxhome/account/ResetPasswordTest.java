/*
 * One test walks the forgotten-password flow from LoginActivity with the email already typed. The
 * reset screen must: request a code, which is read back from ApiStandIn; refuse an empty code
 * locally; refuse a wrong code through the API; issue a different code on resend; toggle the new
 * password's visibility; and finally accept the fresh code. The new password is then stored for
 * the account and must work on the LoginActivity that follows.
 */
package com.dranetix.nexxhome.account;

import static com.dranetix.nexxhome.account.Screens.type;
import static com.dranetix.nexxhome.account.Screens.waitForSnackbar;
import static com.dranetix.nexxhome.account.Screens.popupText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.text.method.HideReturnsTransformationMethod;
import android.widget.EditText;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.LoginActivity;
import com.dranetix.nexxhome.activities.settings.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.ApiStandIn;

/** Forgotten password from the login screen: code, wrong code, resend, show password, new password logs in. */
public class ResetPasswordTest extends AppTestCase {

    @Test
    public void resetFromLoginThenLogInWithTheNewPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtEmail, EMAIL);
        login.findViewById(R.id.tvForgotPassword).performClick();
        ResetPasswordActivity reset = startNext();
        waitFor(() -> ApiStandIn.resetCode(EMAIL) != null);
        String firstCode = ApiStandIn.resetCode(EMAIL);

        reset.findViewById(R.id.tvResetPassword).performClick();
        // With nothing typed, the empty code is caught locally by a popup before any request.
        assertEquals(reset.getString(R.string.error_reset_code), popupText());

        // The wrong code is chosen so it can never equal the one issued: "000000", or "111111" if
        // "000000" happens to be the real code.
        type(reset, R.id.edtResetCode, "000000".equals(firstCode) ? "111111" : "000000");
        type(reset, R.id.edtResetPassword, "Fresh@123");
        type(reset, R.id.edtResetConfirmPassword, "Fresh@123");
        reset.findViewById(R.id.tvResetPassword).performClick();
        // Both password fields are already valid, so only the code can make this attempt fail.
        waitForSnackbar(reset, reset.getString(R.string.reset_code_invalid));

        reset.findViewById(R.id.tvResendCode).performClick();
        waitForSnackbar(reset, reset.getString(R.string.resend_code));
        // The resent code must differ from the first one, so the code typed below is a new one.
        assertNotEquals(firstCode, ApiStandIn.resetCode(EMAIL));

        reset.findViewById(R.id.imgButtonEyeNew).performClick();
        // HideReturnsTransformationMethod shows the characters, so one tap on the eye button makes
        // the new password readable.
        assertTrue(((EditText) reset.findViewById(R.id.edtResetPassword)).getTransformationMethod() instanceof HideReturnsTransformationMethod);

        // The password fields still hold Fresh@123 from the failed attempt, so only the code is
        // retyped.
        type(reset, R.id.edtResetCode, ApiStandIn.resetCode(EMAIL));
        reset.findViewById(R.id.tvResetPassword).performClick();
        waitForSnackbar(reset, reset.getString(R.string.info_reset_password_success));
        assertEquals("Fresh@123", ApiStandIn.account(EMAIL).get("Password").getAsString());

        LoginActivity again = waitForNext();
        type(again, R.id.edtEmail, EMAIL);
        type(again, R.id.edtPassword, "Fresh@123");
        again.findViewById(R.id.btnLogin).performClick();
        assertTrue(waitForNext() instanceof com.dranetix.nexxhome.activities.MainActivity);
    }
}
