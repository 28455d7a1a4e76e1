/*
 * Lets the user type a feedback message and posts it through DeviceApiClient.sendFeedback, with
 * results reported in snackbars on containerFeedback. onClick rejects a message that is blank
 * after trimming before sendFeedback runs. sendFeedback checks connectivity, shows a
 * non-cancellable progress dialog and a DialogUtil timer, attaches the stored account email when
 * one can be parsed, then sends. The ApiResponse callbacks dismiss the progress dialog and turn
 * transport failures, HTTP codes and the body's status field into messages. The views and
 * mProgressDialog are fields shared by onClick, sendFeedback and both callbacks.
 */
package com.dranetix.nexxhome.activities.useraccounts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.errordisplayer.ErrorPopupHelper;
import com.dranetix.nexxhome.models.Account;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.Feedback;
import com.dranetix.nexxhome.models.IntegrationResponse;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;

import java.io.IOException;

import retrofit2.Response;

public class FeedbackActivity extends Activity implements View.OnClickListener {
    /**
     * Fixed at the empty string; onFailed copies it as the start of its TimeElapsed.
     */
    private final String startTime = "";
    private String endTime = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_feedback);
        // The fields assigned here are declared further down the class; they are all set before
        // any click can reach onClick.
        errorHelper = new ErrorPopupHelper();

        containerFeedback = (RelativeLayout) findViewById(R.id.containerFeedback);
        edtFeedback = (EditText) findViewById(R.id.edtFeedback);

        findViewById(R.id.tvFeedbackCancel).setOnClickListener(this);
        findViewById(R.id.tvFeedbackSend).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFeedbackCancel:
                finish();
                break;

            case R.id.tvFeedbackSend:
                CommonUtils.hideKeyboard(this, edtFeedback);
                // Trimming makes a whitespace-only message count as empty.
                String msgFeddback = edtFeedback.getText().toString().trim();

                if (TextUtils.isEmpty(msgFeddback)) {
                    // The error appears both as a field popup and as a snackbar, and the return
                    // skips sending.
                    errorHelper.setError(edtFeedback, getString(R.string.error_empty_feedback));
                    DialogUtil.showErrorSnackBar(this, containerFeedback, getString(R.string.error_empty_feedback));
                    return;
                } else {
                    errorHelper.setError(edtFeedback, null);
                }

                sendFeedback();
                break;
        }
    }

    private ErrorPopupHelper errorHelper;

    private RelativeLayout containerFeedback;

    private EditText edtFeedback;
    private ProgressDialog mProgressDialog;

    /**
     * Relies on onClick having rejected an empty message; the text is read again from the field
     * rather than passed in. When offline, only a snackbar is shown and no request or progress
     * dialog is created.
     */
    private void sendFeedback() {

        if (NetworkUtil.isOnline(this)) {
            // A fresh dialog per send; being non-cancellable, only the callbacks below can dismiss
            // it.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.show();
            Feedback feedback = new Feedback();


            // A stored account that fails to parse is caught here, so the feedback is still sent,
            // just without an email.
            try {
                if (!TextUtils.isEmpty(AppPreference.getStringPreferences("userAccount"))) {
                    Gson gsonObj = new Gson();
                    Account userAccount = gsonObj.fromJson(AppPreference.getStringPreferences("userAccount"), Account.class);

                    // The email is attached only when an account parsed and has a non-empty
                    // address.
                    if (userAccount != null && !TextUtils.isEmpty(userAccount.getEmail())) {
                        feedback.setAccountEmail(userAccount.getEmail());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            feedback.setMessage(edtFeedback.getText().toString().trim());
            feedback.setSubject("Feedback");
            // Started before the request; onSuccess stops it with dismissTimer.
            DialogUtil.startTimer(FeedbackActivity.this, containerFeedback);

            DeviceApiClient.sendFeedback(feedback, new ApiResponse<Response<CommonResponse>>() {
                @Override
                public void onFailed(Throwable t) {
                    // The whole failure path is wrapped so an exception while logging or showing
                    // the snackbar does not escape the callback.
                    try {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        // Logs the class, method and line of the throwable's top stack frame.
                        StackTraceElement[] trace = t.getStackTrace();
                        StackTraceElement st = trace[0];

                        LogUtil.displayErrorLog("ex msg", t.getLocalizedMessage());
                        LogUtil.displayErrorLog("ex class", t.getClass().getName());

                        LogUtil.displayErrorLog("kkkk", st.getClassName() + "/" + st.getMethodName() + ":" + st.getLineNumber());

                        endTime = CommonUtils.getLogTIme();
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(startTime);
                        timeElapsed.setEndtime(endTime);

                        // Retrofit reports network-level failures as IOException, so those get the
                        // no-network message and anything else the generic one.
                        if (t instanceof IOException) {
                            DialogUtil.showErrorSnackBar(FeedbackActivity.this, containerFeedback, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            DialogUtil.showErrorSnackBar(FeedbackActivity.this, containerFeedback, getString(R.string.something_went_wrong));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(Response<CommonResponse> response) {
                    // The isShowing check keeps dismiss from running on a dialog that is already
                    // gone.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();

                    String errorMessage = "";
                    int status = 1;
                    // Handles HTTP 200 by reading the body's status, 401 by ending the session
                    // screen, and any other code with the generic error.
                    switch (response.code()) {
                        case 200:
                            if (response.isSuccessful()) {
                                CommonResponse feedbackResponse = response.body();
                                // A 200 with no body returns silently, after the progress dialog,
                                // timer and snackbar have already been dismissed.
                                if (feedbackResponse == null) return;
                                status = feedbackResponse.getStatus();

                                // Body status 0 means success: the server's message is shown and
                                // the field cleared. Status 1 falls through to the error snackbar
                                // below, preferring the server's message over the generic one. Any
                                // other status returns without showing anything.
                                switch (status) {
                                    case 0:
                                        try {
                                            DialogUtil.showSuccessSnackBar(FeedbackActivity.this, containerFeedback, feedbackResponse.getMessage());
                                            edtFeedback.setText("");

                                        } catch (Exception e) {
                                            LogUtil.displayException("IntegrationResponse save", e);
                                        }
                                        return;

                                    case 1:
                                        errorMessage = getString(R.string.something_went_wrong);
                                        if (!TextUtils.isEmpty(feedbackResponse.getMessage())) {
                                            errorMessage = feedbackResponse.getMessage();
                                        }

                                        break;

                                    default:
                                        return;
                                }
                            } else {
                                // Prefers the error body's errorDescription, then the HTTP reason
                                // phrase, else the generic message; a parse failure leaves the
                                // generic text.
                                errorMessage = getString(R.string.something_went_wrong);
                                if (response.errorBody() != null) {
                                    try {
                                        Gson gson = new Gson();
                                        IntegrationResponse resBody = gson.fromJson(response.errorBody().string(), IntegrationResponse.class);

                                        if (!TextUtils.isEmpty(resBody.getErrorDescription())) {
                                            errorMessage = resBody.getErrorDescription();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (!TextUtils.isEmpty(response.message())) {
                                    errorMessage = response.message();
                                }
                            }
                            DialogUtil.showErrorSnackBar(FeedbackActivity.this, containerFeedback, errorMessage);

                            break;
                        // Shows the fixed unauthorized message and hands the activity to
                        // DialogUtil.finishActivityTimer.
                        case 401:

                            String error401 = getString(R.string.something_went_wrong);
                            if (!TextUtils.isEmpty(response.message())) {
                                error401 = response.message();
                            }

                            DialogUtil.showErrorSnackBar(FeedbackActivity.this, containerFeedback, getString(R.string.error_unauthorized));
                            DialogUtil.finishActivityTimer(FeedbackActivity.this, true);

                            break;

                        default:
                            errorMessage = getString(R.string.something_went_wrong);

                            DialogUtil.showErrorSnackBar(FeedbackActivity.this, containerFeedback, errorMessage);

                            break;
                    }
                }
            });

        } else {
            // Offline: no request is made and nothing else changes.
            DialogUtil.showErrorSnackBar(FeedbackActivity.this, containerFeedback, getString(R.string.error_net_not_found_no_pull));
        }
    }
}
