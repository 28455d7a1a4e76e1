/*
 * Shows the user's subscription plans, runs Google Play Billing purchases and records each
 * purchase or free offer code with the backend. getSubscription fills subscriptionArrayList and
 * bindSubscriptionList renders it, routing taps to the detail screen or the unsubscribe dialog.
 * For billing, setupBillingClient connects, loadAllSKU fills productList, planClickListener
 * matches a tapped price to a SKU and purchasePlan opens the Play flow; onPurchasesUpdated then
 * calls sendPurchaseToServer, which reloads the list on success. selectedPurchase and billingType
 * must be set before anything is posted, and helper classes in this package read containerLayout
 * and selectedPurchase directly.
 */
package com.dranetix.nexxhome.activities.useraccounts;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.adapters.SubscriptionAdapter;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.SubscriptionClient;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.PlanBillingPrice;
import com.dranetix.nexxhome.models.PostSubscription;
import com.dranetix.nexxhome.models.SubscribedProducts;
import com.dranetix.nexxhome.models.Subscription;
import com.dranetix.nexxhome.models.SubscriptionResponse;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import retrofit2.Response;

public class SubscriptionsActivity extends BaseActivity implements PurchasesUpdatedListener {
    private HomeDevice homeDevice;
    private RecyclerView recyclerViewSubscriptions;
    /**
     * Holds the current plans. The adapter is given this same list object and tap positions index
     * into it, so it is cleared and refilled in place, never replaced.
     */
    ArrayList<Subscription> subscriptionArrayList = new ArrayList<>();
    /**
     * Anchor view for every snackbar shown for this screen, including those raised by the
     * package's callback classes.
     */
    LinearLayout containerLayout;
    /**
     * SKU ids sent in the subscription-type details query in loadAllSKU.
     */
    private List<String> skuList = new ArrayList<>();
    private BillingClient billingClient;
    /**
     * SKU details from the last successful query. planClickListener searches this list, so plan
     * taps buy nothing while it is empty.
     */
    private List<SkuDetails> productList = new ArrayList<>();
    /**
     * Billing period of the last tapped plan price. sendPurchaseToServer posts it, so it stays
     * empty until a plan price is tapped.
     */
    private String billingType = "";
    /**
     * Plan whose product id goes into the offer-code request, and whose product and plan ids go
     * into every saved subscription. It must be non-null before either runs.
     */
    Subscription selectedPurchase;
    /**
     * Dialog closed by planClickListener. showUnsubscribe and showOfferCode declare their own
     * local dialogs, which hide this field.
     */
    private Dialog dialog;
    /**
     * Request code for the detail screen; a RESULT_OK return under it triggers a reload in
     * onActivityResult.
     */
    private int REFRESH_REQUESTCODE = 3001;

