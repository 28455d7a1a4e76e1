/*
 * Collects the old, new and confirmation passwords, checks them with ValidationUtil and shows
 * problems through ErrorPopupHelper popups anchored to each field. onCreate wires every button to
 * onClick and adds focus-loss checks on the old and new password fields. onClick closes the screen
 * for cancel, toggles masking for the two eye buttons, and runs validate() for the change button.
 * When validate() passes, it shows an info dialog and finishes once OK is tapped. ValidationUtil
 * reports a pass with the literal "success" and otherwise returns the message to display.
 */
package com.dranetix.nexxhome.activities.useraccounts;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.errordisplayer.ErrorPopupHelper;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.ValidationUtil;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String PARAM_RESET_PASSWORD_EMAIL = "resetEmail";

    private EditText edtNewPassword;
    private EditText edtChangeConfirmPassword;
    private EditText edtOldPassword;
    private ErrorPopupHelper errorHelper;
    private String emailId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_change_password);
        // Created before the focus listeners are installed, since they and validate() all use it.
        errorHelper = new ErrorPopupHelper();

        TextView tvResetCancel = (TextView) findViewById(R.id.tvResetCancel);
        tvResetCancel.setOnClickListener(this);
        TextView tvChangePassword = (TextView) findViewById(R.id.tvChangePassword);
        tvChangePassword.setOnClickListener(this);

        edtOldPassword = (EditText) findViewById(R.id.edtOldPassword);
        edtNewPassword = (EditText) findViewById(R.id.edtNewPassword);
        edtChangeConfirmPassword = (EditText) findViewById(R.id.edtChangeConfirmPassword);
        ImageButton imgButtonEyeNew = (ImageButton) findViewById(R.id.imgButtonEyeNew);
        imgButtonEyeNew.setOnClickListener(this);
        ImageButton imgButtonEyeConf = (ImageButton) findViewById(R.id.imgButtonEyeConf);
        imgButtonEyeConf.setOnClickListener(this);



        // Checks run only when focus leaves the field. The confirmation field has no such
        // listener, so a mismatch shows up only when the change button is tapped.
        edtOldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String message = ValidationUtil.isValidPassword(edtOldPassword.getText().toString().trim());
                    // Putting the constant first keeps the comparison free of a
                    // NullPointerException if the validator returns null.
                    if (!"success".equals(message)) {
                        errorHelper.setError(edtOldPassword, message);
                    } else {
                        // A null message clears any popup left from an earlier failed check.
                        errorHelper.setError(edtOldPassword, null);
                    }
                }
            }
        });

        edtNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String message = ValidationUtil.isValidPassword(edtNewPassword.getText().toString().trim());
                    if (!"success".equals(message)) {
                        errorHelper.setError(edtNewPassword, message);
                    } else {
                        errorHelper.setError(edtNewPassword, null);
                    }
                }
            }
        });

    }

    /**
     * Checks old, new and confirmation in that order and stops at the first failure, so at most
     * one new error is shown per tap; each field that passes has its old error cleared. For
     * example, old "abc" with a blank new password passes the first step, fails the second, and
     * the confirmation is never compared.
     */
    private boolean validate() {
        // Computed before the emptiness test so that an empty old password shows ValidationUtil's
        // wording; past that, the old password only has to be non-empty here.
        String message = ValidationUtil.isValidPassword(edtOldPassword.getText().toString().trim());

        if (TextUtils.isEmpty(edtOldPassword.getText().toString().trim())) {
            errorHelper.setError(edtOldPassword, message);
            return false;
        } else {
            errorHelper.setError(edtOldPassword, null);
        }

        message = ValidationUtil.isValidPassword(edtNewPassword.getText().toString().trim());
        if (!"success".equals(message)) {
            errorHelper.setError(edtNewPassword, message);
            return false;
        } else {
            errorHelper.setError(edtNewPassword, null);
        }
        // Both sides are trimmed, so leading or trailing spaces typed in either field do not
        // affect the comparison passed to the validator.
        message = ValidationUtil.isConfirmPasswordValid(edtNewPassword.getText().toString().trim(), edtChangeConfirmPassword.getText().toString().trim());

        if ("success".equals(message)) {
            errorHelper.setError(edtChangeConfirmPassword, null);
        } else {
            errorHelper.setError(edtChangeConfirmPassword, message);
            return false;
        }


        return true;
    }

    @Override
    public void onClick(View v) {
        CommonUtils.hideKeyboard(this, edtOldPassword);
        switch (v.getId()) {
            case R.id.tvResetCancel:
                finish();
                break;

            case R.id.tvChangePassword:
                CommonUtils.hideKeyboard(this, edtOldPassword);

                if (validate()) {
                    // The screen stays open behind the dialog and closes only from its OK
                    // callback.
                    DialogUtil.showOkButtonDialogWithNavigation(ChangePasswordActivity.this, getString(R.string.ok), "", getString(R.string.info_reset_password_success), new DialogUtil.OnOkOptionSelected() {
                        @Override
                        public void onOkClicked() {
                            finish();
                        }
                    });
                }
                break;

            case R.id.imgButtonEyeNew:

                // The button's selected state records whether the new password is currently shown
                // as plain text: unselected means masked, so a tap reveals it and marks the button
                // selected.
                ImageButton pwdImgView = (ImageButton) v;
                if (!pwdImgView.isSelected()) {
                    edtNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdImgView.setImageResource(R.drawable.ic_eye_closed);
                    pwdImgView.setSelected(true);

                } else {

                    edtNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdImgView.setImageResource(R.drawable.password_visible);
                    pwdImgView.setSelected(false);

                }

                break;

            case R.id.imgButtonEyeConf:

                // Same toggle for the confirmation field; the old password field has no reveal
                // button.
                pwdImgView = (ImageButton) v;
                if (!pwdImgView.isSelected()) {
                    edtChangeConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdImgView.setImageResource(R.drawable.ic_eye_closed);
                    pwdImgView.setSelected(true);

                } else {

                    edtChangeConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdImgView.setImageResource(R.drawable.password_visible);
                    pwdImgView.setSelected(false);

                }

                break;

            default:
                break;
        }
    }

}
