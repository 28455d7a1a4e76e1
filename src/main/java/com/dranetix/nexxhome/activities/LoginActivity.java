/*
 * Runs the login screen. It restores remembered credentials into the bound fields, checks the
 * email and password, and calls UserApiClient.login when the login button is pressed. If the
 * response carries an access token, it saves the user, the token and the remember choices, then
 * passes control to LoginFavoriteDevicesCallback, which opens MainActivity. One LogTable row is
 * built per action and saved once the outcome is known. The startTime and endTime fields are
 * shared with that callback, so the elapsed time recorded for the favorites request is measured
 * from the same start as the login request.
 */
package com.dranetix.nexxhome.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.google.gson.Gson;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.settings.ResetPasswordActivity;
import com.dranetix.nexxhome.activities.useraccounts.RegisterActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.apis.UserApiClient;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.databinding.ActivityLoginBinding;
import com.dranetix.nexxhome.errordisplayer.ErrorPopupHelper;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.models.User;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.ValidationUtil;
import com.dranetix.nexxhome.viewmodels.LoginViewModel;

import java.io.IOException;

import retrofit2.Response;

/**
 * onCreate registers this class as the click listener for six views, and onClick dispatches on the
 * view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Gives typed access to edtEmail and edtPassword. Validation reads these directly, while the
     * login request and the stored preferences read the same values through viewModel.
     */
    ActivityLoginBinding binding;

    /**
     * Shows an inline error on a field. Passing null as the message clears the error, which each
     * step does before moving on to the next check.
     */
    private ErrorPopupHelper errorHelper;

    private CheckBox cbRememberEmail;
    private CheckBox cbRememberPassword;
    /**
     * These are package-visible so LoginFavoriteDevicesCallback can read startTime and overwrite
     * endTime. Both hold CommonUtils.getLogTIme strings.
     */
    String startTime = "", endTime = "";


    /**
     * Bound to the layout in onCreate. Its getters supply the email and password used for the
     * request and for the remember preferences.
     */
    LoginViewModel viewModel = new LoginViewModel();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before the content view is set below, so these calls
        // have to stay ahead of setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());


        binding = DataBindingUtil.setContentView(this, R.layout.activity_login);
        binding.setViewModel(viewModel);
        // Runs the binding pass immediately. This makes it happen before the remembered values are
        // written into the fields below, not after them.
        binding.executePendingBindings();


        errorHelper = new ErrorPopupHelper();
        this.cbRememberEmail = (CheckBox) findViewById(R.id.cbRememberEmail);
        this.cbRememberPassword = (CheckBox) findViewById(R.id.cbRememberPassword);
        findViewById(R.id.tvForgotPassword).setOnClickListener(this);
        findViewById(R.id.tvCreateAccount).setOnClickListener(this);
        findViewById(R.id.tvLoginTerms).setOnClickListener(this);
        findViewById(R.id.tvLoginPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.imgButtonEye).setOnClickListener(this);


        // A missing label here is only printed, so the rest of onCreate still runs.
        try {
            TextView tvVersion = findViewById(R.id.tvApiUrl);
            String PROD = "P";
            String env = "(" + PROD + ")";
            tvVersion.setText(env);
        } catch (Exception e) {

            e.printStackTrace();
        }


        // The field is filled only when the remember flag is set. An empty or missing stored value
        // leaves the field empty.
        boolean rememberEmail = AppPreference.getBooleanPreferences("prefKeyRememberEmail");
        if (rememberEmail) {
            this.cbRememberEmail.setChecked(true);
            String rememberEmailVal = AppPreference.getStringPreferences("prefKeyRememberEmailValue");
            binding.edtEmail.setText(TextUtils.isEmpty(rememberEmailVal) ? "" : rememberEmailVal);


        }


        // The stored password is restored the same way as the email, behind its own separate flag.
        boolean rememberPassword = AppPreference.getBooleanPreferences("prefKeyRememberPassword");
        if (rememberPassword) {
            this.cbRememberPassword.setChecked(true);
            String rememberPasswordValue = AppPreference.getStringPreferences("prefKeyRememberPasswordValue");
            binding.edtPassword.setText(TextUtils.isEmpty(rememberPasswordValue) ? "" : rememberPasswordValue);
        }


        // Listeners are attached after the restored checked states are set, so those setChecked
        // calls do not trigger onCheckedChanged.
        cbRememberPassword.setOnCheckedChangeListener(this);
        cbRememberEmail.setOnCheckedChangeListener(this);

        // Validates the password when the field loses focus. The keyboard is hidden using edtEmail
        // as the view that owns the window token.
        binding.edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    CommonUtils.hideKeyboard(LoginActivity.this, binding.edtEmail);
                    String validation = ValidationUtil.isValidPassword(binding.edtPassword.getText().toString().trim());
                    // ValidationUtil returns the literal "success" for valid input and the message
                    // to show otherwise. A valid entry here does not clear an earlier error; the
                    // login path clears it.
                    if (!"success".equals(validation)) {
                        errorHelper.setError(binding.edtPassword, validation);
                    }
                }
            }
        });

        // Shows the installed versionName. For example, versionName 2.3 appears as "v 2.3". Any
        // failure is only logged.
        try {
            String versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
            TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
            tvVersion.setText("v " + versionName);

        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.displayException("error", e);
        } catch (Exception e) {
            LogUtil.displayException("error", e);
        }

    }

    private void getMobileDeviceId() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Forces fontScale to 1.0 and sets scaledDensity equal to density. For example, with density
     * 2.0, scaledDensity becomes 1.0 × 2.0 = 2.0, so sp units render the same size as dp whatever
     * the system font setting is.
     */
    public void adjustFontScale(Configuration configuration) {
        configuration.fontScale = (float) 1.0;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

    }

    /**
     * Each branch that fails validation returns early and leaves the error shown on the offending
     * field.
     */
    public void onClick(View v) {
        LogTable logTable = null;

        String validationMsg;
        switch (v.getId()) {

            case R.id.tvForgotPassword: {
                // The email is validated through the viewModel getter, but the request and the
                // extras use the field text. Both refer to the same bound input.
                validationMsg = ValidationUtil.isValidEmail(viewModel.getUserEmail().trim());
                if (!"success".equals(validationMsg)) {
                    errorHelper.setError(binding.edtEmail, validationMsg);
                    return;
                }
                errorHelper.setError(binding.edtEmail, null);

                if (NetworkUtil.isOnline(this)) {
                    // The reset request is sent with a null callback, and ResetPasswordActivity
                    // opens immediately without waiting for a reply. It receives the email as
                    // "resetEmail" and "forget" as "screen".
                    UserApiClient.forgotPassword(binding.edtEmail.getText().toString().trim(), null);
                    Intent intent = new Intent(this, ResetPasswordActivity.class);
                    intent.putExtra("resetEmail", binding.edtEmail.getText().toString().trim());
                    intent.putExtra("screen", "forget");
                    startActivity(intent);
                } else {
                    DialogUtil.showOkButtonDialog(this, getString(R.string.ok), "", getString(R.string.error_net_not_found_no_pull));
                }

            }
            break;

            case R.id.tvCreateAccount: {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
            break;

            // A trace row is saved before the terms page opens. A failure while saving is only
            // logged, so the page still opens.
            case R.id.tvLoginTerms:
                try {
                    logTable = new LogTable();
                    logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                    logTable.setScreenName("Login");
                    logTable.setActivityName("TOS");
                    logTable.setActivityType("NormalTrace");
                    String currentLogTime = CommonUtils.getLogTIme();
                    logTable.setLogTimeStamp(currentLogTime);
                    logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                    logTable.setRemarks("url:https://company.example/policies/terms-of-service");

                    logTable.save();
                } catch (Exception e1) {
                    LogUtil.displayException("Login", e1);
                }
                CommonUtils.openWebview(this, "https://company.example/policies/terms-of-service");
                break;


            // Uses the same logging pattern as the terms link, recording PrivacyPolicy as the
            // activity name.
            case R.id.tvLoginPrivacyPolicy:
                try {
                    logTable = new LogTable();
                    logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                    logTable.setScreenName("Login");
                    logTable.setActivityName("PrivacyPolicy");
                    logTable.setActivityType("NormalTrace");
                    String currentLogTime = CommonUtils.getLogTIme();
                    logTable.setLogTimeStamp(currentLogTime);
                    logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                    logTable.setRemarks("url:https://company.example/policies/privacy-policy");

                    logTable.save();
                } catch (Exception e1) {
                    LogUtil.displayException("Login", e1);
                }
                CommonUtils.openWebview(this, "https://company.example/policies/privacy-policy");
                break;

            // The button's selected state works as the toggle flag. When unselected, the password
            // is shown as plain text and the button is marked selected; when selected, the
            // password is masked again.
            case R.id.imgButtonEye: {
                final ImageButton button = (ImageButton) v;
                if (!button.isSelected()) {
                    binding.edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    button.setImageResource(R.drawable.ic_eye_closed);
                    button.setSelected(true);
                } else {
                    binding.edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    button.setImageResource(R.drawable.password_visible);
                    button.setSelected(false);
                }
            }
            break;
            // The email is checked before the password, so only the first failing field shows an
            // error on each press.
            case R.id.btnLogin: {
                CommonUtils.hideKeyboard(this, binding.edtEmail);

                validationMsg = ValidationUtil.isValidEmail(binding.edtEmail.getText().toString().trim());
                if (!"success".equals(validationMsg)) {
                    errorHelper.setError(binding.edtEmail, validationMsg);
                    return;
                }
                errorHelper.setError(binding.edtEmail, null);

                String passwordValidationMsg = ValidationUtil.isValidPassword(binding.edtPassword.getText().toString().trim());
                if (!"success".equals(passwordValidationMsg)) {
                    errorHelper.setError(binding.edtPassword, passwordValidationMsg);
                    return;
                }
                errorHelper.setError(binding.edtPassword, null);
                // This row is captured by the anonymous callback below. That callback fills in the
                // timing and remarks, and on a successful login the row is handed on to the
                // favorites callback.
                LogTable logTable1 = new LogTable();
                logTable1.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                logTable1.setScreenName("Login");
                logTable1.setActivityName("Login");
                if (NetworkUtil.isOnline(this)) {
                    // The progress indicator is dismissed at the start of both onSuccess and
                    // onFailed.
                    showProgress("");
                    // Stamped before the request starts. Both this callback and
                    // LoginFavoriteDevicesCallback measure elapsed time from this value.
                    startTime = CommonUtils.getLogTIme();
                    // The email is stored before any response arrives, so it is kept even when the
                    // login fails.
                    AppPreference.setStringPreferences("UserEmail", viewModel.getUserEmail());
                    UserApiClient.login(viewModel.getUserEmail().trim(), viewModel.getUserPassword().trim(), new ApiResponse<Response<User>>() {
                        @Override
                        public void onSuccess(Response<User> response) {
                            dismiss();
                            try {
                                endTime = CommonUtils.getLogTIme();
                                TimeElapsed timeElapsed = new TimeElapsed();
                                timeElapsed.setStarttime(startTime);
                                timeElapsed.setEndtime(endTime);
                                logTable1.setActivityType("NormalTrace");
                                String currentLogTime = CommonUtils.getLogTIme();
                                logTable1.setLogTimeStamp(currentLogTime);
                                logTable1.setTimeElapsed(new Gson().toJson(timeElapsed));
                                logTable1.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                            } catch (Exception e1) {
                                LogUtil.displayException("Login", e1);
                            }
                            // An HTTP success without an access token is still treated as a failed
                            // login. The server's errorDescription is shown when present,
                            // otherwise a generic message.
                            if (response.isSuccessful()) {
                                final User user = response.body();
                                LogUtil.displayErrorLog("LoginResponse", user.toString());
                                if (TextUtils.isEmpty(user.getAccessToken())) {
                                    String errorMessage = getString(R.string.something_went_wrong);
                                    if (!TextUtils.isEmpty(user.getErrorDescription())) {
                                        errorMessage = user.getErrorDescription();
                                    }
                                    logTable1.setRemarks(errorMessage);
                                    logTable1.save();
                                    DialogUtil.showOkButtonDialog(LoginActivity.this, getString(R.string.ok), "", errorMessage);
                                } else {
                                    // The row is saved here. It is passed on below, where the
                                    // favorites callback updates it and calls save again.
                                    logTable1.save();
                                    AppPreference.setStringPreferences("prefUser", new Gson().toJson(user));
                                    NexxHomeApplication.setLoggedInUser(user);
                                    AppPreference.setBooleanPreferences("prefKeyIsUserLoggedIn", true);
                                    AppPreference.setStringPreferences("prefKeyToken", user.getAccessToken());
                                    AppPreference.setStringPreferences("UserPassword", viewModel.getUserPassword());


                                    // The remember flags are written only on a successful login,
                                    // based on the checkbox state at that moment. An unchecked box
                                    // clears the stored value to an empty string.
                                    if (cbRememberEmail.isChecked()) {
                                        AppPreference.setStringPreferences("prefKeyRememberEmailValue", viewModel.getUserEmail().trim());
                                        AppPreference.setBooleanPreferences("prefKeyRememberEmail", true);
                                    } else {
                                        AppPreference.setStringPreferences("prefKeyRememberEmailValue", "");
                                        AppPreference.setBooleanPreferences("prefKeyRememberEmail", false);
                                    }
                                    if (cbRememberPassword.isChecked()) {
                                        AppPreference.setStringPreferences("prefKeyRememberPasswordValue", viewModel.getUserPassword().trim());
                                        AppPreference.setBooleanPreferences("prefKeyRememberPassword", true);
                                    } else {
                                        AppPreference.setStringPreferences("prefKeyRememberPasswordValue", "");
                                        AppPreference.setBooleanPreferences("prefKeyRememberPassword", false);
                                    }
                                    // Both fields must be set before the request is sent, because
                                    // the callback reads them unguarded.
                                    LoginFavoriteDevicesCallback favoriteDevicesCallback = new LoginFavoriteDevicesCallback();
                                    favoriteDevicesCallback.loginActivity = LoginActivity.this;
                                    favoriteDevicesCallback.logTable = logTable1;
                                    DeviceApiClient.getFavoriteDevice(favoriteDevicesCallback);
                                }
                            } else {
                                // For a non-2xx response, the error body is parsed as a User to
                                // get errorDescription. If parsing fails, the generic message
                                // stays; with no error body, the HTTP reason phrase is used when
                                // it is non-empty.
                                String errorMessage = getString(R.string.something_went_wrong);
                                if (response.errorBody() != null) {
                                    try {
                                        Gson gsonBuilder = new Gson();
                                        final User user = gsonBuilder.fromJson(response.errorBody().string(), User.class);
                                        if (!TextUtils.isEmpty(user.getErrorDescription())) {
                                            errorMessage = user.getErrorDescription();
                                        }
                                        logTable1.setRemarks(errorMessage);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (!TextUtils.isEmpty(response.message())) {
                                    errorMessage = response.message();
                                }
                                logTable1.save();
                                DialogUtil.showOkButtonDialog(LoginActivity.this, getString(R.string.ok), "", errorMessage);
                            }
                        }

                        // Everything except the final save sits inside one try block, so the row
                        // is saved even if building it throws.
                        @Override
                        public void onFailed(Throwable t) {
                            try {
                                dismiss();
                                // If the stack trace is empty, this indexing throws into the catch
                                // below. That skips the remaining fields and the dialog, but the
                                // row is still saved.
                                StackTraceElement elem = t.getStackTrace()[0];
                                LogUtil.displayErrorLog("ex msg", t.getLocalizedMessage());
                                LogUtil.displayErrorLog("ex class", t.getClass().getName());
                                LogUtil.displayErrorLog("kkkk", elem.getClassName() + "/" + elem.getMethodName() + ":" + elem.getLineNumber());

                                endTime = CommonUtils.getLogTIme();
                                TimeElapsed timeElapsed = new TimeElapsed();
                                timeElapsed.setStarttime(startTime);
                                timeElapsed.setEndtime(endTime);
                                logTable1.setActivityType("Exception");
                                String currentLogTime = CommonUtils.getLogTIme();
                                logTable1.setLogTimeStamp(currentLogTime);
                                logTable1.setTimeElapsed(new Gson().toJson(timeElapsed));
                                logTable1.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                                // An IOException is reported as a network problem and recorded
                                // with the remark "Request time out.". Any other throwable shows
                                // the generic message with no remark.
                                if (t instanceof IOException) {
                                    logTable1.setRemarks("Request time out.");
                                    DialogUtil.showOkButtonDialog(LoginActivity.this, getString(R.string.ok), "", getString(R.string.error_net_not_found_no_pull));
                                } else {

                                    DialogUtil.showOkButtonDialog(LoginActivity.this, getString(R.string.ok), "", getString(R.string.something_went_wrong));

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            logTable1.save();
                        }
                    });
                } else {
                    DialogUtil.showOkButtonDialog(this, getString(R.string.ok), "", getString(R.string.error_net_not_found_no_pull));

                }
            }
            break;
        }

    }

    /**
     * The checkbox states are read only when a login succeeds, so this method does not need to
     * react to toggles.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    }

}