    // Starts the purchase of the SKU matching the tapped plan price
    View.OnClickListener planClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            // The tapped view must carry a PlanBillingPrice tag. Its period is stored before the
            // purchase so that the later server post includes it.
            PlanBillingPrice planBillingPrice = (PlanBillingPrice) view.getTag();
            billingType = planBillingPrice.getPeriod();
            // Matching ignores case and stops at the first hit. When nothing matches, no purchase
            // starts and no message is shown.
            for (SkuDetails skuDetails : productList) {
                if (skuDetails.getSku().equalsIgnoreCase(planBillingPrice.getProductId())) {
                    LogUtil.displayErrorLog("Billing", " Purchased fund: " + skuDetails.getSku());
                    purchasePlan(skuDetails);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        containerLayout = findViewById(R.id.container);
        recyclerViewSubscriptions = findViewById(R.id.recycleViewSubscription);
        recyclerViewSubscriptions.setLayoutManager(new LinearLayoutManager(this));
        // The device is optional. Without it the help button does nothing, and the subscribed
        // product stored after a fetch carries no account or product details.
        if (getIntent() != null && getIntent().hasExtra("selectedDevice")) {
            homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
        }
        findViewById(R.id.ivDeviceSettingBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.txtViewName)).setText(NexxHomeApplication.getLoggedInUser().getUserFullName());
        // Fetches the plan list as soon as the screen is built.
        getSubscription();
        findViewById(R.id.ivDeviceSettingHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeDevice != null) {
                    DialogUtil.showHelpDialog(SubscriptionsActivity.this, homeDevice.getProductCode(), "subscriptions", homeDevice.getDeviceId());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Loads plans from the backend and refreshes both the list and the application's record of the
     * subscribed product. It is also called after a saved purchase, after a successful unsubscribe
     * and after a RESULT_OK return from the detail screen.
     */
    final void getSubscription() {
        showProgress("");
        // Start time of the request, paired with the end time in each trace log entry.
        String logTime = CommonUtils.getLogTIme();
        SubscriptionClient.getSubscriptions(new ApiResponse<Response<SubscriptionResponse>>() {
            @Override
            public void onFailed(Throwable throwable) {
                dismiss();
                DialogUtil.dismissTimer();
                try {
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();
                    String errorMessage = getString(R.string.something_went_wrong);
                    // An IOException is treated as a network failure. It gets the no-network
                    // message and is logged as timeOut, while any other error gets the generic
                    // message.
                    if (throwable instanceof IOException) {
                        errorMessage = "timeOut";
                        DialogUtil.showErrorSnackBar(SubscriptionsActivity.this, containerLayout, getString(R.string.error_net_not_found_no_pull));
                    } else {
                        DialogUtil.showErrorSnackBar(SubscriptionsActivity.this, containerLayout, getString(R.string.something_went_wrong));
                    }
                    TraceUtil.saveExceptionLog("Subscription", "GetSubscription", logTime, CommonUtils.getLogTIme(), "Error code: ", errorMessage);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Response<SubscriptionResponse> response) {
                dismiss();
                DialogUtil.dismissTimer();
                TraceUtil.saveNormalLog("Subscription", "GetSubscription", logTime, CommonUtils.getLogTIme(), "Success");
                // Only HTTP 200 is examined and any other code just closes the progress indicator.
                // Status values other than 0 and 1 are ignored as well.
                if (response.code() == 200) {
                    DialogUtil.dismissSnackbar();
                    SubscriptionResponse awsDevicesResponse = response.body();
                    if (null != awsDevicesResponse) {
                        switch (awsDevicesResponse.getStatus()) {
                            case 0:
                                if (awsDevicesResponse.getSubscriptionList() != null && awsDevicesResponse.getSubscriptionList().size() > 0) {
                                    // Refilled in place because the adapter and its tap handlers
                                    // keep this exact list object.
                                    subscriptionArrayList.clear();
                                    subscriptionArrayList.addAll(awsDevicesResponse.getSubscriptionList());
                                    List<Subscription> selectedSubscribedList = new ArrayList<>();
                                    // Streams need API 24. The loop below applies the same filter
                                    // on older devices, keeping subscribed entries whose product
                                    // code matches the literal while ignoring case.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                         selectedSubscribedList = subscriptionArrayList.stream().filter(subcs -> subcs.isSubscribed() && subcs.getSubscriptionProductCode().equalsIgnoreCase("NXAL_SMART_PRO")).collect(Collectors.toList());
                                    }else {
                                        for (Subscription subcs:subscriptionArrayList) {
                                            if(subcs.isSubscribed() && subcs.getSubscriptionProductCode().equalsIgnoreCase("NXAL_SMART_PRO")){
                                                selectedSubscribedList.add(subcs);
                                            }
                                        }
                                    }
                                    // Only the first match is recorded. When homeDevice is null,
                                    // an empty SubscribedProducts is stored even though a
                                    // subscription exists, the same value stored when there is
                                    // none.
                                    if (selectedSubscribedList.size() > 0) {
                                        SubscribedProducts products = new SubscribedProducts();
                                        if (homeDevice != null) {
                                            products.setAccountId(homeDevice.getAccountId());
                                            products.setProductCode(selectedSubscribedList.get(0).getSubscriptionProductCode());
                                            products.setProductName(selectedSubscribedList.get(0).getSubscriptionProductName());
                                        }
                                        NexxHomeApplication.get_instance().setSubscribedProducts(products);
                                    } else {
                                        NexxHomeApplication.get_instance().setSubscribedProducts(new SubscribedProducts());
                                    }

                                    bindSubscriptionList();
                                } else {
                                    // A missing or empty list clears the screen and shows the
                                    // server message as an error.
                                    subscriptionArrayList.clear();
                                    bindSubscriptionList();
                                    String message = awsDevicesResponse.getMessage();
                                    TraceUtil.saveExceptionLog("Subscription", "GetSubscription", logTime, CommonUtils.getLogTIme(), "Failed", message);
                                    DialogUtil.showErrorSnackBar(SubscriptionsActivity.this, containerLayout, message);
                                }
                                break;
                            case 1:
                                // Falls back to the generic text when the server sends no message.
                                // The log keeps the raw status code and message either way.
                                String message = getString(R.string.something_went_wrong);
                                if (!TextUtils.isEmpty(awsDevicesResponse.getMessage())) {
                                    message = awsDevicesResponse.getMessage();
                                }
                                TraceUtil.saveExceptionLog("Subscription", "GetSubscription", logTime, CommonUtils.getLogTIme(), "Error code: " + awsDevicesResponse.getStatusCode() + ", Error message: " + awsDevicesResponse.getMessage(), message);
                                DialogUtil.showErrorSnackBar(SubscriptionsActivity.this, containerLayout, message);
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a new adapter over subscriptionArrayList on every call. Its subscribe tap opens the
     * detail screen and its unsubscribe tap opens the confirmation dialog, both using the tapped
     * position as an index into the shared list.
     */
    void bindSubscriptionList() {

        SubscriptionAdapter subscribedThemeAdapter = new SubscriptionAdapter(SubscriptionsActivity.this, subscriptionArrayList);
        recyclerViewSubscriptions.setAdapter(subscribedThemeAdapter);
        subscribedThemeAdapter.notifyDataSetChanged();
        subscribedThemeAdapter.setOnSubscribeOrUnsubscribeListner(new SubscriptionAdapter.OnSubscribeOrUnsubscribeListner() {
            @Override
            public void onSubscribe(int position) {
                openSubscriptionDetail(subscriptionArrayList.get(position));
            }

            @Override
            public void onUnSubscribe(int position) {
                showUnsubscribe(subscriptionArrayList.get(position));

            }
        });
    }

    /**
     * Asks the user to confirm unsubscribing. Yes opens the store's subscription management page
     * in an external app, and this method sends nothing to the backend.
     */
    private void showUnsubscribe(Subscription subscription) {
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_sub, null);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.setContentView(view);
        TextView txtLastdate = dialog.findViewById(R.id.txtViewLastDate);
        // The date shown is today's date in month/day/year form, not a date taken from the
        // subscription.
        txtLastdate.setText(CommonUtils.getCurrentTimeWithFormat("MM/dd/yyyy"));
        TextView txtPlanName = dialog.findViewById(R.id.txtViewPlanName);
        txtPlanName.setText(subscription.getSubscriptionProductName());
        view.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/account/subscriptions"));
                startActivity(intent);
            }
        });
        view.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showSubscribe(Subscription subscription) {
    }

    /**
     * Shows the offer-code dialog. Apply hands the dialog and its text field to
     * OfferCodeClickListener, which dismisses the dialog and sends the code, while Cancel only
     * dismisses it.
     */
    private void showOfferCode() {
        Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_offer_code, null);
        dialog.setContentView(view);
        EditText edtOfferCode = view.findViewById(R.id.edtOfferCode);
        view.findViewById(R.id.btnApply).setOnClickListener(new OfferCodeClickListener(this, dialog, edtOfferCode));
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Queries subscription SKU details for skuList and stores them in productList. It runs after
     * billing setup succeeds, and it closes the progress indicator on every outcome.
     */
    private void loadAllSKU() {

        // A client that is not ready skips the query and reports purchases as disabled.
        if (billingClient.isReady()) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.SUBS)
                    .build();
            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> list) {
                    dismiss();
                    // Success needs both an OK code and a non-empty list. The failure log records
                    // the code, the debug message and the requested SKU ids.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && !list.isEmpty()) {
                        productList = list;
                        showSubscribe(selectedPurchase);
                        Log.e("list", productList.toString());
                        TraceUtil.saveNormalLog("Subscription", "Subscribed", "", "", " "+ productList.toString());
                    } else {
                        TraceUtil.saveExceptionLog("Subscription", "Subscribed", "", "", "There is an error retrieving the subscriptions.", billingResult.getResponseCode() + ": "+ billingResult.getDebugMessage()+ " "+skuList);
                        Log.e("list " + billingResult.getResponseCode(), billingResult.getDebugMessage());

                        DialogUtil.showOkButtonDialog(SubscriptionsActivity.this,"Ok","Alert!","There is an error retrieving the subscriptions.");
                    }
                }
            });
        }else{
            dismiss();
            DialogUtil.showOkButtonDialog(this,"Ok","Alert!","Purchases are disabled in your device!");
            TraceUtil.saveExceptionLog("Subscription", "Subscribed", "", "", "Load all product", "Purchases are disabled in your device!");
        }

    }

