/*
 * Runs the screen where a user finishes a password reset. It shows the email passed in the
 * launching intent, collects the reset code and a new password with its confirmation, checks them
 * locally and sends them through UserApiClient.resetPassword. A second button calls
 * UserApiClient.forgotPassword to have the code sent again. Both network flows build a LogTable
 * record before the request and fill in and save it from their callbacks. The REQUEST_SCREEN extra
 * read at launch decides whether a successful reset leads to the login screen or the main screen.
 */
package com.dranetix.nexxhome.activities.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.activities.LoginActivity;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.UserApiClient;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.errordisplayer.ErrorPopupHelper;
import com.dranetix.nexxhome.models.ForgotPassword;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.models.User;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.ValidationUtil;

import java.io.IOException;

import retrofit2.Response;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the destination after a successful reset. The value "forget", compared
     * case-insensitively, leads to LoginActivity and any other value leads to MainActivity.
     */
    public static final String REQUEST_SCREEN = "screen";
    /**
     * Intent extra key for the email address that is shown on screen and sent with both the reset
     * request and the resend request.
     */
    public static final String PARAM_RESET_PASSWORD_EMAIL = "resetEmail";

    private RelativeLayout containerResetPassword;
    private EditText tvResetEmail;
    private EditText edtResetCode;
    private EditText edtResetPassword;
    private EditText edtResetConfirmPassword;
    /**
     * Shows or clears an inline error on a given field. Each check passes null once its field is
     * valid, which clears the message from an earlier attempt.
     */
    private ErrorPopupHelper errorHelper;
    /**
     * Copied from the intent in onCreate. Both requests send this value, not the current text of
     * the email field, even though validate() checks the field's text.
     */
    private String emailId="";
    /**
     * Assigned only in the reset branch, just before the request starts. Both flows' callbacks
     * read it when they write the elapsed-time JSON.
     */
    private String startTime="";
    /**
     * Assigned inside the callbacks once a response or failure arrives, and paired with startTime
     * in the log record.
     */
    private String endTime="";
    /**
     * Read from the REQUEST_SCREEN extra in onCreate and compared only after a successful reset.
     */
    private String screen="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_reset_password);
        screen=getIntent().getStringExtra(REQUEST_SCREEN);
        errorHelper = new ErrorPopupHelper();
        containerResetPassword = findViewById(R.id.containerResetPassword);

        TextView tvResetCancel = findViewById(R.id.tvResetCancel);
        tvResetCancel.setOnClickListener(this);

        TextView tvResetPassword = findViewById(R.id.tvResetPassword);
        tvResetPassword.setOnClickListener(this);

        TextView tvResendCode = findViewById(R.id.tvResendCode);
        tvResendCode.setOnClickListener(this);

        // Although named like a TextView, this is an EditText, and its trimmed text is what
        // validate() checks as the email.
        tvResetEmail = findViewById(R.id.tvResetEmail);
        edtResetCode = findViewById(R.id.edtResetCode);
        edtResetPassword = findViewById(R.id.edtResetPassword);
        edtResetConfirmPassword = findViewById(R.id.edtResetConfirmPassword);
        // Both eye buttons send their clicks to onClick, where each one toggles the visibility of
        // its own password field only.
        ImageButton imgpwd = findViewById(R.id.imgButtonEyeNew);
        imgpwd.setOnClickListener(this);

        ImageButton confimgpwd = findViewById(R.id.imgButtonEyeConf);
        confimgpwd.setOnClickListener(this);

        // Puts the intent's email into the visible field and keeps the same value in emailId for
        // the requests.
        if(getIntent() != null) {
            emailId = getIntent().getStringExtra(PARAM_RESET_PASSWORD_EMAIL);
            tvResetEmail.setText(emailId);
        }

        // Checks the new password as soon as the field loses focus, so a bad password is flagged
        // before the user taps reset. validate() repeats the same check on submit.
        edtResetPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    String vaildResult = ValidationUtil.isValidPassword(edtResetPassword.getText().toString().trim());
                    // ValidationUtil returns the literal "success" for a valid value. Any other
                    // string is an error message that is shown on the field as is.
                    if(!"success".equals(vaildResult)){
                        errorHelper.setError(ResetPasswordActivity.this.edtResetPassword, vaildResult);
                    }else{
                        errorHelper.setError(ResetPasswordActivity.this.edtResetPassword, null);
                    }
                }
            }
        });
    }

    /**
     * Checks email, code, password and confirmation in that order and returns at the first
     * failure, so one tap shows at most one new error. Fields after the failing one keep whatever
     * error they already had. For example, a valid email with a blank code sets the code error and
     * returns false before either password is looked at.
     */
    private boolean validate() {
        String vaildResult = "";

        String vaildEmailResult = ValidationUtil.isValidEmail(tvResetEmail.getText().toString().trim());
        if(!"success".equals(vaildEmailResult)){
            errorHelper.setError(ResetPasswordActivity.this.tvResetEmail, vaildEmailResult);
            return false;
        } else {
            errorHelper.setError(ResetPasswordActivity.this.tvResetEmail, null);
        }

        // The code only has to be non-blank after trimming. Its format is left to the server to
        // judge.
        if(TextUtils.isEmpty(edtResetCode.getText().toString().trim())){
            errorHelper.setError(ResetPasswordActivity.this.edtResetCode, getString(R.string.error_reset_code));
            return false;
        } else {
            errorHelper.setError(ResetPasswordActivity.this.edtResetCode, null);

        }

        vaildResult = ValidationUtil.isValidPassword(edtResetPassword.getText().toString().trim());
        if(!"success".equals(vaildResult)){
            errorHelper.setError(ResetPasswordActivity.this.edtResetPassword, vaildResult);
            return false;
        } else {
            errorHelper.setError(ResetPasswordActivity.this.edtResetPassword, null);
        }

        // Both values are trimmed before comparison, so "abc " and "abc" arrive as the same
        // string.
        vaildResult = ValidationUtil.isConfirmPasswordValid(edtResetPassword.getText().toString().trim(),
                edtResetConfirmPassword.getText().toString().trim());
        if(!"success".equals(vaildResult)){
            errorHelper.setError(ResetPasswordActivity.this.edtResetConfirmPassword, vaildResult);
            return false;
        } else {
            errorHelper.setError(ResetPasswordActivity.this.edtResetConfirmPassword, null);
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, eye toggles included, before the switch picks the action.
        CommonUtils.hideKeyboard(ResetPasswordActivity.this, edtResetCode);

        ImageButton view;

        switch (v.getId()) {
            case R.id.tvResetCancel:
                // Cancel closes the screen without sending any request or writing a log record.
                finish();
                break;
            case R.id.tvResetPassword:
                CommonUtils.hideKeyboard(ResetPasswordActivity.this, edtResetCode);
                if(validate()) {
                    // The log record is created before the connectivity check but is saved only
                    // from the callbacks. When the device is offline, it is simply dropped.
                    final LogTable logRecord = new LogTable();
                    logRecord.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond()); //Log table
                    logRecord.setScreenName("ResetPassword");// Log table
                    logRecord.setActivityName("ResetPassword");// Log table
                    if(NetworkUtil.isOnline(ResetPasswordActivity.this)) {
                        showProgress("");
                        // Captured immediately before the request so that the elapsed time covers
                        // only the network call.
                        startTime = CommonUtils.getLogTIme();//Log table
                        // Sends the intent's email with the trimmed password and code, matching
                        // the values that validate() accepted.
                        UserApiClient.resetPassword(emailId, edtResetPassword.getText().toString().trim(),
                                edtResetCode.getText().toString().trim(), new ApiResponse<Response<ForgotPassword>>() {

                                    @Override
                                    public void onSuccess(final Response<ForgotPassword> response) {
                                        // Clears the progress shown at request start, along with
                                        // any pending timer and earlier snackbar, before this
                                        // outcome shows its own message.
                                        dismiss();
                                        DialogUtil.dismissTimer();
                                        DialogUtil.dismissSnackbar();
                                        // The log record is filled and saved in its own try before
                                        // the response is examined. A failure while logging is
                                        // only reported and does not stop the user-facing result
                                        // below.
                                        try{
                                            // code for log
                                            endTime = CommonUtils.getLogTIme();
                                            TimeElapsed time = new TimeElapsed();
                                            time.setStarttime(startTime);
                                            time.setEndtime(endTime);
                                            logRecord.setActivityType("NormalTrace");
                                            String tiemDate = CommonUtils.getLogTIme();
                                            logRecord.setLogTimeStamp(tiemDate); //Log table
                                            // The elapsed time is stored as the JSON form of a
                                            // TimeElapsed object holding both timestamps, not as a
                                            // computed duration.
                                            logRecord.setTimeElapsed(new Gson().toJson(time));//Log table
                                            logRecord.setDeviceId(AppPreference.getStringPreferences("deviceId"));//Log table
                                            logRecord.setRemarks("email:"+emailId.trim());// Log table
                                            logRecord.save();//Log table
                                        }catch (Exception e){
                                            LogUtil.displayException("Login", e);
                                        }

                                        // isSuccessful covers HTTP 2xx. Inside it, the status
                                        // field of the body decides the outcome: 0 means the reset
                                        // succeeded, and 1 with a non-empty result carries the
                                        // failure reason.
                                        if (response.isSuccessful()) {
                                            ForgotPassword result = response.body();
                                            // On success the snackbar is shown first, then
                                            // navigation is scheduled through the DialogUtil timer
                                            // instead of starting the next activity at once.
                                            if (result.getStatus()==0){
                                                DialogUtil.showSuccessSnackBar(ResetPasswordActivity.this, containerResetPassword,
                                                        getString(R.string.info_reset_password_success));

                                                Class<?> toActivity;
                                                ResetPasswordActivity fromActivity;
                                                // A launch extra of "Forget" or "FORGET" also goes
                                                // to LoginActivity, because the comparison ignores
                                                // case.
                                                if(screen.equalsIgnoreCase("forget")){
                                                    toActivity = LoginActivity.class;
                                                    fromActivity= ResetPasswordActivity.this;
                                                }else{
                                                    toActivity = MainActivity.class;
                                                    fromActivity= ResetPasswordActivity.this;
                                                }

                                                DialogUtil.startActivityTimer(fromActivity,toActivity);
                                            }else if (result.getStatus()==1 && !TextUtils.isEmpty(result.getResult())){
                                                if ("PASSWORD RESET CODE EXPIRED".equalsIgnoreCase(result.getResult())){
                                                    DialogUtil.showErrorSnackBar(ResetPasswordActivity.this,
                                                            containerResetPassword, getString(R.string.reset_code_expired));
                                                }else if ("INVALID".equalsIgnoreCase(result.getResult())){
                                                    DialogUtil.showErrorSnackBar(ResetPasswordActivity.this,
                                                            containerResetPassword, getString(R.string.reset_code_invalid));
                                                }
                                            }
                                        } else {
                                            // For a non-2xx response, the generic message is the
                                            // default. It is replaced by the error description
                                            // parsed from the error body as User JSON when that
                                            // field is present. When there is no error body, the
                                            // HTTP reason phrase is used instead.
                                            String errorMessage = getString(R.string.something_went_wrong);

                                            try {
                                                if (response.errorBody() != null) {
                                                    Gson gson = new Gson();
                                                    // The response body stream can be read only once, so
                                                    // its text is read a single time and parsed straight
                                                    // away.
                                                    User user = gson.fromJson(response.errorBody().string(), User.class);
                                                    if (!TextUtils.isEmpty(user.getErrorDescription())) {
                                                        errorMessage = user.getErrorDescription();
                                                    }
                                                    // The remark is overwritten only when an error body
                                                    // exists, so otherwise the record keeps the "email:"
                                                    // remark set above.
                                                    logRecord.setRemarks(errorMessage);// Log table
                                                } else if (!TextUtils.isEmpty(response.message())) {
                                                    errorMessage = response.message();
                                                }
                                            } catch (Exception e) {
                                                // If parsing fails, the message chosen so far is
                                                // kept and still shown below.
                                                e.printStackTrace();
                                            }
                                            // Saves the record again after the remark may have
                                            // changed, whichever error source was used.
                                            logRecord.save();//Log table
                                            DialogUtil.showErrorSnackBar(ResetPasswordActivity.this, containerResetPassword,
                                                    errorMessage);
                                        }
                                    }

                                    @Override
                                    public void onFailed(Throwable e) {
                                        try {
                                            dismiss();
                                            DialogUtil.dismissTimer();
                                            DialogUtil.dismissSnackbar();
                                            // If the throwable has no stack frames, this indexing
                                            // throws and the catch below skips the rest of the
                                            // block, but the record is still saved afterwards.
                                            StackTraceElement traceElement = e.getStackTrace()[0];
                                            LogUtil.displayErrorLog("ex msg", e.getLocalizedMessage());
                                            LogUtil.displayErrorLog("ex class", e.getClass().getName());
                                            LogUtil.displayErrorLog("kkkk",
                                                    traceElement.getClassName() + "/" + traceElement.getMethodName() + ":"
                                                            + traceElement.getLineNumber());
                                            // code for log
                                            endTime = CommonUtils.getLogTIme();
                                            TimeElapsed time = new TimeElapsed();
                                            time.setStarttime(startTime);
                                            time.setEndtime(endTime);
                                            logRecord.setActivityType("Exception");
                                            String tiemDate = CommonUtils.getLogTIme();
                                            logRecord.setLogTimeStamp(tiemDate); //Log table
                                            logRecord.setTimeElapsed(new Gson().toJson(time));//Log table
                                            logRecord.setDeviceId(AppPreference.getStringPreferences("deviceId"));//Log table
                                            // An IOException, such as a timeout or a lost
                                            // connection, gets the no-network message and a
                                            // timeout remark. Any other throwable shows the
                                            // generic message without changing the remark.
                                            if (e instanceof IOException) {
                                                logRecord.setRemarks("Request time out.");
                                                DialogUtil.showErrorSnackBar(ResetPasswordActivity.this, containerResetPassword,
                                                        getString(R.string.error_net_not_found_no_pull));
                                            } else {
                                                DialogUtil.showErrorSnackBar(ResetPasswordActivity.this, containerResetPassword,
                                                        getString(R.string.something_went_wrong));
                                            }
                                        } catch (Exception exl) {
                                            exl.printStackTrace();
                                        }
                                        // Kept outside the try so that the record is saved even
                                        // when building it or showing the message throws.
                                        logRecord.save();//Log table
                                    }
                                });


                    }
                    else{
                        // When offline, no request is sent and nothing is logged. Only the
                        // no-network message is shown.
                        DialogUtil.showErrorSnackBar(ResetPasswordActivity.this, containerResetPassword,
                                getString(R.string.error_net_not_found_no_pull));
                    }
                }
                break;
            case R.id.tvResendCode:
                // Resending skips validate() entirely. It needs only connectivity and the email
                // that came from the intent.
                if(NetworkUtil.isOnline(ResetPasswordActivity.this)) {
                    showProgress("");
                    final LogTable logRecord = new LogTable();
                    logRecord.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond()); //Log table
                    logRecord.setScreenName("ResetPassword");// Log table
                    logRecord.setActivityName("ResetPassword");// Log table
                    // Asks the server to issue a new reset code for the same email that the reset
                    // request uses.
                    UserApiClient.forgotPassword(emailId, new ApiResponse<Response<ForgotPassword>>() {

                        @Override
                        public void onSuccess(final Response<ForgotPassword> response) {
                            try {
                                dismiss();
                                DialogUtil.dismissTimer();
                                DialogUtil.dismissSnackbar();
                                // The raw status code is checked first. 200 goes on to the body
                                // handling, 401 to the unauthorized path, and every other code
                                // shows the generic message.
                                if (response.code() == 200) {
                                    if (response.isSuccessful()) {
                                        ForgotPassword result = response.body();
                                        // Status 0 means a new code was sent, and status 1 is
                                        // reported as an invalid code. Any other status shows
                                        // nothing.
                                        if (result.getStatus()==0){

                                            DialogUtil.showErrorSnackBar(ResetPasswordActivity.this, containerResetPassword,
                                                    getString(R.string.resend_code));

                                        }else if (result.getStatus()==1 ){
                                            DialogUtil.showErrorSnackBar(ResetPasswordActivity.this, containerResetPassword,
                                                    getString(R.string.reset_code_invalid));
                                        }
                                    } else {
                                        String errorMessage = getString(R.string.something_went_wrong);

                                        try {
                                            if (response.errorBody() != null) {
                                                Gson gson = new Gson();
                                                // Unlike the reset flow, this error body is parsed
                                                // as ForgotPassword rather than User.
                                                ForgotPassword user = gson.fromJson(response.errorBody().string(), ForgotPassword.class);
                                                if (!TextUtils.isEmpty(user.getErrorDescription())) {
                                                    errorMessage = user.getErrorDescription();
                                                }
                                            } else if (!TextUtils.isEmpty(response.message())) {
                                                errorMessage = response.message();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        DialogUtil.showErrorSnackBar(ResetPasswordActivity.this, containerResetPassword,
                                                errorMessage);
                                    }
                                } else if (response.code() == 401) {
                                    // Whatever the reason phrase says, the message finally shown
                                    // and logged is error_unauthorized. After showing it,
                                    // DialogUtil.finishActivityTimer is asked to end this
                                    // activity.
                                    String errorMessage = getString(R.string.something_went_wrong);
                                    if (!TextUtils.isEmpty(response.message())) {
                                        errorMessage = response.message();
                                    }
                                    errorMessage = getString(R.string.error_unauthorized);
                                    logRecord.setRemarks(errorMessage);// Log table
                                    logRecord.save();//Log table
                                    DialogUtil.showErrorSnackBar(ResetPasswordActivity.this, containerResetPassword, errorMessage);
                                    DialogUtil.finishActivityTimer(ResetPasswordActivity.this,true);
                                } else {
                                    String errorMessage = getString(R.string.something_went_wrong);
                                    DialogUtil.showErrorSnackBar(ResetPasswordActivity.this, containerResetPassword, errorMessage);
                                }
                            } catch (Exception e) {
                                LogUtil.displayException("ResetPassword", e);
                            }
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            // Mirrors the reset flow's failure handler: it clears the progress,
                            // logs the first stack frame, fills the record and maps an IOException
                            // to the no-network message.
                            try {
                                dismiss();
                                DialogUtil.dismissTimer();
                                DialogUtil.dismissSnackbar();
                                StackTraceElement traceElement = e.getStackTrace()[0];
                                LogUtil.displayErrorLog("ex msg", e.getLocalizedMessage());
                                LogUtil.displayErrorLog("ex class", e.getClass().getName());
                                LogUtil.displayErrorLog("kkkk",
                                        traceElement.getClassName() + "/" + traceElement.getMethodName() + ":"
                                                + traceElement.getLineNumber());
                                // code for log
                                endTime = CommonUtils.getLogTIme();
                                TimeElapsed time = new TimeElapsed();
                                time.setStarttime(startTime);
                                time.setEndtime(endTime);
                                logRecord.setActivityType("Exception");
                                String tiemDate = CommonUtils.getLogTIme();
                                logRecord.setLogTimeStamp(tiemDate); //Log table
                                logRecord.setTimeElapsed(new Gson().toJson(time));//Log table
                                logRecord.setDeviceId(AppPreference.getStringPreferences("deviceId"));//Log table
                                if (e instanceof IOException) {
                                    logRecord.setRemarks("Request time out.");
                                    DialogUtil.showErrorSnackBar(ResetPasswordActivity.this, containerResetPassword,
                                            getString(R.string.error_net_not_found_no_pull));
                                } else {
                                    DialogUtil.showErrorSnackBar(ResetPasswordActivity.this, containerResetPassword,
                                            getString(R.string.something_went_wrong));
                                }
                            } catch (Exception exl) {
                                exl.printStackTrace();
                            }
                            // Saved outside the try, as in the reset flow, so the record is
                            // written even when the block above throws.
                            logRecord.save();//Log table
                        }
                    });


                }
                else{
                    // When offline, no resend request is sent and nothing is logged.
                    DialogUtil.showErrorSnackBar(ResetPasswordActivity.this, containerResetPassword,
                            getString(R.string.error_net_not_found_no_pull));
                }
                break;
            // The button's selected state records whether the password is visible. From the
            // initial unselected state, the first tap shows plain text, sets the closed-eye icon
            // and marks the button selected. The next tap masks the text again and clears the
            // flag.
            case R.id.imgButtonEyeNew:
                view = ((ImageButton) v);
                if(view.isSelected()) {
                    view.setImageResource(R.drawable.password_visible);
                    edtResetPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    view.setSelected(false);
                }else{
                    view.setImageResource(R.drawable.ic_eye_closed);
                    // HideReturnsTransformationMethod shows the typed characters as they are,
                    // which is what reveals the password.
                    edtResetPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    view.setSelected(true);
                }
                break;
            // Works the same way as the new-password toggle but with its own selected state, so
            // the two fields can be revealed independently.
            case R.id.imgButtonEyeConf:
                view = ((ImageButton) v);
                if(view.isSelected()) {
                    view.setImageResource(R.drawable.password_visible);
                    edtResetConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    view.setSelected(false);
                }else{
                    view.setImageResource(R.drawable.ic_eye_closed);
                    edtResetConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    view.setSelected(true);
                }
                break;
            // Clicks from any other view do nothing beyond the keyboard hide at the top.
            default:
                break;
        }
    }


}
