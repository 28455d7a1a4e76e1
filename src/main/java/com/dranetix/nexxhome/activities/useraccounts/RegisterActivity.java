/*
 * Implements the sign-up screen: onCreate wires the form, checks the password whenever it loses
 * focus, and fetches the list of time zones that the picker dialog in showTimeZoneDialog offers. A
 * Register tap runs validate and then a two-step chain: UserApiClient creates the account and
 * returns an access token, and that token is passed to DeviceApiClient.registerAccount with the
 * same form values. A success dialog then closes the screen. Every network exchange fills a
 * LogTable entry with timestamps, a device id and remarks, and the startTime and endTime fields
 * are shared by all requests. callLoginApi signs in with the entered credentials, stores the token
 * and opens MainActivity.
 */
package com.dranetix.nexxhome.activities.useraccounts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.apis.UserApiClient;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.errordisplayer.ErrorPopupHelper;
import com.dranetix.nexxhome.models.CreateAccount;
import com.dranetix.nexxhome.models.CreateUserResponse;
import com.dranetix.nexxhome.models.ForgotPassword;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.models.TimeZone;
import com.dranetix.nexxhome.models.User;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.ValidationUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Every clickable view set up in onCreate points to this activity, so all taps go through the one
 * switch on view id in onClick.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText edtRegisterEmail;
    private EditText edtRegisterFN;
    private EditText edtRegisterLN;
    private EditText edtRegisterZip;
    private EditText edtRegisterPassword;
    private EditText edtRegisterConfirmPassword;
    /**
     * Shows the name of the chosen time zone. Only the picker in showTimeZoneDialog writes to it,
     * so non-empty text here means selectedTimeZonePosition is a valid index into listTimeZone.
     */
    private TextView tvRegisterTimeZone;

    private CheckBox cbAcceptTerms;
    /**
     * Shows or clears inline field errors. Each check passes a message on failure and null once
     * the field passes.
     */
    private ErrorPopupHelper errorHelper;
    /**
     * Filled by the time zone request in onCreate. It stays empty when the device is offline or
     * the request fails, and in that case the picker shows nothing and validate rejects the form.
     */
    private ArrayList<TimeZone> listTimeZone;
    /**
     * Shared by every request in this activity: startTime is overwritten when a request is sent,
     * and endTime when its reply or failure arrives. The Register chain sets startTime only before
     * its first call, so the elapsed time logged for the device call covers both calls.
     */
    private String startTime = "";
    private String endTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after the font scale is adjusted.
        CommonUtils.adjustFontScale(this,getResources().getConfiguration());
        setContentView(R.layout.activity_register);

        errorHelper = new ErrorPopupHelper();
        // The terms, privacy, register and cancel labels all report to onClick below.
        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.tvTerms).setOnClickListener(this);
        findViewById(R.id.tvRegister).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);

        tvRegisterTimeZone = findViewById(R.id.tvRegisterTimeZone);
        tvRegisterTimeZone.setOnClickListener(this);

        edtRegisterEmail = findViewById(R.id.edtRegisterEmail);
        edtRegisterFN = findViewById(R.id.edtRegisterFN);
        edtRegisterLN = findViewById(R.id.edtRegisterLN);
        edtRegisterZip = findViewById(R.id.edtRegisterZip);
        edtRegisterPassword = findViewById(R.id.edtRegisterPassword);
        edtRegisterConfirmPassword = findViewById(R.id.edtRegisterConfirmPassword);
        cbAcceptTerms = findViewById(R.id.cbAcceptTerms);


        // Created empty before any request, so the size check in showTimeZoneDialog works even if
        // the list is never filled.
        listTimeZone = new ArrayList<>();

        // Checks the password as soon as the user leaves the field, not only on submit. validate
        // runs the same check again, so a password the user never focused is still caught.
        edtRegisterPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    String valid = ValidationUtil.isValidPassword(edtRegisterPassword.getText().toString().trim());
                    // ValidationUtil reports a pass with the literal "success". Any other string
                    // is the message shown beside the field.
                    if (!"success".equals(valid)) {
                        errorHelper.setError(edtRegisterPassword, valid);
                    } else {
                        errorHelper.setError(edtRegisterPassword, null);
                    }
                }
            }
        });

        //call api to get time zone list
        LogTable logEntry = new LogTable();
        // The entry is only partly filled here. The callbacks add the activity type, timestamps,
        // elapsed time and remarks once the outcome is known.
        logEntry.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
        logEntry.setScreenName("Register");
        logEntry.setActivityName("TimeZone");
        // Copied into a final local so the anonymous callback can capture it.
        final LogTable finalLogEntry = logEntry;
        // When offline no request is made and listTimeZone stays empty, so the user cannot pick a
        // time zone and registration is blocked by validate.
        if (NetworkUtil.isOnline(RegisterActivity.this)) {
            // The progress indicator stays up until one of the callbacks calls dismiss. Both
            // callbacks do so first.
            showProgress("");
            startTime = CommonUtils.getLogTIme();
            UserApiClient.getTimeZoneList(new ApiResponse<Response<List<TimeZone>>>() {
                @Override
                public void onFailed(Throwable t) {
                    // All failure handling sits in one try so a logging error cannot escape the
                    // callback. The save after the catch runs either way.
                    try {
                        dismiss();
                        StackTraceElement[] s = t.getStackTrace();
                        StackTraceElement firstLine = s[0];
                        LogUtil.displayErrorLog("ex msg", t.getLocalizedMessage());
                        LogUtil.displayErrorLog("ex class", t.getClass().getName());
                        // Logs the top stack frame as class/method:line, for example "Foo/bar:42",
                        // under the tag as it stands.
                        LogUtil.displayErrorLog("kkkk", firstLine.getClassName() + "/" + firstLine.getMethodName() + ":" + firstLine.getLineNumber());

                        endTime = CommonUtils.getLogTIme();
                        TimeElapsed te = new TimeElapsed();
                        te.setStarttime(startTime);
                        te.setEndtime(endTime);
                        finalLogEntry.setActivityType("Exception");
                        finalLogEntry.setLogTimeStamp(CommonUtils.getLogTIme());
                        finalLogEntry.setTimeElapsed(new Gson().toJson(te));
                        finalLogEntry.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        // An IOException means the request did not reach the server or get an
                        // answer. It gets the no-network message and a timeout remark, while any
                        // other throwable gets only the generic dialog and no remark.
                        if (t instanceof IOException) {
                            finalLogEntry.setRemarks("Request time out.");
                            //show exception dialog here
                            DialogUtil.showOkButtonDialog(RegisterActivity.this, getString(R.string.ok), "", getString(R.string.error_net_not_found_no_pull));
                        } else {
                            DialogUtil.showOkButtonDialog(RegisterActivity.this, getString(R.string.ok), "", getString(R.string.something_went_wrong));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sits outside the try so the entry is written even when a step above threw.
                    finalLogEntry.save();
                }

                @Override
                public void onSuccess(Response<List<TimeZone>> response) {
                    dismiss();
                    //log traces
                    try {
                        // Timing is recorded for every response, including HTTP errors, because it
                        // runs before the isSuccessful check.
                        endTime = CommonUtils.getLogTIme();
                        TimeElapsed te = new TimeElapsed();
                        te.setStarttime(startTime);
                        te.setEndtime(endTime);
                        finalLogEntry.setActivityType("NormalTrace");
                        finalLogEntry.setLogTimeStamp(CommonUtils.getLogTIme());
                        finalLogEntry.setTimeElapsed(new Gson().toJson(te));
                        finalLogEntry.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                    } catch (Exception ex) {
                        LogUtil.displayException("Login", ex);
                    }


                    // Only a 2xx reply counts. A 2xx reply whose body is null or empty is still
                    // shown as a failure, and the picker then has nothing to offer.
                    if (response.isSuccessful()) {
                        List<TimeZone> deviceTypeList = response.body();
                        if (deviceTypeList != null && deviceTypeList.size() > 0) {
                            // Appends to the list rather than replacing it. It fills the list only
                            // once because the fetch runs once, in onCreate.
                            listTimeZone.addAll(deviceTypeList);
                        } else {
                            //show something went wrong message
                            DialogUtil.showOkButtonDialog(RegisterActivity.this, getString(R.string.ok), "", getString(R.string.something_went_wrong));
                        }

                    } else {
                        // The message is chosen in this order: the error description parsed from
                        // the error body, then the HTTP reason phrase when there is no error body,
                        // then the generic text. For example, a 500 reply with no body and the
                        // reason "Internal Server Error" shows that phrase.
                        String message = getString(R.string.something_went_wrong);

                        if (response.errorBody() != null) {
                            try {
                                // The error body is read as a User because that model carries
                                // getErrorDescription. If parsing throws, the generic message
                                // stays and no remark is set.
                                User errorUser = new Gson().fromJson(response.errorBody().string(), User.class);
                                if (!TextUtils.isEmpty(errorUser.getErrorDescription())) {
                                    message = errorUser.getErrorDescription();
                                }

                                finalLogEntry.setRemarks(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (!TextUtils.isEmpty(response.message())) {
                            message = response.message();
                        }
                        finalLogEntry.save();
                        DialogUtil.showOkButtonDialog(RegisterActivity.this, getString(R.string.ok), "", message);
                    }
                }
            });
        } else {
            // Without a network the screen stays usable, but the time zone list is empty.
            DialogUtil.showOkButtonDialog(this, getString(R.string.ok), "", getString(R.string.error_net_not_found_no_pull));
        }
    }

    /**
     * Signs in with the trimmed email and password from the form. It logs under the "Login" screen
     * name but uses the same success, HTTP-error and failure branches as the other requests here.
     */
    private void callLoginApi() {
        LogTable logEntry = new LogTable();
        logEntry.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
        logEntry.setScreenName("Login");
        logEntry.setActivityName("Login");
        final LogTable finalLogEntry = logEntry;
        if (NetworkUtil.isOnline(this)) {
            startTime = CommonUtils.getLogTIme();
            //call login api

            UserApiClient.login(edtRegisterEmail.getText().toString().trim(),
                    edtRegisterPassword.getText().toString().trim(), new ApiResponse() {
                        @Override
                        public void onFailed(Throwable t) {
                            try {
                                dismiss();
                                StackTraceElement[] s = t.getStackTrace();
                                StackTraceElement firstLine = s[0];
                                LogUtil.displayErrorLog("ex msg", t.getLocalizedMessage());
                                LogUtil.displayErrorLog("ex class", t.getClass().getName());
                                LogUtil.displayErrorLog("kkkk", firstLine.getClassName() + "/" + firstLine.getMethodName() + ":" + firstLine.getLineNumber());
                                endTime = CommonUtils.getLogTIme();
                                TimeElapsed te = new TimeElapsed();
                                te.setStarttime(startTime);
                                te.setEndtime(endTime);
                                finalLogEntry.setActivityType("Exception");
                                finalLogEntry.setLogTimeStamp(CommonUtils.getLogTIme());
                                finalLogEntry.setTimeElapsed(new Gson().toJson(te));
                                finalLogEntry.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                                if (t instanceof IOException) {
                                    finalLogEntry.setRemarks("Request time out.");
                                    //show exception dialog here
                                    DialogUtil.showOkButtonDialog(RegisterActivity.this, getString(R.string.ok), "", getString(R.string.error_net_not_found_no_pull));
                                } else {
                                    DialogUtil.showOkButtonDialog(RegisterActivity.this, getString(R.string.ok), "", getString(R.string.something_went_wrong));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finalLogEntry.save();
                        }

                        @Override
                        public void onSuccess(Object object) {
                            dismiss();
                            // The cast relies on the client handing back a retrofit Response. The
                            // body is cast to User below.
                            Response response = (Response) object;
                            //log traces
                            try {
                                endTime = CommonUtils.getLogTIme();
                                TimeElapsed te = new TimeElapsed();
                                te.setStarttime(startTime);
                                te.setEndtime(endTime);
                                finalLogEntry.setActivityType("NormalTrace");
                                finalLogEntry.setLogTimeStamp(CommonUtils.getLogTIme());
                                finalLogEntry.setTimeElapsed(new Gson().toJson(te));
                                finalLogEntry.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                            } catch (Exception ex) {
                                LogUtil.displayException("Login", ex);
                            }

                            if (response.isSuccessful()) {
                                User user = (User) response.body();
                                // Writes the whole user object to the error log through its
                                // toString.
                                LogUtil.displayErrorLog("LoginResponse", user.toString());
                                // A 2xx reply counts as a login only if it carries a non-empty
                                // access token. Without one, the entry gets a remark and a dialog
                                // is shown.
                                if (TextUtils.isEmpty(user.getAccessToken())) {
                                    String message = getString(R.string.something_went_wrong);
                                    if (!TextUtils.isEmpty(user.getErrorDescription())) {
                                        message = response.message();
                                    }
                                    finalLogEntry.setRemarks(message);
                                    finalLogEntry.save();
                                    DialogUtil.showOkButtonDialog(RegisterActivity.this, getString(R.string.ok), "", message);
                                } else {
                                    // The entry is saved before the activity leaves. Login state
                                    // is then set in three places: the in-memory user, the
                                    // logged-in flag and the stored token.
                                    finalLogEntry.save();
                                    NexxHomeApplication.setLoggedInUser(user);
                                    AppPreference.setBooleanPreferences("prefKeyIsUserLoggedIn", true);
                                    AppPreference.setStringPreferences("prefKeyToken", user.getAccessToken());
                                    //navigate to main activity
                                    Intent instanceHeader = new Intent(RegisterActivity.this, MainActivity.class);
                                    startActivity(instanceHeader);
                                    // Finishing removes this screen from the back stack, so Back
                                    // from MainActivity does not return here.
                                    finish();
                                }
                            } else {
                                String message = getString(R.string.something_went_wrong);

                                if (response.errorBody() != null) {
                                    try {
                                        User errorUser = new Gson().fromJson(response.errorBody().string(), User.class);
                                        if (!TextUtils.isEmpty(errorUser.getErrorDescription())) {
                                            message = errorUser.getErrorDescription();
                                        }

                                        finalLogEntry.setRemarks(message);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (!TextUtils.isEmpty(response.message())) {
                                    message = response.message();
                                }
                                finalLogEntry.save();
                                DialogUtil.showOkButtonDialog(RegisterActivity.this, getString(R.string.ok), "", message);
                            }
                        }
                    });
        } else {
            DialogUtil.showOkButtonDialog(this, getString(R.string.ok), "", getString(R.string.error_net_not_found_no_pull));
        }
    }

    /**
     * Checks fields in screen order and returns at the first failure, so at most one new error
     * appears per attempt. Fields that passed have their errors cleared. The postal code is not
     * checked and may be empty. It returns true only when every check and the terms checkbox pass.
     */
    private boolean validate() {
        // Email format is decided by ValidationUtil. Any result other than "success" is shown as
        // the error text.
        String valid = ValidationUtil.isValidEmail(edtRegisterEmail.getText().toString().trim());
        if (!"success".equals(valid)) {
            errorHelper.setError(edtRegisterEmail, valid);
            return false;
        } else {
            errorHelper.setError(edtRegisterEmail, null);
        }

        // First and last names only have to be non-blank after trimming.
        if (TextUtils.isEmpty(edtRegisterFN.getText().toString().trim())) {
            String message = getString(R.string.error_first_name);
            errorHelper.setError(edtRegisterFN, message);
            return false;
        } else {
            errorHelper.setError(edtRegisterFN, null);
        }

        if (TextUtils.isEmpty(edtRegisterLN.getText().toString().trim())) {
            String message = getString(R.string.error_last_name);
            errorHelper.setError(edtRegisterLN, message);
            return false;
        } else {
            errorHelper.setError(edtRegisterLN, null);
        }



        // Checks the label text rather than the index. Because only the picker sets this text,
        // passing here means selectedTimeZonePosition is at least 0, which the listTimeZone.get
        // calls in onClick rely on.
        if (TextUtils.isEmpty(tvRegisterTimeZone.getText().toString().trim())) {
            String message = getString(R.string.error_time_zone);
            errorHelper.setError(tvRegisterTimeZone, message);
            return false;
        } else {
            errorHelper.setError(tvRegisterTimeZone, null);
        }


        // Repeats the focus-loss check so a password the user never focused or left is still
        // validated.
        valid = ValidationUtil.isValidPassword(edtRegisterPassword.getText().toString().trim());
        if (!"success".equals(valid)) {
            errorHelper.setError(edtRegisterPassword, valid);
            return false;
        } else {
            errorHelper.setError(edtRegisterPassword, null);
        }

        // Both values are trimmed before they are compared, so trailing spaces in either field do
        // not cause a mismatch.
        valid = ValidationUtil.isConfirmPasswordValid(edtRegisterPassword.getText().toString().trim(),
                edtRegisterConfirmPassword.getText().toString().trim());
        if (!"success".equals(valid)) {
            errorHelper.setError(edtRegisterConfirmPassword, valid);
            return false;
        } else {
            errorHelper.setError(edtRegisterConfirmPassword, null);
        }

        // An unchecked terms box is reported in a dialog rather than inline, and the method then
        // falls through to return false.
        if (!cbAcceptTerms.isChecked()) {
            DialogUtil.showOkButtonDialog(RegisterActivity.this, getString(R.string.ok), "", getString(R.string.error_accept_checkbox));

        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every tap before the switch, so dialogs and the browser are
        // not covered by it.
        CommonUtils.hideKeyboard(this, edtRegisterEmail);
        String url;
        switch (v.getId()) {
            // The log entry is saved before the browser opens. It sits in a try so a logging
            // failure does not stop the page from opening.
            case R.id.tvTerms:
                //open terms of service in the browser
                try {
                    LogTable logEntry = new LogTable();
                    logEntry.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                    logEntry.setScreenName("Register");
                    logEntry.setActivityName("TOS");
                    logEntry.setActivityType("NormalTrace");
                    logEntry.setLogTimeStamp(CommonUtils.getLogTIme());
                    logEntry.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                    logEntry.setRemarks("url:https://app.example/policies/terms-of-service");
                    logEntry.save();
                } catch (Exception e) {
                    LogUtil.displayException("Register", e);
                }
                url = "https://app.example/policies/terms-of-service";
                CommonUtils.openWebBrowser(this, url);
                break;
            // Works like the terms branch but logs the activity name PrivacyPolicy.
            case R.id.tvPrivacyPolicy:
                try {
                    LogTable logEntry = new LogTable();
                    logEntry.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                    logEntry.setScreenName("Register");
                    logEntry.setActivityName("PrivacyPolicy");
                    logEntry.setActivityType("NormalTrace");
                    logEntry.setLogTimeStamp(CommonUtils.getLogTIme());
                    logEntry.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                    logEntry.setRemarks("url:https://app.example/policies/privacy-policy");
                    logEntry.save();
                } catch (Exception e) {
                    LogUtil.displayException("Login", e);
                }
                url = "https://app.example/policies/privacy-policy";
                CommonUtils.openWebBrowser(this, url);
                break;
            // Register: validate first, then check the network, then run the account-creation
            // call, which on success starts the device registration call.
            case R.id.tvRegister:
                CommonUtils.hideKeyboard(this, edtRegisterEmail);
                if (validate()) {
                    LogTable logEntry = new LogTable();
                    logEntry.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                    logEntry.setScreenName("Register");
                    logEntry.setActivityName("Register");
                    // A single entry is shared by the account call and the device call, so later
                    // steps overwrite the type, timestamp and remarks that earlier steps wrote.
                    final LogTable finalLogEntry = logEntry;
                    if (NetworkUtil.isOnline(this)) {
                        // The progress indicator stays up through both calls. It is dismissed only
                        // at the end of each branch of the chain, or in the account call's own
                        // failure and error branches.
                        showProgress("");
                        startTime = CommonUtils.getLogTIme();
                        CreateAccount account = new CreateAccount();
                        account.setEmail(edtRegisterEmail.getText().toString().trim());
                        account.setFirstName(edtRegisterFN.getText().toString().trim());
                        account.setLastName(edtRegisterLN.getText().toString().trim());
                        account.setPostalCode(edtRegisterZip.getText().toString().trim());
                        // Safe to index because validate required a chosen time zone. The server
                        // gets the id of the chosen list entry, not its display name.
                        account.setTimeZone(listTimeZone.get(selectedTimeZonePosition).getId());
                        // Every account created from this screen is flagged as an owner.
                        account.setIsOwner(true);
                        account.setPassword(edtRegisterPassword.getText().toString().trim());
                        // The reply is read as a ForgotPassword body. Only its getAccessToken and
                        // getResult values are used below.
                        UserApiClient.registerAtSimpleTek(account, new ApiResponse<Response<ForgotPassword>>() {
                            @Override
                            public void onFailed(Throwable t) {
                                try {
                                    dismiss();
                                    StackTraceElement[] s = t.getStackTrace();
                                    StackTraceElement firstLine = s[0];
                                    LogUtil.displayErrorLog("ex msg", t.getLocalizedMessage());
                                    LogUtil.displayErrorLog("ex class", t.getClass().getName());
                                    LogUtil.displayErrorLog("kkkk", firstLine.getClassName() + "/" + firstLine.getMethodName() + ":" + firstLine.getLineNumber());
                                    endTime = CommonUtils.getLogTIme();
                                    TimeElapsed te = new TimeElapsed();
                                    te.setStarttime(startTime);
                                    te.setEndtime(endTime);
                                    finalLogEntry.setActivityType("Exception");
                                    finalLogEntry.setLogTimeStamp(CommonUtils.getLogTIme());
                                    finalLogEntry.setTimeElapsed(new Gson().toJson(te));
                                    finalLogEntry.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                                    if (t instanceof IOException) {
                                        finalLogEntry.setRemarks("Request time out.");
                                        //show exception dialog here
                                        DialogUtil.showOkButtonDialog(RegisterActivity.this, getString(R.string.ok), "", getString(R.string.error_net_not_found_no_pull));
                                    } else {
                                        DialogUtil.showOkButtonDialog(RegisterActivity.this, getString(R.string.ok), "", getString(R.string.something_went_wrong));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                finalLogEntry.save();
                            }

                            @Override
                            public void onSuccess(Response<ForgotPassword> forgotPasswordResponse) {
                                // A null response is handled like any other failure: dismiss and
                                // show the generic dialog.
                                if (null != forgotPasswordResponse) {
                                    if (forgotPasswordResponse.isSuccessful()) {
                                        ForgotPassword forgotPasswordResponse2 = forgotPasswordResponse.body();
                                        if (null != forgotPasswordResponse2) {
                                            // A non-empty token means the account was created and
                                            // starts the second step. Without a token, getResult
                                            // explains the refusal.
                                            if (!TextUtils.isEmpty(forgotPasswordResponse2.getAccessToken())) {
                                                //register the account with the device api
                                                DeviceApiClient.registerAccount(forgotPasswordResponse2.getAccessToken(), edtRegisterFN.getText().toString().trim(),
                                                        edtRegisterLN.getText().toString().trim(), edtRegisterEmail.getText().toString().trim(),
                                                        listTimeZone.get(selectedTimeZonePosition).getId(),
                                                        edtRegisterZip.getText().toString().trim(),
                                                        new ApiResponse<Response<CreateUserResponse>>() {
                                                            @Override
                                                            public void onFailed(Throwable t) {
                                                                try {
                                                                    dismiss();
                                                                    StackTraceElement[] s = t.getStackTrace();
                                                                    StackTraceElement firstLine = s[0];
                                                                    LogUtil.displayErrorLog("ex msg", t.getLocalizedMessage());
                                                                    LogUtil.displayErrorLog("ex class", t.getClass().getName());
                                                                    LogUtil.displayErrorLog("kkkk", firstLine.getClassName() + "/" + firstLine.getMethodName() + ":" + firstLine.getLineNumber());
                                                                    endTime = CommonUtils.getLogTIme();
                                                                    TimeElapsed te = new TimeElapsed();
                                                                    te.setStarttime(startTime);
                                                                    te.setEndtime(endTime);
                                                                    finalLogEntry.setActivityType("Exception");
                                                                    finalLogEntry.setLogTimeStamp(CommonUtils.getLogTIme());
                                                                    finalLogEntry.setTimeElapsed(new Gson().toJson(te));
                                                                    finalLogEntry.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                                                                    if (t instanceof IOException) {
                                                                        finalLogEntry.setRemarks("Request time out.");
                                                                        //show exception dialog here
                                                                        DialogUtil.showOkButtonDialog(RegisterActivity.this, getString(R.string.ok), "", getString(R.string.error_net_not_found_no_pull));
                                                                    } else {
                                                                        DialogUtil.showOkButtonDialog(RegisterActivity.this, getString(R.string.ok), "", getString(R.string.something_went_wrong));
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                finalLogEntry.save();
                                                            }

                                                            @Override
                                                            public void onSuccess(Response<CreateUserResponse> createUserResponseResponse) {
                                                                // Saved before the reply is inspected, so every
                                                                // reply from the device call leaves a record, even
                                                                // one that is null.
                                                                finalLogEntry.save();
                                                                if (null != createUserResponseResponse) {
                                                                    if (createUserResponseResponse.isSuccessful()) {
                                                                        dismiss();
                                                                        CreateUserResponse createUserResponse = createUserResponseResponse.body();
                                                                        // Status 0 is success. For example, a 2xx reply with
                                                                        // status 1 and a message shows that message, and a
                                                                        // 2xx reply with a null body shows the generic text.
                                                                        if (createUserResponse != null && createUserResponse.getStatus() == 0) {
                                                                            DialogUtil.showOkButtonDialogWithNavigation(RegisterActivity.this, getString(R.string.ok), "", getString(R.string.info_register_success),
                                                                                    new DialogUtil.OnOkOptionSelected() {
                                                                                        @Override
                                                                                        public void onOkClicked() {
                                                                                            // Pressing OK closes the registration screen and
                                                                                            // returns to the previous one. The user is not
                                                                                            // signed in automatically.
                                                                                            finish();
                                                                                        }
                                                                                    });
                                                                        } else {
                                                                            String message = getString(R.string.something_went_wrong);
                                                                            if (createUserResponse != null && !TextUtils.isEmpty(createUserResponse.getMessage())) {
                                                                                message = createUserResponse.getMessage();
                                                                            }
                                                                            DialogUtil.showOkButtonDialog(RegisterActivity.this, getString(R.string.ok), "", message);
                                                                        }
                                                                    } else {
                                                                        dismiss();
                                                                        String message = getString(R.string.something_went_wrong);

                                                                        // The error body is not parsed here. The reason
                                                                        // phrase is used only when there is no error body,
                                                                        // so an error reply that has a body always shows the
                                                                        // generic text.
                                                                        if (createUserResponseResponse.errorBody() == null
                                                                                && !TextUtils.isEmpty(createUserResponseResponse.message())) {
                                                                            message = createUserResponseResponse.message();
                                                                        }
                                                                        finalLogEntry.save();
                                                                        DialogUtil.showOkButtonDialog(RegisterActivity.this, getString(R.string.ok), "", message);
                                                                    }
                                                                } else {
                                                                    dismiss();
                                                                    DialogUtil.showOkButtonDialog(RegisterActivity.this, getString(R.string.ok), "", getString(R.string.something_went_wrong));
                                                                }
                                                            }
                                                        });

                                            } else {
                                                dismiss();
                                                String message = getString(R.string.something_went_wrong);
                                                if (!TextUtils.isEmpty(forgotPasswordResponse2.getResult())) {

                                                    // The result is compared to the marker without
                                                    // regard to case, so "email exist" also maps to the
                                                    // localized email-exists message. Any other
                                                    // non-empty result is shown as it is, and an empty
                                                    // one shows the generic text.
                                                    if ("EMAIL EXIST".equalsIgnoreCase(forgotPasswordResponse2.getResult())) {
                                                        message = getString(R.string.error_email_exist);
                                                    } else {
                                                        message = forgotPasswordResponse2.getResult();
                                                    }
                                                }
                                                finalLogEntry.setRemarks(message);
                                                finalLogEntry.save();
                                                DialogUtil.showOkButtonDialog(RegisterActivity.this, getString(R.string.ok), "", message);
                                            }

                                        } else {
                                            dismiss();
                                            DialogUtil.showOkButtonDialog(RegisterActivity.this, getString(R.string.ok), "", getString(R.string.something_went_wrong));
                                        }
                                        //log traces
                                        try {
                                            // Runs after whichever branch above has finished. In
                                            // the token branch that means once the device call has
                                            // been started, so its own callbacks may overwrite
                                            // this entry later.
                                            finalLogEntry.setActivityType("NormalTrace");
                                            finalLogEntry.setLogTimeStamp(CommonUtils.getLogTIme());
                                            finalLogEntry.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                                            finalLogEntry.save();
                                        } catch (Exception ex) {
                                            LogUtil.displayException("Login", ex);
                                        }
                                    } else {
                                        dismiss();
                                        String message = getString(R.string.something_went_wrong);

                                        // Uses the same message order as the time zone request:
                                        // the parsed error description, then the reason phrase
                                        // when there is no body, then the generic text.
                                        if (forgotPasswordResponse.errorBody() != null) {

                                            try {
                                                User errorUser = new Gson().fromJson(forgotPasswordResponse.errorBody().string(), User.class);
                                                if (!TextUtils.isEmpty(errorUser.getErrorDescription())) {
                                                    message = errorUser.getErrorDescription();
                                                }

                                                finalLogEntry.setRemarks(message);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else if (!TextUtils.isEmpty(forgotPasswordResponse.message())) {
                                            message = forgotPasswordResponse.message();
                                        }
                                        finalLogEntry.save();
                                        DialogUtil.showOkButtonDialog(RegisterActivity.this, getString(R.string.ok), "", message);
                                    }
                                } else {
                                    dismiss();
                                    DialogUtil.showOkButtonDialog(RegisterActivity.this, getString(R.string.ok), "", getString(R.string.something_went_wrong));
                                }

                            }
                        });
                    } else {
                        // The network is checked only after validate passes, so field errors still
                        // appear while offline. This branch uses the error_net_not_found text
                        // rather than the no-pull one.
                        DialogUtil.showOkButtonDialog(this, getString(R.string.ok), "", getString(R.string.error_net_not_found));
                    }
                }
                break;
            case R.id.tvCancel:
                // Leaves without any request and without saving a log entry.
                finish();
                break;
            case R.id.tvRegisterTimeZone:
                CommonUtils.hideKeyboard(this, edtRegisterEmail);
                // With an empty list this tap does nothing visible.
                showTimeZoneDialog();

                break;
        }
    }

    /**
     * -1 until a time zone is picked. Passing -1 as the checked item opens the list with no row
     * selected, and later openings preselect the previous choice.
     */
    int selectedTimeZonePosition = -1;

    /**
     * Does nothing when listTimeZone is empty. The dialog rows are built from the list in order,
     * so a row's index is also the index of its TimeZone in listTimeZone.
     */
    public void showTimeZoneDialog() {
        if (listTimeZone.size() > 0) {
            //Make array of all values you want to show in dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
            builder.setTitle("Select Time Zone");
            //set up radio group
            final String[] items = new String[listTimeZone.size()];
            for (int j = 0; j < listTimeZone.size(); j++)
                items[j] = listTimeZone.get(j).getName();

            builder.setSingleChoiceItems(items, selectedTimeZonePosition,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A single tap picks the row and closes the dialog. For example, with
                            // zones [A, B, C], tapping B sets the index to 1 and the label to B,
                            // and Register then sends listTimeZone.get(1).getId().
                            selectedTimeZonePosition = which;
                            tvRegisterTimeZone.setText(items[selectedTimeZonePosition]);
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