    /**
     * Opens the Play purchase sheet for one SKU. The progress indicator shown here stays up until
     * onPurchasesUpdated dismisses it.
     */
    private void purchasePlan(SkuDetails skuDetails) {
        showProgress("");
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(SubscriptionsActivity.this, billingFlowParams);


    }

    /**
     * Records a purchase or a fully discounted offer code with the backend. Play purchases pass
     * the purchase token and an empty offer code, and the offer-code path passes an empty
     * transaction id and the code. The plan comes from selectedPurchase and the period from
     * billingType, so both must be set before this runs.
     */
    final void sendPurchaseToServer(String paymentTransationId, String offerCode) {
        showProgress("");
        String logTime = CommonUtils.getLogTIme();
        PostSubscription postSubscription = new PostSubscription();
        postSubscription.setPaymentTransId(paymentTransationId);
        postSubscription.setBillingPeriod(billingType);
        postSubscription.setOfferCode(offerCode);
        // The provider name and id are fixed values sent with every record.
        postSubscription.setPaymentGatewayProvider("GooglePlayStore");
        postSubscription.setPaymentGatewayProviderId("9bef232735744c169f9d6dfd4e8e018a");
        postSubscription.setSubscriptionProductId(selectedPurchase.getSubscriptionProductId());
        postSubscription.setPlanId(selectedPurchase.getPlanId());
        LogUtil.displayErrorLog("Billing", " Purchased sending: " + new Gson().toJson(postSubscription));
        SubscriptionClient.saveSubscription(postSubscription, new ApiResponse<Response<CommonResponse>>() {
            @Override
            public void onFailed(Throwable throwable) {
                dismiss();
                DialogUtil.showErrorSnackBar(SubscriptionsActivity.this, containerLayout, getString(R.string.something_went_wrong));
                TraceUtil.saveExceptionLog("Subscription", "Subscribed", logTime, CommonUtils.getLogTIme(), getString(R.string.something_went_wrong), throwable.getLocalizedMessage());
            }

            @Override
            public void onSuccess(Response<CommonResponse> response) {
                dismiss();
                String errorMessage;
                String errorCode = "";
                // A non-200 response only closes the progress indicator and logs the HTTP message.
                // Status 0 reloads the list so the new subscription appears.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        LogUtil.displayErrorLog("Billing", " Purchased sending: " + new Gson().toJson(response.body()));
                        if (response.body().getStatus() == 0)//success response
                        {
                            getSubscription();
                        } else {
                            //show Error message from response or hardcoded message
                            String message = getString(R.string.something_went_wrong);
                            // A non-null server message replaces the generic text in both the
                            // snackbar and the log.
                            if (response.body().getMessage() != null) {
                                message = response.body().getMessage();
                            }
                            DialogUtil.showErrorSnackBar(SubscriptionsActivity.this, containerLayout, message);
                            errorMessage = message;
                            TraceUtil.saveExceptionLog("Subscription", "Subscribed", logTime, CommonUtils.getLogTIme(), errorCode, errorMessage);
                        }
                    } else {
                        // A 200 with no body is shown as a generic failure and logged with the
                        // HTTP status message.
                        DialogUtil.showErrorSnackBar(SubscriptionsActivity.this, containerLayout, getString(R.string.something_went_wrong));
                        errorMessage = response.message();
                        TraceUtil.saveExceptionLog("Subscription", "Subscribed", logTime, CommonUtils.getLogTIme(), errorCode, errorMessage);
                    }
                }
                LogUtil.displayErrorLog("Billing", " Purchased sent: " + response.message());
            }
        });


    }

    /**
     * Creates the billing client with this activity as its purchase listener and connects it. A
     * successful connection loads the SKU details, while a failed setup or a later disconnect
     * closes the progress indicator and shows an alert.
     */
    private void setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtil.displayErrorLog("Billing", "Success " + billingResult.getDebugMessage());
                    loadAllSKU();
                } else {
                    DialogUtil.showOkButtonDialog(SubscriptionsActivity.this,"Ok","Alert!","Not able to connect with Payment service");
                    TraceUtil.saveExceptionLog("Subscription", "Subscribed", "", "", "Not able to connect with Payment service", billingResult.getDebugMessage());
                    dismiss();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.displayErrorLog("Billing", "disconnected ");
                dismiss();
                DialogUtil.showOkButtonDialog(SubscriptionsActivity.this,"Ok","Alert!","Not able to connect with Payment service");
                TraceUtil.saveExceptionLog("Subscription", "Subscribed", "", "", "Not able to connect with Payment service", "onBillingServiceDisconnected");
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // Closes the indicator left by purchasePlan before any result is handled.
        dismiss();
        LogUtil.displayErrorLog("Billing", " code: " + billingResult.getResponseCode() + " msg:  " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            TraceUtil.saveNormalLog("Subscription", "Subscribed", "", "", "Purchased"+ list.toString());
            LogUtil.displayErrorLog("Billing", " Purchased found: " + list.toString());
            // Each purchase in the result is posted separately with its token, so a result with
            // several purchases triggers several saves and several list reloads.
            for (Purchase purchase : list

            ) {
                LogUtil.displayErrorLog("Billing", " Purchased found orderid: " + purchase.getOrderId() + " Purchased found token: " + purchase.getPurchaseToken() + " json " + purchase.getOriginalJson());
                LogUtil.displayErrorLog("Billing", " Purchased found payload: " + purchase.getDeveloperPayload() + " Purchased found singature: " + purchase.getSignature() + " state " + purchase.getPurchaseState());
                sendPurchaseToServer(purchase.getPurchaseToken(), "");

            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancellation is logged and shown like a failure. Response codes other than the
            // ones tested in this chain get no log entry and no message.
            TraceUtil.saveExceptionLog("Subscription", "Subscribed", "", "", getString(R.string.something_went_wrong), billingResult.getDebugMessage() + " " + billingResult.getResponseCode());
            DialogUtil.showErrorSnackBar(SubscriptionsActivity.this, containerLayout, "You canceled this transaction");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            TraceUtil.saveExceptionLog("Subscription", "Subscribed", "", "", getString(R.string.something_went_wrong), billingResult.getDebugMessage() + " " + billingResult.getResponseCode());
            DialogUtil.showErrorSnackBar(SubscriptionsActivity.this, containerLayout, "There is issue with Service, please contact Support");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            TraceUtil.saveExceptionLog("Subscription", "Subscribed", "", "", getString(R.string.something_went_wrong), billingResult.getDebugMessage() + " " + billingResult.getResponseCode());
            DialogUtil.showErrorSnackBar(SubscriptionsActivity.this, containerLayout, "Network connection is down, Please try again.");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            TraceUtil.saveExceptionLog("Subscription", "Subscribed", "", "", getString(R.string.something_went_wrong), billingResult.getDebugMessage() + " " + billingResult.getResponseCode());
            DialogUtil.showErrorSnackBar(SubscriptionsActivity.this, containerLayout, "Billing Not available. Please contact to support");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            TraceUtil.saveExceptionLog("Subscription", "Subscribed", "", "", getString(R.string.something_went_wrong), billingResult.getDebugMessage() + " " + billingResult.getResponseCode());
            DialogUtil.showErrorSnackBar(SubscriptionsActivity.this, containerLayout, "Requested product not available for purchase, please contact to support");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
            TraceUtil.saveExceptionLog("Subscription", "Subscribed", "", "", getString(R.string.something_went_wrong), billingResult.getDebugMessage() + " " + billingResult.getResponseCode());
            DialogUtil.showErrorSnackBar(SubscriptionsActivity.this, containerLayout, getString(R.string.something_went_wrong));
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the detail screen, started with REFRESH_REQUESTCODE, returns
        // RESULT_OK.
        if (requestCode == REFRESH_REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                getSubscription();
            }
        }
    }

    /**
     * Passes the plan as the "data" extra and waits for a result, so that a change made on the
     * detail screen refreshes this list.
     */
    void openSubscriptionDetail(Subscription subscription) {
        Intent intent = new Intent(this, SubscriptionDetailActivity.class);
        intent.putExtra("data", subscription);
        startActivityForResult(intent, REFRESH_REQUESTCODE);
    }


}
