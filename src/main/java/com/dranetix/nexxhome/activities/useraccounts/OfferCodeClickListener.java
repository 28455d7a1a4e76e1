/*
 * Handles the Apply tap in the offer-code dialog. It closes the dialog and rejects an empty code
 * with an alert. Otherwise it posts the code with the selected plan's product id for verification.
 * OfferCodeResponseCallback handles the reply and reaches back through this listener's fields to
 * the activity and the text field, so the text field must still hold the code when the response
 * arrives.
 */
package com.dranetix.nexxhome.activities.useraccounts;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dranetix.nexxhome.apis.SubscriptionClient;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import org.json.JSONException;
import org.json.JSONObject;

class OfferCodeClickListener implements View.OnClickListener {

        final Dialog dialog;
        final EditText text;
        final SubscriptionsActivity activity;

        OfferCodeClickListener(final SubscriptionsActivity a, final Dialog d, final EditText e) {
            activity=a;
            dialog=d;
            text=e;
        }

        @Override
        public void onClick(View v) {

            dialog.dismiss();
            if (TextUtils.isEmpty(text.getText().toString())) {

                DialogUtil.showOkButtonDialog(activity,"Ok","Alert!","Please enter offer code");

                return;
            }
            activity.showProgress("");
            // Taken before the request so the callback can log the start time next to its own end
            // time.
            String logTime = CommonUtils.getLogTIme();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("OfferCode", text.getText().toString());
                // The activity's selectedPurchase must already be set; a null one throws here, and
                // the JSONException catch does not handle that.
                jsonObject.put("SubscriptionProductId", activity.selectedPurchase.getSubscriptionProductId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TraceUtil.saveNormalLog("Subscription", "OfferCode", "", "", jsonObject.toString());
            SubscriptionClient.verifyOfferCode(jsonObject, new OfferCodeResponseCallback(this,logTime));
        }
    }
