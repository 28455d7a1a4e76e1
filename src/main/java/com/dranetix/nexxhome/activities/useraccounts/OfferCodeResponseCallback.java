/*
 * Handles the offer-code verification reply for the activity that sent it, reaching that activity
 * through the click listener. Both outcomes close the progress indicator and any timer first. A
 * network error is reported separately from other failures. A successful reply finishes the
 * purchase only when the first returned offer gives a full discount: it then calls
 * sendPurchaseToServer with an empty transaction id and the typed code. Other discounts are
 * refused, and server-side failures show the server's message.
 */
package com.dranetix.nexxhome.activities.useraccounts;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.models.OfferCode;
import com.dranetix.nexxhome.models.OfferResponse;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.io.IOException;

import retrofit2.Response;

class OfferCodeResponseCallback implements ApiResponse<Response<OfferResponse>> {

    final String logTime;

    final OfferCodeClickListener clickListener;

    OfferCodeResponseCallback(final OfferCodeClickListener o,final String s) {

        clickListener=o;
        logTime=s;
    }

    @Override
    public void onFailed(Throwable throwable) {
        clickListener.activity.dismiss();
        DialogUtil.dismissTimer();
        try {
            // The timer is dismissed again inside the try so the snackbar calls below still run if
            // the earlier call throws.
            DialogUtil.dismissTimer();
            DialogUtil.dismissSnackbar();
            String errorMessage = clickListener.activity.getString(R.string.something_went_wrong);
            // An IOException is treated as a network failure. It gets the no-network message and
            // is logged as timeOut, while any other error gets the generic message.
            if (throwable instanceof IOException) {
                errorMessage = "timeOut";
                DialogUtil.showErrorSnackBar(clickListener.activity, clickListener.activity.containerLayout, clickListener.activity.getString(R.string.error_net_not_found_no_pull));
            } else {
                DialogUtil.showErrorSnackBar(clickListener.activity, clickListener.activity.containerLayout, clickListener.activity.getString(R.string.something_went_wrong));
            }
            TraceUtil.saveExceptionLog("Subscription", "OfferCode", logTime, CommonUtils.getLogTIme(), "Error code: ", errorMessage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSuccess(Response<OfferResponse> response) {
        clickListener.activity.dismiss();
        DialogUtil.dismissTimer();
        TraceUtil.saveNormalLog("Subscription", "OfferCode", logTime, CommonUtils.getLogTIme(), "Success");
        // Only HTTP 200 is examined; any other code ends with just the progress indicator closed.
        // Status values other than 0 and 1 are ignored as well.
        if (response.code() == 200) {
            DialogUtil.dismissSnackbar();
            OfferResponse awsDevicesResponse = response.body();
            if (null != awsDevicesResponse) {
                switch (awsDevicesResponse.getStatus()) {
                    case 0:
                        // A missing or empty result list shows nothing; only the first offer is
                        // considered.
                        if (awsDevicesResponse.getResult() != null && awsDevicesResponse.getResult().size() > 0) {
                            OfferCode offerCode = awsDevicesResponse.getResult().get(0);
                            // An offer percent of 100 completes the subscription through the
                            // backend with no Play payment. Any other value, for example 50, is
                            // logged with its percent and shown as not available.
                            if (offerCode.getOfferPercent() == 100) {
                                clickListener.activity.sendPurchaseToServer(String.valueOf(""), clickListener.text.getText().toString());
                            } else {
                                TraceUtil.saveNormalLog("Subscription", "OfferCode", logTime, CommonUtils.getLogTIme(), "Success " + offerCode.getOfferPercent());
                                DialogUtil.showErrorSnackBar(clickListener.activity, clickListener.activity.containerLayout, "Offer not available");
                            }
                        }
                        break;
                    case 1:
                        // The server message is shown as is, with no fallback text.
                        String message = awsDevicesResponse.getMessage();
                        TraceUtil.saveExceptionLog("Subscription", "OfferCode", logTime, CommonUtils.getLogTIme(), "Failed", message);
                        DialogUtil.showErrorSnackBar(clickListener.activity, clickListener.activity.containerLayout, message);
                        break;
                }
            }
        }
    }
}
