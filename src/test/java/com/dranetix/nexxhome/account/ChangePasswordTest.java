/*
 * The first test follows the path a user takes: Home's account icon opens AccountActivity, whose
 * Change password link opens ResetPasswordActivity. ResetPasswordActivity needs a mailed code,
 * which is read from ApiStandIn once it exists and typed in with the new password twice. Success
 * is judged two ways: the app lands on MainActivity, and ApiStandIn now holds the new password for
 * the account. The second test builds ChangePasswordActivity directly and walks its checks in
 * order. Each tap fixes only the field that the previous message named.
 */
package com.dranetix.nexxhome.account;

import static com.dranetix.nexxhome.account.Screens.dialogTexts;
import static com.dranetix.nexxhome.account.Screens.type;
import static com.dranetix.nexxhome.account.Screens.popupText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.activities.settings.ResetPasswordActivity;
import com.dranetix.nexxhome.activities.useraccounts.AccountActivity;
import com.dranetix.nexxhome.activities.useraccounts.ChangePasswordActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.ApiStandIn;

/**
 * The account screen's Change password link mails a code and opens the reset screen; the
 * new password is set and the app goes back Home. ChangePasswordActivity, which no screen opens,
 * only checks its fields.
 */
public class ChangePasswordTest extends AppTestCase {

    @Test
    public void changeFromTheAccountScreen() {
        signIn();
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.ivAccount).performClick();
        AccountActivity account = startNext();
        // The link is tapped only after the email field shows the signed-in account, so the click
        // cannot come before the account has loaded.
        waitFor(() -> EMAIL.equals(((EditText) account.findViewById(R.id.edtAccountEmail)).getText().toString()));
        account.findViewById(R.id.tvChangePassword).performClick();
        ResetPasswordActivity reset = startNext();
        // The code exists only once the mail request has reached the API, so the test waits for it
        // instead of reading it at once.
        waitFor(() -> ApiStandIn.resetCode(EMAIL) != null);

        type(reset, R.id.edtResetCode, ApiStandIn.resetCode(EMAIL));
        type(reset, R.id.edtResetPassword, "Changed@99");
        type(reset, R.id.edtResetConfirmPassword, "Changed@99");
        reset.findViewById(R.id.tvResetPassword).performClick();
        assertTrue(waitForNext() instanceof MainActivity);
        assertEquals("Changed@99", ApiStandIn.account(EMAIL).get("Password").getAsString());
    }

    @Test
    public void changePasswordScreenChecksItsFields() {
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.edtOldPassword, "Demo@1234");
        type(change, R.id.edtNewPassword, "abc");
        change.findViewById(R.id.tvChangePassword).performClick();
        // "abc" is too short, so the length message shows here while the confirm field is still
        // empty.
        assertEquals(change.getString(R.string.error_password_length_min), popupText());

        type(change, R.id.edtNewPassword, "Changed@99");
        type(change, R.id.edtChangeConfirmPassword, "Changed@98");
        change.findViewById(R.id.tvChangePassword).performClick();
        // A confirm value that differs by one character gets error_empty_confirm_password, the
        // same message an empty confirm field would get.
        assertEquals(change.getString(R.string.error_empty_confirm_password), popupText());

        type(change, R.id.edtChangeConfirmPassword, "Changed@99");
        change.findViewById(R.id.tvChangePassword).performClick();
        List<String> shown = dialogTexts();
        // The assertion's message is the list of texts shown, so a failure tells what the dialog
        // said instead.
        assertTrue(shown.toString(), shown.contains(change.getString(R.string.info_reset_password_success)));
    }
}
