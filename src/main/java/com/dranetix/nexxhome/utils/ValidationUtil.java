/*
 * Validates form fields and reports the outcome as a string: SUCCESS when the input passes,
 * otherwise a localized error message read through NexxHomeApplication.appContext, which must be
 * set before any check runs. Callers compare the result with SUCCESS and show any other value.
 */
package com.dranetix.nexxhome.utils;

import android.text.TextUtils;
import android.util.Patterns;

import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;

import java.util.regex.Pattern;

public class ValidationUtil {

    public static final String SUCCESS = "success";
    public static final int EMAIL_MAX_LENGTH = 32;
    /**
     * Password bounds apply to the trimmed length: "  abcd " has 4 characters and fails the
     * minimum, while 5 to 255 characters pass.
     */
    public static final int PASSWORD_MIN_LENGTH = 5;
    public static final int PASSWORD_MAX_LENGTH = 255;
    /**
     * Five digits, optionally followed by a hyphen and four digits: 12345 and 12345-6789 match,
     * while 1234 and 12345-678 do not.
     */
    public static final String regex = "^\\d{5}(-\\d{4})?$";



    public static String isConfirmPasswordValid(String password, String confirmPassword) {
        String message = "";
        // Both inputs are trimmed before comparing, so both must be non-null. An empty
        // confirmation and a mismatch return the same message.
        if (!TextUtils.isEmpty(confirmPassword.trim())
                && password.trim().equals(confirmPassword.trim())) {
            message = SUCCESS;
        } else {
            message = NexxHomeApplication.appContext.getString(R.string.error_empty_confirm_password);
        }
        return message;
    }

    public static String isValidEmail(String email) {
        String message = "";
        if (TextUtils.isEmpty(email)) {
            message = NexxHomeApplication.appContext.getString(R.string.error_empty_email);
        } else if (!Patterns.EMAIL_ADDRESS
                .matcher(email)
                .matches()) {
            message = NexxHomeApplication.appContext.getString(R.string.error_valid_email);
        } else {
            message = SUCCESS;
        }
        return message;
    }

    public static String isValidPassword(String password) {
        String message = "";
        if (TextUtils.isEmpty(password.trim())) {
            message = NexxHomeApplication.appContext.getString(R.string.error_empty_password);
        } else if (password.trim().length() < PASSWORD_MIN_LENGTH) {
            message = NexxHomeApplication.appContext.getString(R.string.error_password_length_min);
        } else if (password.trim().length() > PASSWORD_MAX_LENGTH) {
            message = NexxHomeApplication.appContext.getString(R.string.error_password_length_max);
        } else {
            message = SUCCESS;
        }
        return message;
    }

    public static String isValidUSZipCode(String zipCode) {
        String message = "";
        if (TextUtils.isEmpty(zipCode)) {
            message = NexxHomeApplication.appContext.getString(R.string.error_zip);
        } else if (Pattern.matches(regex, zipCode)) {
            message = SUCCESS;
        } else {
            message = NexxHomeApplication.appContext.getString(R.string.error_valid_zip);
        }
        return message;
    }

}
