/*
 * Shows and edits the signed-in user's account. It loads the account from the server and fills the
 * form, and it lets the user save changes, pick a time zone, start a password change, delete the
 * account and choose pattern or fingerprint unlock. onCreate wires the views, restores the unlock
 * toggles from preferences and the lock-pattern library, then calls getAccountInfo; its success
 * chains into getTimeZone, which fills listTimeZone, resolves selected and only then calls
 * updateUI. Saving runs validate before updateAccount, and deletion passes through two dialogs
 * before deleteAccount. The account object, listTimeZone, selected and startTime are shared
 * between these calls and their callbacks. The two unlock options are kept exclusive through the
 * "prefPatternEnable" and "prefFingerPrintEnable" flags.
 */
package com.dranetix.nexxhome.activities.useraccounts;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.activities.HelpActivity;
import com.dranetix.nexxhome.activities.LoginActivity;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.activities.settings.ResetPasswordActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.apis.UserApiClient;
import com.dranetix.nexxhome.errordisplayer.ErrorPopupHelper;
import com.dranetix.nexxhome.models.Account;
import com.dranetix.nexxhome.models.AccountResponse;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.IntegrationResponse;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.models.TimeZone;
import com.dranetix.nexxhome.models.User;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;
import group.pals.android.lib.ui.lockpattern.prefs.SecurityPrefs;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

