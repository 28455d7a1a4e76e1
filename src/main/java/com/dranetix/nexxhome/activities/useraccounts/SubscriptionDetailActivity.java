/*
 * Shows one subscription product passed in the launching intent, draws one button per billing
 * period, connects to Play Billing and asks the store for the subscriptions those buttons stand
 * for. A tapped button is matched to a fetched SkuDetails and starts the purchase flow. Each
 * completed purchase comes back through onPurchasesUpdated, is acknowledged if needed and posted
 * to the backend, and a status of 0 closes the activity with RESULT_OK. The offer-code path posts
 * to the same backend with an empty token when the offer is 100 percent. The order matters:
 * addPlans fills skuList before setupBillingClient connects and loadAllSKU queries it, and onClick
 * stores billingType for sendPurchaseToServer to send later.
 */
package com.dranetix.nexxhome.activities.useraccounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.SubscriptionClient;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.OfferCode;
import com.dranetix.nexxhome.models.OfferResponse;
import com.dranetix.nexxhome.models.PlanBillingPrice;
import com.dranetix.nexxhome.models.PostSubscription;
import com.dranetix.nexxhome.models.Subscription;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class SubscriptionDetailActivity extends BaseActivity implements View.OnClickListener, PurchasesUpdatedListener {
    /**
     * Read from the "data" extra in onCreate and dereferenced by initView, so the launching intent
     * must carry a Subscription there; its product id and plan id go into every store query and
     * server post.
     */
    private Subscription mSubscription;
    private TextView mTextViewPlanName, mTextViewActionDescription, mTextViewDescription;
    private Context mContext;
    /**
     * Empty until the store query succeeds, and while empty a plan tap only shows the "Unable to
     * get product detail" dialog; loadAllSKU replaces the whole list rather than adding to it.
     */
    private List<SkuDetails> productList = new ArrayList<SkuDetails>();
    /**
     * Built in setupBillingClient with this activity as its purchases listener, so purchase
     * results arrive in onPurchasesUpdated.
     */
    private BillingClient billingClient;
    /**
     * Period string of the last tapped plan, e.g. "Monthly", sent as the billing period; on the
     * offer-code path it stays empty unless a plan button was tapped first.
     */
    private String billingType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_subscription_detail);
        mContext = this;
        Intent intent = getIntent();
        mSubscription = (Subscription) intent.getSerializableExtra("data");

        // Besides filling the views, initView draws the plans and starts the billing connection,
        // so everything needing the store begins here.
        initView();

        findViewById(R.id.btnApplyCode).setOnClickListener(this);
        findViewById(R.id.ivDeviceSettingBack).setOnClickListener(this);
        findViewById(R.id.tvTermOfService).setOnClickListener(this);
        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(this);
    }

    private void initView() {
        mTextViewPlanName = findViewById(R.id.txtViewSubscriptionTitle);
        mTextViewActionDescription = findViewById(R.id.txtViewSubPrice);
        mTextViewDescription = findViewById(R.id.textViewDescription);

        mTextViewPlanName.setText(mSubscription.getSubscriptionProductName());
        mTextViewActionDescription.setText(mSubscription.getActionDescription());
        mTextViewDescription.setText(mSubscription.getDescription());

        // Must run before setupBillingClient, because the store query in loadAllSKU reads skuList
        // and addPlans is what fills it.
        addPlans();

        setupBillingClient();

    }

    private void addPlans() {
        LinearLayout llPlans = findViewById(R.id.llPlans);

        // Both are cleared because addPlans runs again after the store query returns; without this
        // the rows and product ids would appear twice.
        llPlans.removeAllViews();
        skuList.clear();
        for (PlanBillingPrice plan : mSubscription.getPlanBillingPrice()) {
            View view = LayoutInflater.from(this).inflate(R.layout.row_plan_options, null);
            Button btnPlan = view.findViewById(R.id.btnPlan);
            TextView txtViewPlanSubTitle = view.findViewById(R.id.txtViewPlanSubTitle);
            txtViewPlanSubTitle.setText(plan.getDesc());

            // Product ids are a period letter plus the subscription product id, e.g. id "123"
            // gives "m123", "a123", "s123" or "q123", and must equal the store's SKU ids for
            // onClick to find a match; periods are compared ignoring case.
            if (plan.getPeriod().equalsIgnoreCase("monthly")) {
                // A period that matches none of the four checks adds nothing to skuList and leaves
                // the plan's product id and display name as they were, so its button cannot match
                // any fetched product.
                plan.setProductId("m" +mSubscription.getSubscriptionProductId());
                skuList.add( "m" + mSubscription.getSubscriptionProductId());
                plan.setDisplayName("Month");
            }
            if (plan.getPeriod().equalsIgnoreCase("Annual")) {
                plan.setProductId("a" +mSubscription.getSubscriptionProductId());
                skuList.add("a" + mSubscription.getSubscriptionProductId());
                plan.setDisplayName("Year");

            }
            if (plan.getPeriod().equalsIgnoreCase("Semi-Annual")) {
                plan.setProductId("s" +mSubscription.getSubscriptionProductId());
                skuList.add( "s" +mSubscription.getSubscriptionProductId());
                plan.setDisplayName("6 Months");
            }
            if (plan.getPeriod().equalsIgnoreCase("Quarterly")) {
                plan.setProductId("q"+mSubscription.getSubscriptionProductId());
                skuList.add("q"+ mSubscription.getSubscriptionProductId());
                plan.setDisplayName("3 Months");
            }

            // Price "$4.99" with display name "Month" gives "$4.99 / Month", and the span below
            // bolds the first 5 characters, the price alone.
            String buttonTxt = plan.getPrice() + " / " + plan.getDisplayName();
            Spannable txt = new SpannableString(buttonTxt);
            // An exception here, such as from a null price, is caught so the button still gets its
            // unstyled text and the row is still added.
            try {
                txt.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, plan.getPrice().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            btnPlan.setText(txt);
            // The tag carries the plan so the final branch of onClick can recover it; plan buttons
            // are the only views using this listener that reach that branch.
            btnPlan.setTag(plan);
            btnPlan.setOnClickListener(this);
            llPlans.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnApplyCode) {
            // the apply-code button currently does nothing
        } else if (v.getId() == R.id.ivDeviceSettingBack) {
            onBackPressed();
        } else if (v.getId() == R.id.tvTermOfService) {
            CommonUtils.openWebview(this, "https://vendor.example/policies/terms-of-service");

        } else if (v.getId() == R.id.tvPrivacyPolicy) {
            CommonUtils.openWebview(this, "https://vendor.example/policies/privacy-policy");
        } else {
            //send to process billing
            PlanBillingPrice priceBilling = (PlanBillingPrice) v.getTag();
            // Stored before the purchase starts because sendPurchaseToServer runs later from
            // onPurchasesUpdated and reads the period from this field.
            billingType = priceBilling.getPeriod();
            if (productList.size() > 0) {
                for (SkuDetails prod : productList) {
                    if (prod.getSku().equalsIgnoreCase(priceBilling.getProductId())) {
                        //proceed with the purchase
                        LogUtil.displayErrorLog("Billing", " Purchased fund: " + prod.getSku());

                        purchasePlan(prod);
                        return;
                    }
                }
            } else {
                DialogUtil.showOkButtonDialog(mContext, "Ok", "Alert!", "Unable to get product detail, please contact support.");
            }
        }
    }


    /**
     * Posts the code and product id; status 0 with at least one result sends a purchase with empty
     * token only when the first offer is exactly 100 percent, otherwise "Offer not available"; an
     * empty result means an invalid code, status 1 shows the server's message, and any other
     * status or HTTP code just closes the progress.
     */
    private void verifyOfferCode(String offerCode) {
        showProgress("");

        // Start time kept so the trace entries written in the callbacks can record how long the
        // call took.
        String logStartTime = CommonUtils.getLogTIme();

        JSONObject object = new JSONObject();
        // A JSONException is caught and the request still goes out with whatever fields were
        // already put.
        try {
            object.put("OfferCode", offerCode);
            object.put("SubscriptionProductId", mSubscription.getSubscriptionProductId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logs the request body before sending so the trace shows the code tried even if the call
        // fails.
        TraceUtil.saveNormalLog("Subscription", "OfferCode", "", "", object.toString());

        SubscriptionClient.verifyOfferCode(object, new ApiResponse<Response<OfferResponse>>() {
            @Override
            public void onFailed(Throwable throwable) {
                dismiss();
                DialogUtil.dismissTimer();

                try {
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();

                    String message = getString(R.string.something_went_wrong);
                    // An IOException means the request did not complete over the network, so the
                    // no-network message is shown and "timeOut" is what the trace records.
                    if (throwable instanceof IOException) {
                        message = "timeOut";
                        DialogUtil.showErrorSnackBar(mContext, null, getString(R.string.error_net_not_found_no_pull));
                    } else {
                        DialogUtil.showErrorSnackBar(mContext, null, getString(R.string.something_went_wrong));

                    }

                    TraceUtil.saveExceptionLog("Subscription", "OfferCode", logStartTime, CommonUtils.getLogTIme(), "Error code: ", message);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Response<OfferResponse> response) {
                dismiss();
                DialogUtil.dismissTimer();
                TraceUtil.saveNormalLog("Subscription", "OfferCode", logStartTime, CommonUtils.getLogTIme(), "Success");

                // Only HTTP 200 is handled; any other code closes the progress and shows nothing.
                if (response.code() == 200) {

                    DialogUtil.dismissSnackbar();
                    OfferResponse offerResponse = response.body();
                    if (offerResponse != null) {
                        switch (offerResponse.getStatus()) {
                            case 0: {
                                // A status of 0 with a null or empty result is treated as an
                                // invalid code rather than a success.
                                if (offerResponse.getResult() != null && offerResponse.getResult().size() > 0) {
                                    OfferCode offer = offerResponse.getResult().get(0);
                                    if (offer.getOfferPercent() == 100) {
                                        sendPurchaseToServer("", offerCode);
                                    } else {
                                        TraceUtil.saveNormalLog("Subscription", "OfferCode", logStartTime, CommonUtils.getLogTIme(), "Success " + offer.getOfferPercent());
                                        DialogUtil.showErrorSnackBar(mContext, null, "Offer not available");
                                    }
                                } else {
                                    //failed
                                    TraceUtil.saveNormalLog("Subscription", "OfferCode", logStartTime, CommonUtils.getLogTIme(), "failed Invalid offer code");
                                    DialogUtil.showErrorSnackBar(mContext, null, "Invalid offer code");
                                }
                                break;
                            }
                            case 1: {
                                String message = offerResponse.getMessage();
                                TraceUtil.saveExceptionLog("Subscription", "OfferCode", logStartTime, CommonUtils.getLogTIme(), "Failed", message);

                                DialogUtil.showErrorSnackBar(mContext, null, message);
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The progress shown here is closed by the store query callback in loadAllSKU or by one of the
     * failure branches below, so every path out of connecting ends with dismiss.
     */
    private void setupBillingClient() {
        showProgress("");

        // enablePendingPurchases is set before build, so purchases can arrive in the pending
        // state; onPurchasesUpdated only acts on PURCHASED ones.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The store query is started only after a successful connection, since loadAllSKU
                // checks isReady and shows the "Purchases are disabled" dialog otherwise.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtil.displayErrorLog("Billing", "Success " + billingResult.getDebugMessage());
                    loadAllSKU();
                } else {
                    //not able to connect
                    DialogUtil.showOkButtonDialog(mContext, "Ok", "Alert!", "Not able to connect with Payment service");
                    TraceUtil.saveExceptionLog("Subscription", "Subscribed", "", "", "Not able to connect with Payment service", billingResult.getDebugMessage());
                    dismiss();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                //not able to connect
                LogUtil.displayErrorLog("Billing", "disconnected ");
                dismiss();
                DialogUtil.showOkButtonDialog(mContext, "Ok", "Alert!", "Not able to connect with Payment service");
                TraceUtil.saveExceptionLog("Subscription", "Subscribed", "", "", "Not able to connect with Payment service", "onBillingServiceDisconnected");

            }
        });
    }

    /**
     * Product ids derived in addPlans; read by loadAllSKU for the query and added to the trace
     * entry when the query fails.
     */
    private final List<String> skuList = new ArrayList<>();

    /**
     * Queries SUBS details for every id in skuList; on success the fetched list becomes
     * productList and the rows are rebuilt, on failure an error dialog and trace entry are shown
     * instead.
     */
    private void loadAllSKU() {

        if (billingClient.isReady()) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.SUBS).build();

            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    dismiss();
                    // An OK code with an empty list is treated as an error too, since no button
                    // could then find its product.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && !skuDetailsList.isEmpty()) {
                        productList = skuDetailsList;
                        // Redraws the buttons; addPlans clears skuList first and refills it with
                        // the same ids, so the query's inputs stay consistent.
                        addPlans();
                        Log.e("list", productList.toString());

                        TraceUtil.saveNormalLog("Subscription", "Subscribed", "", "", " " + productList.toString());
                    } else {
                        TraceUtil.saveExceptionLog("Subscription", "Subscribed", "", "", "There is an error retrieving the subscriptions.", billingResult.getResponseCode() + ": " + billingResult.getDebugMessage() + " " + skuList);
                        Log.e("list " + billingResult.getResponseCode(), billingResult.getDebugMessage());
                        DialogUtil.showOkButtonDialog(mContext, "Ok", "Alert!", "There is an error retrieving the subscriptions.");
                    }
                }
            });
        } else {
            dismiss();
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Alert!", "Purchases are disabled in your device!");
            TraceUtil.saveExceptionLog("Subscription", "Subscribed", "", "", "Load all product", "Purchases are disabled in your device!");

        }

    }

    /**
     * The progress shown here stays up until the store reports the flow's result in
     * onPurchasesUpdated, which dismisses it first.
     */
    private void purchasePlan(SkuDetails plan) {
        showProgress("");
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(plan).build();
        billingClient.launchBillingFlow(SubscriptionDetailActivity.this, flowParams);


    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

        dismiss();

        LogUtil.displayErrorLog("Billing", " code: " + billingResult.getResponseCode() + " msg:  " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            TraceUtil.saveNormalLog("Subscription", "Subscribed", "", "", "Purchased" + purchases.toString());

            LogUtil.displayErrorLog("Billing", " Purchased found: " + purchases.toString());

            // Each purchase in the list is handled on its own; only those in PURCHASED state are
            // reported, so pending ones are skipped here.
            for (Purchase purchase : purchases) {
                LogUtil.displayErrorLog("Billing", " Purchased found orderid: " + purchase.getOrderId() + " Purchased found token: " + purchase.getPurchaseToken() + " json " + purchase.getOriginalJson());
                LogUtil.displayErrorLog("Billing", " Purchased found payload: " + purchase.getDeveloperPayload() + " Purchased found singature: " + purchase.getSignature() + " state " + purchase.getPurchaseState());


                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Unacknowledged subscriptions are acknowledged with their token; the result
                    // of that call is only written to the trace log.
                    if (!purchase.isAcknowledged()) {

                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                TraceUtil.saveNormalLog("Subscription", "Subscribed", "", "", "onAcknowledgePurchaseResponse Purchased" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                            }
                        });
                    }
                    // Runs right after the acknowledge request is sent and does not wait for its
                    // callback, so the backend gets the token either way.
                    sendPurchaseToServer(purchase.getPurchaseToken(), "");
                }
            }// end of all purchase
        } else {
            // Each known failure code is logged and mapped to a user message; any code not listed
            // returns early and shows nothing.
            String message = "";
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                TraceUtil.saveExceptionLog("Subscription", "Subscribed", "", "", getString(R.string.something_went_wrong), billingResult.getDebugMessage() + " " + billingResult.getResponseCode());

                // Handle an error caused by a user cancelling the purchase flow.
                message = "You canceled this transaction";
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                TraceUtil.saveExceptionLog("Subscription", "Subscribed", "", "", getString(R.string.something_went_wrong), billingResult.getDebugMessage() + " " + billingResult.getResponseCode());

                message = "There is issue with Service, please contact Support";
            } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE){
                TraceUtil.saveExceptionLog("Subscription", "Subscribed", "", "", getString(R.string.something_went_wrong), billingResult.getDebugMessage() + " " + billingResult.getResponseCode());
                message = "Network connection is down, Please try again.";
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                TraceUtil.saveExceptionLog("Subscription", "Subscribed", "", "", getString(R.string.something_went_wrong), billingResult.getDebugMessage() + " " + billingResult.getResponseCode());

                message = "Billing Not available. Please contact to support" ;
            } else if(billingResult.getResponseCode() ==BillingClient.BillingResponseCode.ITEM_UNAVAILABLE){
                TraceUtil.saveExceptionLog("Subscription", "Subscribed", "", "", getString(R.string.something_went_wrong), billingResult.getDebugMessage() + " " + billingResult.getResponseCode());

                message = "Requested product not available for purchase, please contact to support";
            } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR){
                TraceUtil.saveExceptionLog("Subscription", "Subscribed", "", "", getString(R.string.something_went_wrong), billingResult.getDebugMessage() + " " + billingResult.getResponseCode());

                message = getString(R.string.something_went_wrong);
            } else {
                // other response codes show nothing
                return;
            }
            DialogUtil.showErrorSnackBar(mContext, null, message);
        }
    }

    /**
     * Called with a store token and empty offer code after a store purchase, or an empty token and
     * the offer code after a 100 percent offer; status 0 in the reply closes the activity with
     * RESULT_OK, anything else shows the server message or a generic one.
     */
    private void sendPurchaseToServer(String token, String offercode) {

        showProgress("");

        String logStartTime = CommonUtils.getLogTIme();

        PostSubscription subscription = new PostSubscription();
        subscription.setPaymentTransId(token);
        // Uses the period stored when the user tapped a plan button, which is empty on the
        // offer-code path unless a plan was tapped before.
        subscription.setBillingPeriod(billingType);
        subscription.setOfferCode(offercode);
        subscription.setPaymentGatewayProvider("GooglePlayStore");
        // The same fixed gateway provider id and name go with every post from this screen,
        // whichever path led here.
        subscription.setPaymentGatewayProviderId("9bef232735744c169f9d6dfd4e8e018a");
        subscription.setSubscriptionProductId(mSubscription.getSubscriptionProductId());
        subscription.setPlanId(mSubscription.getPlanId());
        LogUtil.displayErrorLog("Billing", " Purchased sending: " + new Gson().toJson(subscription));

        SubscriptionClient.saveSubscription(subscription, new ApiResponse<Response<CommonResponse>>() {
            @Override
            public void onFailed(Throwable throwable) {
                dismiss();
                DialogUtil.showErrorSnackBar(mContext, null, getString(R.string.something_went_wrong));
                TraceUtil.saveExceptionLog("Subscription", "Subscribed", logStartTime, CommonUtils.getLogTIme(), getString(R.string.something_went_wrong), throwable.getLocalizedMessage());

            }

            @Override
            public void onSuccess(Response<CommonResponse> response) {
                dismiss();
                // Only HTTP 200 is examined; other codes close the progress and reach only the log
                // line below.
                if (response.code() == 200) {

                    if (response.body() != null) {
                        LogUtil.displayErrorLog("Billing", " Purchased sending: " + new Gson().toJson(response.body()));

                        if (response.body().getStatus() == 0) {
                            // The result is set before finish so the calling activity receives
                            // RESULT_OK when this screen closes.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            String message = getString(R.string.something_went_wrong);
                            // Falls back to the generic message when the server leaves its message
                            // null, so the snackbar never shows empty text from a missing field.
                            if(response.body().getMessage() != null)
                                message = response.body().getMessage();
                            DialogUtil.showErrorSnackBar(mContext, null, message);
                            TraceUtil.saveExceptionLog("Subscription", "Subscribed", logStartTime, CommonUtils.getLogTIme(), "", message);

                        }
                    } else {
                        // A 200 reply without a body shows the generic error and records the HTTP
                        // status message in the trace.
                        DialogUtil.showErrorSnackBar(mContext, null, getString(R.string.something_went_wrong));
                        String message = response.message();
                        TraceUtil.saveExceptionLog("Subscription", "Subscribed", logStartTime, CommonUtils.getLogTIme(), "", message);
                    }
                }
                LogUtil.displayErrorLog("Billing", " Purchased sent: " + response.message());

            }
        });
    }
}
