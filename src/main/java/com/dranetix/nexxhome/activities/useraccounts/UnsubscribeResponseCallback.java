/*
 * Handles the backend's reply to an unsubscribe request on behalf of SubscriptionsActivity. Every
 * path first closes the progress indicator. A status-0 reply with a message shows that message and
 * reloads the plans, and a status-0 reply without one clears the list. Failed HTTP replies are
 * decoded from the error body when possible to find a readable reason.
 */
package com.dranetix.nexxhome.activities.useraccounts;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.SubscriptionResponse;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import retrofit2.Response;

class UnsubscribeResponseCallback implements ApiResponse<Response<CommonResponse>> {

        /**
         * Both callbacks read these fields, so logTime and activity must be set before any
         * response arrives.
         */
        String logTime;
        SubscriptionsActivity activity;

        @Override
        public void onFailed(Throwable throwable) {
            activity.dismiss();
            String message = activity.getString(R.string.something_went_wrong);
            DialogUtil.showErrorSnackBar(activity, activity.containerLayout, message);
            TraceUtil.saveExceptionLog("Subscription", "UnSubscribed", logTime, CommonUtils.getLogTIme(), ", Error message: " + throwable, throwable.getLocalizedMessage());

        }

        @Override
        public void onSuccess(Response<CommonResponse> response) {
            activity.dismiss();
            DialogUtil.dismissTimer();
            // Successful codes other than 200, for example 201, pass neither test and end with
            // only the indicator and timer dismissed.
            if (response.code() == 200 || !response.isSuccessful()) {
                DialogUtil.dismissSnackbar();
                String message;
                if (response.isSuccessful()) {
                    CommonResponse awsDevicesResponse = response.body();
                    if (null != awsDevicesResponse) {
                        // Status values other than 0 and 1 show nothing.
                        switch (awsDevicesResponse.getStatus()) {

                            case 0:
                                // A message means the unsubscribe succeeded. Without one, the
                                // reply is treated as no subscription found: the list is emptied
                                // and the HTTP status text is shown.
                                if (awsDevicesResponse.getMessage() != null) {
                                    DialogUtil.showSuccessSnackBar(activity, activity.containerLayout, awsDevicesResponse.getMessage());
                                    activity.getSubscription();
                                } else {
                                    activity.subscriptionArrayList.clear();
                                    activity.bindSubscriptionList();
                                    message = response.message();
                                    TraceUtil.saveExceptionLog("Subscription", "UnSubscribed", logTime, CommonUtils.getLogTIme(), "No Subscription Found: ", response.message());
                                    DialogUtil.showErrorSnackBar(activity, activity.containerLayout, message);
                                }
                                break;

                            case 1:
                                message = activity.getString(R.string.something_went_wrong);
                                // The server message, when not empty, replaces the generic text;
                                // the log keeps the raw status code and message.
                                if (!TextUtils.isEmpty(awsDevicesResponse.getMessage())) {
                                    message = awsDevicesResponse.getMessage();
                                }
                                TraceUtil.saveExceptionLog("Subscription", "UnSubscribed", logTime, CommonUtils.getLogTIme(), "Error code: " + awsDevicesResponse.getStatusCode() + ", Error message: " + awsDevicesResponse.getMessage(), message);
                                DialogUtil.showErrorSnackBar(activity, activity.containerLayout, message);
                                break;
                        }
                    }
                } else {
                    message = activity.getString(R.string.something_went_wrong);
                    // The error body is parsed as a SubscriptionResponse to use its error
                    // description. Any read or parse failure keeps the generic text.
                    if (response.errorBody() != null) {
                        try {
                            SubscriptionResponse errorResponse = new Gson().fromJson(response.errorBody().string(), SubscriptionResponse.class);
                            if (!TextUtils.isEmpty(errorResponse.getErrorDescription())) {
                                message = errorResponse.getErrorDescription();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (!TextUtils.isEmpty(response.message())) {
                        message = response.message();
                    }
                    TraceUtil.saveExceptionLog("Subscription", "UnSubscribed", logTime, CommonUtils.getLogTIme(), ", Error message: " + response.message(), message);
                    DialogUtil.showErrorSnackBar(activity, activity.containerLayout, message);
                }
            }
        }
    }