/**
 * Registered as the click listener of several views in onCreate. onClick tells them apart by view
 * id, so a view added to that switch must also be given this listener.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code used when launching the pattern-creation screen. onActivityResult matches on it
     * to apply or roll back the pattern toggle.
     */
    private static final int REQ_CREATE_PATTERN = 1;
    private static final int REQ_ENTER_PATTERN = 2;
    private static final int REQUEST_FINGERPRINT_PERMISSIONS = 120;
    private EditText edtRegisterEmail;
    private EditText edtRegistercellPhone;
    private EditText edtRegisterFN;
    private EditText edtRegisterLN;
    private EditText edtRegisterZip;
    private TextView tvRegisterTimeZone;
    /**
     * Shows field-level errors for the form. Passing null as the message clears a field's error,
     * which validate does for fields that pass.
     */
    private ErrorPopupHelper errorHelper;
    /**
     * Time zones from the server, in server order. Row positions in the picker dialog and the
     * value of selected are indexes into this list, so it is refilled in place rather than
     * replaced.
     */
    private ArrayList<TimeZone> listTimeZone;
    private ToggleButton toggleFingerPrint;
    private ToggleButton togglePatternUnlock;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    /**
     * Timestamp taken just before a request starts and read by the callbacks when writing trace
     * logs. Each new request overwrites it.
     */
    private String startTime = "";
    private String endTime = "";
    private RelativeLayout containerAccount;
    /**
     * Index into listTimeZone of the chosen zone, or -1 when none is known. getTimeZone sets it
     * from the loaded account and the picker dialog sets it from a tap. updateAccount copies that
     * zone into account only when it is not -1.
     */
    private int selected = -1;
    /**
     * Account being shown and edited. It starts empty and is replaced by the server result in
     * getAccountInfo. updateAccount and deleteAccount write form values into it before sending it.
     */
    private Account account = new Account();
    /**
     * Phone-number parser, created on first use in validate and reused after that.
     */
    private PhoneNumberUtil util = null;

    /**
     * Loads the account from the server; when offline, only a snackbar is shown. On a 200 reply
     * with status 0, the result is cached as JSON under "userAccount" and getTimeZone is called.
     * The form is filled only after the zone list arrives, so selected can be resolved first.
     * Status 1 shows the server message or a generic one. A reply with any other HTTP code has no
     * case and only hides the progress UI.
     */
    private void getAccountInfo() {
        if (NetworkUtil.isOnline(this)) {
            showProgress("");
            //get currentd time
            startTime = CommonUtils.getLogTIme();
            // The timer started here is dismissed by both callbacks along with the progress
            // indicator.
            DialogUtil.startTimer(this, containerAccount);
            DeviceApiClient.getAccount(new ApiResponse<Response<AccountResponse>>() {
                @Override
                public void onFailed(Throwable e) {
                    try {
                        dismiss();
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        // Network-level failures such as no connection or a timeout arrive as
                        // IOException, so they get the no-network message, and any other throwable
                        // gets the generic one. Both branches write the same trace entry.
                        if (e instanceof IOException) {
                            DialogUtil.showErrorSnackBar(AccountActivity.this, containerAccount,
                                    getString(R.string.error_net_not_found_no_pull));
                            TraceUtil.saveExceptionLog("AccountSetting", "AccountDelete", startTime,
                                    CommonUtils.getLogTIme(), "status: " + e.getMessage(), "" + e.getLocalizedMessage());
                        } else {
                            TraceUtil.saveExceptionLog("AccountSetting", "AccountDelete", startTime,
                                    CommonUtils.getLogTIme(), "status: " + e.getMessage(), "" + e.getLocalizedMessage());
                            DialogUtil.showErrorSnackBar(AccountActivity.this, containerAccount,
                                    getString(R.string.something_went_wrong));
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(Response<AccountResponse> response) {
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();
                    String errMsg;
                    dismiss();
                    switch (response.code()) {
                        case 200:
                            if (response.isSuccessful()) {
                                AccountResponse accountResponse = response.body();
                                DialogUtil.dismissSnackbar();
                                // An empty body ends the flow silently: no zone list is loaded and
                                // the form stays unfilled.
                                if (accountResponse == null) {
                                    return;
                                }
                                switch (accountResponse.getStatus()) {
                                    case 0:
                                        // A missing result keeps the previous account (an empty
                                        // one on first load), but the zone list is still fetched.
                                        if (accountResponse.getResult() != null) {
                                            account = accountResponse.getResult();
                                            AppPreference.setStringPreferences("userAccount", new Gson().toJson(account));
                                        }
                                        getTimeZone();
                                        TraceUtil.saveNormalLog("AccountSetting", "AccountDelete", startTime, CommonUtils.getLogTIme(), "status: " + accountResponse.getStatus());
                                        break;
                                    case 1:
                                        errMsg = getString(R.string.something_went_wrong);
                                        if (!TextUtils.isEmpty(accountResponse.getMessage())) {
                                            errMsg = accountResponse.getMessage();
                                        }
                                        TraceUtil.saveExceptionLog("AccountSetting", "AccountDelete", startTime, CommonUtils.getLogTIme(), "status: " + response.code(), "" + errMsg);
                                        DialogUtil.showErrorSnackBar(AccountActivity.this, containerAccount, errMsg);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // Pulls errorDescription out of the error body JSON when it is
                                // present. If the body can't be read or parsed, the generic
                                // message stays; without an error body, the HTTP status message is
                                // used instead.
                                errMsg = getString(R.string.something_went_wrong);
                                if (response.errorBody() != null) {
                                    try {
                                        AccountResponse signInResponse = new Gson().fromJson(response.errorBody().string(), AccountResponse.class);
                                        if (!TextUtils.isEmpty(signInResponse.getErrorDescription()))
                                            errMsg = signInResponse.getErrorDescription();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (!TextUtils.isEmpty(response.message())) {
                                    errMsg = response.message();
                                }
                                TraceUtil.saveExceptionLog("AccountSetting", "AccountDelete", startTime, CommonUtils.getLogTIme(), "status: " + response.code(), "" + errMsg);
                                DialogUtil.showErrorSnackBar(AccountActivity.this, containerAccount, errMsg);
                            }
                            break;
                    }

                }
            });
        } else {
            DialogUtil.showErrorSnackBar(this, containerAccount, getString(R.string.error_net_not_found_no_pull));
        }
    }

    /**
     * Fetches the list of time zones. On success it refreshes listTimeZone, resolves selected for
     * the account's zone and fills the form through updateUI. An empty or missing list shows a
     * generic error and leaves the form unfilled. A 401 shows the unauthorized message and calls
     * DialogUtil.finishActivityTimer with this activity, and any other code shows the generic
     * message.
     */
    private void getTimeZone() {
        if (NetworkUtil.isOnline(this)) {
            showProgress("");
            //get currentd time
            startTime = CommonUtils.getLogTIme();
            DialogUtil.startTimer(this, containerAccount);
            UserApiClient.getTimeZoneList(new ApiResponse<Response<List<TimeZone>>>() {
                @Override
                public void onFailed(Throwable t) {
                    try {
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        dismiss();
                        // The top stack frame is logged as class/method:line, together with the
                        // message and exception class, for diagnosis.
                        StackTraceElement e = t.getStackTrace()[0];
                        LogUtil.displayErrorLog("ex msg", t.getLocalizedMessage());
                        LogUtil.displayErrorLog("ex class", t.getClass().getName());
                        LogUtil.displayErrorLog("kkkk", e.getClassName() + "/" + e.getMethodName() + ":" + e.getLineNumber());
                        endTime = CommonUtils.getLogTIme();
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(startTime);
                        timeElapsed.setEndtime(endTime);
                        if (t instanceof IOException) {
                            DialogUtil.showErrorSnackBar(AccountActivity.this, containerAccount, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            DialogUtil.showErrorSnackBar(AccountActivity.this, containerAccount, getString(R.string.something_went_wrong));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(Response<List<TimeZone>> timeZone) {
                    String errMsg = "";
                    dismiss();
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();
                    try {
                        endTime = CommonUtils.getLogTIme();
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(startTime);
                        timeElapsed.setEndtime(endTime);
                    } catch (Exception e) {
                        LogUtil.displayException("Login", e);
                    }

                    switch (timeZone.code()) {
                        case 200:
                            boolean isSucess = timeZone.isSuccessful();
                            DialogUtil.dismissSnackbar();
                            if (isSucess) {
                                List<TimeZone> timeZoneList = timeZone.body();
                                // A null or empty list is treated as an error. listTimeZone then
                                // keeps its previous contents, so the picker stays unavailable if
                                // it was never filled.
                                if (timeZoneList != null && timeZoneList.size() > 0) {
                                    // Cleared and refilled in place so the same list instance
                                    // stays in use by the picker and by updateAccount.
                                    listTimeZone.clear();
                                    listTimeZone.addAll(timeZoneList);
                                    if (account != null) {
                                        // A zone id of 0 or an empty zone name means the account
                                        // has no zone, and selected keeps its earlier value (-1 on
                                        // first load). Otherwise, a probe holding only the
                                        // account's zone id is looked up with indexOf, so the
                                        // match depends on how TimeZone defines equality; with no
                                        // match, selected becomes -1. Example: if the account's
                                        // zone id is 7 and the element at position 3 equals the
                                        // probe, selected becomes 3 and the picker opens with row
                                        // 3 checked.
                                        if (account.getTimeZone() != 0 && !TextUtils.isEmpty(account.getTimeZoneName())) {
                                            TimeZone timeZone1 = new TimeZone();
                                            timeZone1.setId(account.getTimeZone());
                                            selected = listTimeZone.indexOf(timeZone1);
                                        }
                                        updateUI();
                                    }
                                } else {
                                    DialogUtil.showErrorSnackBar(AccountActivity.this, containerAccount, getString(R.string.something_went_wrong));
                                }
                            } else {
                                errMsg = getString(R.string.something_went_wrong);
                                if (timeZone.errorBody() != null) {
                                    try {
                                        User signInResponse = new Gson().fromJson(timeZone.errorBody().string(), User.class);
                                        if (!TextUtils.isEmpty(signInResponse.getErrorDescription()))
                                            errMsg = signInResponse.getErrorDescription();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (!TextUtils.isEmpty(timeZone.message())) {
                                    errMsg = timeZone.message();
                                }
                                DialogUtil.showErrorSnackBar(AccountActivity.this, containerAccount, errMsg);
                            }
                            break;
                        // Unauthorized: the fixed unauthorized string is shown rather than the
                        // HTTP message, and DialogUtil.finishActivityTimer is called with this
                        // activity.
                        case 401:
                            errMsg = getString(R.string.something_went_wrong);
                            if (!TextUtils.isEmpty(timeZone.message())) {
                                errMsg = timeZone.message();
                            }
                            DialogUtil.showErrorSnackBar(AccountActivity.this, containerAccount, getString(R.string.error_unauthorized));
                            DialogUtil.finishActivityTimer(AccountActivity.this, true);
                            break;
                        default:
                            errMsg = getString(R.string.something_went_wrong);
                            DialogUtil.showErrorSnackBar(AccountActivity.this, containerAccount, errMsg);
                            break;
                    }
                }
            });
        } else {
            DialogUtil.showErrorSnackBar(this, containerAccount, getString(R.string.error_net_not_found_no_pull));
        }
    }

    /**
     * True only when the whole string matches Android's general phone pattern. That pattern allows
     * digits with an optional leading plus, parentheses, spaces, dots and dashes.
     */
    private boolean isValidMobile(String phone) {
        return android.util.Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Copies the form into account and posts it. Email comes from a disabled field, so it carries
     * the loaded value. Names and postal code are trimmed, while the phone is sent as typed. The
     * time zone is replaced only when selected is set, so an untouched account keeps the zone the
     * server returned. Status 0 shows the server message, schedules MainActivity and refreshes the
     * cached "prefUser" and "userAccount" entries.
     */
    private void updateAccount() {
        if (NetworkUtil.isOnline(this)) {
            showProgress("");
            account.setEmail(edtRegisterEmail.getText().toString().trim());
            account.setFirstName(edtRegisterFN.getText().toString().trim());
            account.setLastName(edtRegisterLN.getText().toString().trim());
            // Either branch yields the trimmed text, so blank input is sent as an empty string.
            account.setPostalCode(!TextUtils.isEmpty(edtRegisterZip.getText().toString().trim()) ? edtRegisterZip.getText().toString().trim() : "");
            if (selected != -1) {
                account.setTimeZone(listTimeZone.get(selected).getId());
                account.setTimeZoneName(listTimeZone.get(selected).getName());
            }
            account.setPhoneNo(edtRegistercellPhone.getText().toString());
            DialogUtil.startTimer(this, containerAccount);
            DeviceApiClient.updateAccount(account, new ApiResponse<Response<CommonResponse>>() {
                @Override
                public void onFailed(Throwable t) {
                    try {
                        dismiss();
                        // The top stack frame and exception details go to the debug log. The user
                        // sees the no-network message for IOException and the generic message
                        // otherwise.
                        StackTraceElement e = t.getStackTrace()[0];
                        LogUtil.displayErrorLog("ex msg", t.getLocalizedMessage());
                        LogUtil.displayErrorLog("ex class", t.getClass().getName());
                        LogUtil.displayErrorLog("kkkk", e.getClassName() + "/" + e.getMethodName() + ":" + e.getLineNumber());
                        endTime = CommonUtils.getLogTIme();
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(startTime);
                        timeElapsed.setEndtime(endTime);
                        if (t instanceof IOException) {
                            DialogUtil.showErrorSnackBar(AccountActivity.this, containerAccount, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            DialogUtil.showErrorSnackBar(AccountActivity.this, containerAccount, getString(R.string.something_went_wrong));
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(Response<CommonResponse> response) {
                    String errMsg;
                    dismiss();
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();
                    // Cases that handle the reply themselves return: status 0, an unknown status,
                    // an empty body and 401. The rest only set errMsg and break out to the shared
                    // error snackbar after the switch.
                    switch (response.code()) {
                        case 200:
                            if (response.isSuccessful()) {
                                CommonResponse integrationResponse = response.body();
                                if (integrationResponse == null) {
                                    return;
                                }
                                switch (integrationResponse.getStatus()) {
                                    case 0:
                                        try {
                                            DialogUtil.showSuccessSnackBar(AccountActivity.this, containerAccount, integrationResponse.getMessage());
                                            DialogUtil.startActivityTimer(AccountActivity.this, MainActivity.class);

                                            // The cached user is read back, given the new full
                                            // name (first name, a space, then last name) and
                                            // written again. Example: first name "A" and last name
                                            // "B" are stored as "A B", the text the delete
                                            // confirmation dialog later expects. If no cached user
                                            // exists, the resulting exception is caught and logged
                                            // after the success snackbar and navigation have
                                            // already started.
                                            Gson gson = new Gson();
                                            User user = gson.fromJson(AppPreference.getStringPreferences("prefUser"), User.class);
                                            user.setUserFullName(account.getFirstName() + " " + account.getLastName());
                                            user.setTimeZone(account.getTimeZone() + "");
                                            user.setTimeZone(account.getTimeZoneName());
                                            AppPreference.setStringPreferences("prefUser", gson.toJson(user));
                                            AppPreference.setStringPreferences("userAccount", gson.toJson(account));
                                        } catch (Exception e) {
                                            LogUtil.displayException("IntegrationResponse save", e);
                                        }
                                        return;
                                    case 1:
                                        errMsg = getString(R.string.something_went_wrong);
                                        if (!TextUtils.isEmpty(integrationResponse.getMessage())) {
                                            errMsg = integrationResponse.getMessage();
                                        }
                                        break;
                                    default:
                                        // An unknown status ends without any message.
                                        return;
                                }
                            } else {
                                errMsg = getString(R.string.something_went_wrong);
                                if (response.errorBody() != null) {
                                    try {
                                        IntegrationResponse signInResponse = new Gson().fromJson(response.errorBody().string(), IntegrationResponse.class);
                                        if (!TextUtils.isEmpty(signInResponse.getErrorDescription()))
                                            errMsg = signInResponse.getErrorDescription();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (!TextUtils.isEmpty(response.message())) {
                                    errMsg = response.message();
                                }
                            }
                            break;
                        case 401:
                            errMsg = getString(R.string.something_went_wrong);
                            if (!TextUtils.isEmpty(response.message())) {
                                errMsg = response.message();
                            }
                            DialogUtil.showErrorSnackBar(AccountActivity.this, containerAccount, getString(R.string.error_unauthorized));
                            DialogUtil.finishActivityTimer(AccountActivity.this, true);
                            return;
                        default:
                            errMsg = getString(R.string.something_went_wrong);
                            break;
                    }
                    DialogUtil.showErrorSnackBar(AccountActivity.this, containerAccount, errMsg);
                }
            });
        } else {
            DialogUtil.showErrorSnackBar(this, containerAccount, getString(R.string.error_net_not_found_no_pull));
        }
    }

    /**
     * Copies account into the form fields and the time zone label. The pattern toggle is only
     * switched on here, from "prefPatternEnable", and is not switched off. Any exception is logged
     * and leaves the form partly filled.
     */
    private void updateUI() {
        try {
            if (account != null) {
                edtRegisterEmail.setText(account.getEmail());
                edtRegisterFN.setText(account.getFirstName());
                edtRegisterLN.setText(account.getLastName());
                edtRegisterZip.setText(account.getPostalCode());
                edtRegistercellPhone.setText(account.getPhoneNo());
                tvRegisterTimeZone.setText(account.getTimeZoneName());
                if (AppPreference.getBooleanPreferences("prefPatternEnable")) {
                    togglePatternUnlock.setChecked(true);
                }
            }
        } catch (Exception e) {
            LogUtil.displayException("UpdatUI", e);
        }
    }

    /**
     * Checks the form in a fixed order (first name, phone, last name) and stops at the first
     * failure, marking that field. Email, postal code and time zone are not checked here.
     */
    private boolean validate() {
        if (util == null)
            util = PhoneNumberUtil.createInstance(getApplicationContext());
        if (TextUtils.isEmpty(edtRegisterFN.getText().toString().trim())) {
            String errorMsg = getString(R.string.error_first_name);
            errorHelper.setError(edtRegisterFN, errorMsg);
            return false;
        }
        errorHelper.setError(edtRegisterFN, null);

        // The phone number is optional. When given, it must pass three checks in turn: the general
        // phone pattern, no inner spaces, and a number that is valid for the device's country.
        if (!TextUtils.isEmpty(edtRegistercellPhone.getText().toString().trim())) {
            if (!android.util.Patterns.PHONE.matcher(edtRegistercellPhone.getText().toString().trim()).matches()) {
                String errorMsg = getString(R.string.invalid_phoneNumber);
                errorHelper.setError(edtRegistercellPhone, errorMsg);
                return false;
            } else if (edtRegistercellPhone.getText().toString().trim().contains(" ")) {
                //if entered number is having space then considering as invalid
                String errorMsg = getString(R.string.invalid_phoneNumber);
                errorHelper.setError(edtRegistercellPhone, errorMsg);
                return false;
            } else {
                //check for number is valid number by country wise
                try {
                    // The default locale's country is a two-letter region such as "US".
                    // libphonenumber uses it for numbers typed without a leading plus; a number
                    // with a plus and a country code is read by its own code. Text that can't be
                    // parsed raises NumberParseException, which is treated as invalid.
                    String countryCode = Locale.getDefault().getCountry();
                    Phonenumber.PhoneNumber number = util.parse(edtRegistercellPhone.getText().toString(), countryCode);
                    if (!util.isValidNumber(number)) {
                        String errorMsg = getString(R.string.invalid_phoneNumber);
                        errorHelper.setError(edtRegistercellPhone, errorMsg);
                        return false;
                    } else {
                        errorHelper.setError(edtRegistercellPhone, null);
                    }
                } catch (NumberParseException e) {
                    e.printStackTrace();
                    String errorMsg = getString(R.string.invalid_phoneNumber);
                    errorHelper.setError(edtRegistercellPhone, errorMsg);
                    return false;
                }
            }
        }

        // Last name is checked only after the phone passes, so at most one field is marked per
        // save attempt.
        if (TextUtils.isEmpty(edtRegisterLN.getText().toString().trim())) {
            errorHelper.setError(edtRegisterLN, getString(R.string.error_last_name));
            return false;
        }
        errorHelper.setError(edtRegisterLN, null);

        return true;
    }

    /**
     * Deletes the account on the server. It needs a cached "prefUser" entry, whose user name is
     * sent as the email together with the names typed in the form. Status 0 writes a trace entry,
     * shows the server message, calls CommonUtils.logout and schedules LoginActivity. Failures end
     * at the error snackbar, while an empty body or an unknown status ends silently.
     */
    void deleteAccount() {
        if (NetworkUtil.isOnline(this)) {
            showProgress("");
            Gson gson = new Gson();
            User user = gson.fromJson(AppPreference.getStringPreferences("prefUser"), User.class);
            account.setEmail(user.getUserName());
            account.setFirstName(edtRegisterFN.getText().toString().trim());
            account.setLastName(edtRegisterLN.getText().toString().trim());
            account.setAccountId(account.getAccountId());
            //get currentd time
            startTime = CommonUtils.getLogTIme();
            DialogUtil.startTimer(this, containerAccount);
            DeviceApiClient.deleteAccount(new ApiResponse<Response<CommonResponse>>() {
                @Override
                public void onFailed(Throwable t) {
                    try {
                        dismiss();
                        // Both branches record the same trace entry, labelled as a time out; only
                        // the snackbar text differs.
                        if (t instanceof IOException) {
                            TraceUtil.saveExceptionLog("AccountSetting", "AccountDelete", startTime,
                                    CommonUtils.getLogTIme(), "status: " + t.getLocalizedMessage(), "" + "time out");
                            DialogUtil.showErrorSnackBar(AccountActivity.this, containerAccount,
                                    getString(R.string.error_net_not_found_no_pull));
                        } else {
                            TraceUtil.saveExceptionLog("AccountSetting", "AccountDelete", startTime,
                                    CommonUtils.getLogTIme(), "status: " + t.getLocalizedMessage(), "" + "time out");
                            DialogUtil.showErrorSnackBar(AccountActivity.this, containerAccount,
                                    getString(R.string.something_went_wrong));
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(Response<CommonResponse> response) {
                    String errMsg;
                    dismiss();
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();
                    switch (response.code()) {
                        case 200:
                            if (response.isSuccessful()) {
                                CommonResponse integrationResponse = response.body();
                                if (integrationResponse == null) {
                                    return;
                                }
                                switch (integrationResponse.getStatus()) {
                                    case 0:
                                        try {
                                            TraceUtil.saveNormalLog("AccountSetting", "AccountDelete", startTime,
                                                    CommonUtils.getLogTIme(), "status: " + integrationResponse.getStatus());
                                            DialogUtil.showSuccessSnackBar(AccountActivity.this, containerAccount, integrationResponse.getMessage());
                                            CommonUtils.logout(AccountActivity.this);
                                            DialogUtil.startActivityTimer(AccountActivity.this, LoginActivity.class);
                                        } catch (Exception e) {
                                            LogUtil.displayException("IntegrationResponse save", e);
                                        }
                                        return;
                                    case 1:
                                        errMsg = getString(R.string.something_went_wrong);
                                        if (!TextUtils.isEmpty(integrationResponse.getMessage())) {
                                            errMsg = integrationResponse.getMessage();
                                        }
                                        break;
                                    default:
                                        return;
                                }
                            } else {
                                errMsg = getString(R.string.something_went_wrong);
                                if (response.errorBody() != null) {
                                    try {
                                        IntegrationResponse signInResponse = new Gson().fromJson(response.errorBody().string(), IntegrationResponse.class);
                                        if (!TextUtils.isEmpty(signInResponse.getErrorDescription()))
                                            errMsg = signInResponse.getErrorDescription();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (!TextUtils.isEmpty(response.message())) {
                                    errMsg = response.message();
                                }
                                TraceUtil.saveExceptionLog("AccountSetting", "AccountDelete", startTime,
                                        CommonUtils.getLogTIme(), "status: " + response.code(), "" + errMsg);
                            }
                            break;
                        // Any code other than 200 takes this branch, 401 included. It reads
                        // errorDescription from the error body when that can be parsed, and
                        // otherwise falls back to the HTTP message or the generic text.
                        default:
                            errMsg = getString(R.string.something_went_wrong);
                            if (response.errorBody() != null) {
                                try {
                                    IntegrationResponse signInResponse = new Gson().fromJson(response.errorBody().string(), IntegrationResponse.class);
                                    if (!TextUtils.isEmpty(signInResponse.getErrorDescription()))
                                        errMsg = signInResponse.getErrorDescription();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (!TextUtils.isEmpty(response.message())) {
                                errMsg = response.message();
                            }
                            TraceUtil.saveExceptionLog("AccountSetting", "AccountDelete", startTime,
                                    CommonUtils.getLogTIme(), "status: " + response.code(), "" + errMsg);
                            break;
                    }
                    DialogUtil.showErrorSnackBar(AccountActivity.this, containerAccount, errMsg);
                }
            }, account);
        } else {
            DialogUtil.showErrorSnackBar(this, containerAccount, getString(R.string.error_net_not_found_no_pull));
        }
    }

    /**
     * Second confirmation before deletion: the user must type their full name, and deleteAccount
     * runs only when it matches the cached user's full name. Back presses and outside taps don't
     * close the dialog; the No button hides the keyboard and cancels it.
     */
    void showDeleteConfirmationDialog() {
        final ErrorPopupHelper errorPopupHelper = new ErrorPopupHelper();
        View cancelProgressView = LayoutInflater.from(this).inflate(R.layout.dialog_auto_close, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView titleDialog = (TextView) cancelProgressView.findViewById(R.id.titleDialog);
        TextView textMsg = (TextView) cancelProgressView.findViewById(R.id.textMsg);
        final EditText edtName = (EditText) cancelProgressView.findViewById(R.id.edtName);
        edtName.setHint("Type your first name and last name here");
        titleDialog.setText(getString(R.string.title_del_acc_agree));
        textMsg.setText(getString(R.string.msg_del_acc_agree));
        builder.setView(cancelProgressView);
        // The listener here is null and the real one is attached in onShow, so the dialog stays
        // open after a failed check. A listener set through the builder would dismiss the dialog
        // on every tap.
        builder.setPositiveButton(getString(R.string.yes), null);
        builder.setCancelable(false).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                CommonUtils.hideKeyboard(AccountActivity.this, edtName);
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        Gson gson = new Gson();
        final User user = gson.fromJson(AppPreference.getStringPreferences("prefUser"), User.class);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // The button exists only once the dialog is shown, so its listener is replaced
                // here rather than before show().
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.hideKeyboard(AccountActivity.this, edtName);
                        if (TextUtils.isEmpty(edtName.getText().toString().trim())) {
                            errorPopupHelper.setError(edtName, "Please enter your first name and last name.");
                        } else if (edtName.getText().toString().trim().toLowerCase().equalsIgnoreCase(user.getUserFullName().toLowerCase())) {
                            errorPopupHelper.setError(edtName, null);
                            deleteAccount();
                            dialog.dismiss();
                        } else {
                            errorPopupHelper.setError(edtName, "Name not verified.");
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Finds the two-letter ISO country code whose country name, shown in the device's default
     * language, exactly equals countryName. Returns an empty string when none does. Example: on an
     * English device "Germany" gives "DE", while "germany" or a name in another language gives an
     * empty string.
     */
    public String getCountryCode(String countryName) {
        final String VALID_ISO_CODES[] = Locale.getISOCountries();
        String rt = "";
        for (String code : VALID_ISO_CODES) {
            Locale locale = new Locale("", code);
            if (locale.getDisplayCountry().equals(countryName)) {
                rt = code;
                break;
            }
        }
        return rt;
    }

    /**
     * Handles only the pattern-creation result. On success, the pattern flag is set and
     * fingerprint unlock is switched off, keeping the two exclusive. On cancel, the pattern toggle
     * (which the user had already switched on) is reset from the stored flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (REQ_CREATE_PATTERN == requestCode) {
            if (resultCode == RESULT_OK) {
                data.getCharArrayExtra(
                        LockPatternActivity.EXTRA_PATTERN);
                AppPreference.setBooleanPreferences("prefPatternEnable", true);
                togglePatternUnlock.setChecked(true);
                AppPreference.setBooleanPreferences("prefFingerPrintEnable", false);
                toggleFingerPrint.setChecked(false);
            } else if (resultCode == RESULT_CANCELED) {
                togglePatternUnlock.setChecked(AppPreference.getBooleanPreferences("prefPatternEnable"));
            }
        }
    }

    /**
     * Dispatches taps by view id for the views registered in onCreate; ids without a case are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tvAccountCancel:
                finish();
                break;
            // Deletion goes through two dialogs: this yes/no prompt, then the name check in
            // showDeleteConfirmationDialog.
            case R.id.btnDeleteAccount:
                DialogUtil.showTwoButtonDialog(this, getString(R.string.del_acc), getString(R.string.del_acc_confirmation),
                        getString(R.string.yes),
                        getString(R.string.no), new DialogUtil.OnAlertOptionSelection() {
                            @Override
                            public void onNegativeButtonSelected() {

                            }

                            @Override
                            public void onPositiveButtonSelected() {
                                showDeleteConfirmationDialog();
                            }
                        });
                break;
            case R.id.btnSendLogs:
                intent = new Intent(this, TroubleshootingActivity.class);
                startActivity(intent);
                break;
            // validate runs first, so nothing is sent while any field fails its check.
            case R.id.tvAccountSave:
                CommonUtils.hideKeyboard(this, edtRegisterEmail);
                if (validate()) {
                    updateAccount();
                }
                break;

            // The picker opens only after getTimeZone has filled the list; before that, a tap does
            // nothing.
            case R.id.tvAccountTimeZone:
                if (listTimeZone.size() > 0) {
                    showTimeZoneDialog();
                }
                break;
            case R.id.tvChangePassword:
                // A password reset request is sent for the shown email with a null callback, so
                // its result isn't awaited. The reset screen opens at once with the email and a
                // "changepwd" screen marker.
                UserApiClient.forgotPassword(edtRegisterEmail.getText().toString().trim(), null);
                intent = new Intent(this, ResetPasswordActivity.class);
                intent.putExtra("resetEmail", edtRegisterEmail.getText().toString().trim());
                intent.putExtra("screen", "changepwd");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call comes ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_account);
        errorHelper = new ErrorPopupHelper();
        listTimeZone = new ArrayList<>();
        containerAccount = findViewById(R.id.containerAccount);
        findViewById(R.id.tvChangePassword).setOnClickListener(this);
        findViewById(R.id.tvAccountCancel).setOnClickListener(this);
        findViewById(R.id.tvAccountSave).setOnClickListener(this);
        edtRegisterEmail = findViewById(R.id.edtAccountEmail);
        // Email is shown but read-only, so the value sent on save is the one loaded from the
        // server.
        edtRegisterEmail.setEnabled(false);
        edtRegistercellPhone = findViewById(R.id.edtAccountPhone);
        edtRegisterFN = findViewById(R.id.edtAccountFN);
        edtRegisterLN = findViewById(R.id.edtAccountLN);
        edtRegisterZip = findViewById(R.id.edtAccountZip);
        tvRegisterTimeZone = findViewById(R.id.tvAccountTimeZone);
        toggleFingerPrint = findViewById(R.id.toggleFingerPrint);
        togglePatternUnlock = findViewById(R.id.togglePatternUnlock);
        tvRegisterTimeZone.setOnClickListener(this);
        findViewById(R.id.btnDeleteAccount).setOnClickListener(this);
        findViewById(R.id.btnSendLogs).setOnClickListener(this);
        // Logout is delegated to logoutConfirmation.
        findViewById(R.id.btnLogout).setOnClickListener(v -> logoutConfirmation());

        // The extra is compared ignoring case, so "true" also clears the stored pattern; when the
        // extra is absent, nothing changes.
        if (getIntent().getStringExtra("CAMEFROMFORGET") != null) {
            if (getIntent().getStringExtra("CAMEFROMFORGET").equalsIgnoreCase("TRUE")) {
                //allow to reset the pattern
                SecurityPrefs.setPattern(this, null);
            }
        }


        SecurityPrefs.setAutoSavePattern(this, true);

        // The pattern toggle starts from whether the lock-pattern library holds a pattern, not
        // from "prefPatternEnable". The fingerprint check below can switch it off again.
        if (SecurityPrefs.getPattern(this) != null) {
            togglePatternUnlock.setChecked(true);
        } else {
            togglePatternUnlock.setChecked(false);
        }

        // Opens the help screen in payment mode on the page for updating the payment method,
        // started for a result under request code 3001.
        findViewById(R.id.btnUpdatePaymentMethod).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this, HelpActivity.class);
                intent.putExtra("productType", "");
                intent.putExtra("title", "Help");
                intent.putExtra("screenName", "Subscriptions");
                intent.putExtra("pageTitle", "Update Payment Method");
                intent.putExtra("webUrl", "https://mobile.vendor.example/payments/payments.html??action=UpdatePaymentMethod");
                intent.putExtra("isPayment", true);
                startActivityForResult(intent, 3001);
            }
        });

        // Fingerprint unlock, when enabled in preferences, takes priority and forces the pattern
        // toggle off. On API 23 and above, the fingerprint toggle stays on only while fingerprints
        // are enrolled; otherwise the flag is cleared. Below API 23, the fingerprint toggle is not
        // set from the preference.
        if (AppPreference.getBooleanPreferences("prefFingerPrintEnable")) {
            togglePatternUnlock.setChecked(false);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                fingerprintManager = (FingerprintManager) this
                        .getSystemService(Context.FINGERPRINT_SERVICE);
                if (fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints()) {
                    toggleFingerPrint.setChecked(true);
                } else {
                    toggleFingerPrint.setChecked(false);
                    AppPreference.setBooleanPreferences("prefFingerPrintEnable", false);
                }
            }
        }

        // This listener is attached after the initial setChecked calls above and acts only while
        // the button is pressed. As a result, the code's own setChecked calls inside it don't
        // re-enter this logic.
        toggleFingerPrint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isPressed()) {
                    if (b) {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                            fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                                DialogUtil.showErrorSnackBar(AccountActivity.this, containerAccount,
                                        getString(R.string.error_fingerprint_not_supported));
                                toggleFingerPrint.setChecked(false);
                                return;
                            }

                            if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
                                DialogUtil.showOkButtonDialog(AccountActivity.this, getString(R.string.ok), "", "Secure lock screen hasn't set up.\n" +
                                        "Go to 'Settings -> Security -> Fingerprint' to set up a fingerprint");
                                toggleFingerPrint.setChecked(false);
                                return;
                            }
                        }
                        // Below API 23, fingerprintManager is never assigned, so this check also
                        // turns the toggle back off on those devices.
                        if (fingerprintManager == null || !fingerprintManager.hasEnrolledFingerprints()) {
                            DialogUtil.showOkButtonDialog(AccountActivity.this, getString(R.string.ok), "", "Go to 'Settings -> Security -> Fingerprint' and register at least one fingerprint");
                            toggleFingerPrint.setChecked(false);
                            return;
                        }
                        // Turning fingerprint on turns pattern unlock off and clears the stored
                        // pattern, keeping only one unlock method active.
                        AppPreference.setBooleanPreferences("prefFingerPrintEnable", true);
                        toggleFingerPrint.setChecked(true);
                        AppPreference.setBooleanPreferences("prefPatternEnable", false);
                        togglePatternUnlock.setChecked(false);
                        SecurityPrefs.setPattern(AccountActivity.this, null);
                    } else {
                        // Turning fingerprint off only clears its flag; pattern unlock is not
                        // re-enabled.
                        AppPreference.setBooleanPreferences("prefFingerPrintEnable", false);
                    }
                }
            }
        });


        togglePatternUnlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isPressed()) {
                    // Switching pattern on only launches the creation screen. The preference is
                    // written in onActivityResult once a pattern has actually been created.
                    if (b) {
                        Intent intent = new Intent(
                                LockPatternActivity.ACTION_CREATE_PATTERN, null, AccountActivity.this,
                                LockPatternActivity.class);
                        startActivityForResult(intent, REQ_CREATE_PATTERN);
                    } else {
                        // Switching off clears both the flag and the stored pattern.
                        AppPreference.setBooleanPreferences("prefPatternEnable", false);
                        SecurityPrefs.setPattern(AccountActivity.this, null);
                    }
                }
            }
        });

        // The network load starts last, after every view and listener the callbacks use is ready.
        getAccountInfo();
    }

    /**
     * Shows the zones as a single-choice list whose rows line up with listTimeZone, pre-checking
     * selected (-1 checks none). A tap stores the index, updates the label and closes the dialog;
     * the account itself changes only on save. Example: with zones X, Y and Z, tapping the second
     * row sets selected to 1 and the label to Y, and the next save sends Y's id and name.
     */
    public void showTimeZoneDialog() {
        if (listTimeZone.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Time Zone");
            final String[] zoneNames = new String[listTimeZone.size()];
            for (int i = 0; i < listTimeZone.size(); i++) {
                zoneNames[i] = listTimeZone.get(i).getName();
            }
            builder.setSingleChoiceItems(zoneNames, selected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selected = which;
                    tvRegisterTimeZone.setText(zoneNames[selected]);
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
}
