/*
 * Subscription purchase payload with two setters that normalize their input. Gson writes fields
 * directly, so values parsed from JSON skip that normalization. paymentGatewayProvider is preset,
 * so it is sent even if it is never set.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostSubscription {

    @SerializedName("BillingPeriod")
    @Expose
    private String billingPeriod;
    @SerializedName("OfferCode")
    @Expose
    private String offerCode;
    /**
     * This default is sent unless setPaymentGatewayProvider overrides it; passing null there
     * clears it, and Gson then leaves the key out by default.
     */
    @SerializedName("PaymentGatewayProvider")
    @Expose
    private String paymentGatewayProvider = "GooglePlayStore";
    @SerializedName("PaymentGatewayProviderId")
    @Expose
    private String paymentGatewayProviderId;
    @SerializedName("PaymentTransId")
    @Expose
    private String paymentTransId;
    @SerializedName("PlanId")
    @Expose
    private String planId;
    @SerializedName("SubscriptionProductId")
    @Expose
    private String subscriptionProductId;


    public String getBillingPeriod() {
        return billingPeriod;
    }

    public String getOfferCode() {
        return offerCode;
    }

    public String getPaymentGatewayProvider() {
        return paymentGatewayProvider;
    }
    /**
     * Reads paymentGatewayProviderId. The getter name is spelled differently from its setter, so a
     * search for one name will not find the other.
     */
    public String getPaymentGatwayProviderId() {
        return paymentGatewayProviderId;
    }
    public String getPaymentTransId() {
        return paymentTransId;
    }
    public String getPlanId() {
        return planId;
    }
    public String getSubscriptionProductId() {
        return subscriptionProductId;
    }

    public void setBillingPeriod(String billingPeriod) {
        // Only the empty string is mapped: "" becomes "None", while null stays null and " " is
        // kept as it is.
        this.billingPeriod = "".equals(billingPeriod) ? "None" : billingPeriod;
    }

    public void setOfferCode(String offerCode) {
        this.offerCode = offerCode;
    }

    public void setPaymentGatewayProvider(String paymentGatewayProvider) {
        this.paymentGatewayProvider = paymentGatewayProvider;
    }

    public void setPaymentGatewayProviderId(String paymentGatewayProviderId) {
        this.paymentGatewayProviderId = paymentGatewayProviderId;
    }

    public void setPaymentTransId(String paymentTransId) {
        this.paymentTransId = paymentTransId;
    }

    public void setPlanId(String planId) {
        // Null becomes "", the opposite of setBillingPeriod, which keeps null; an unset planId
        // passed through here is therefore sent as "" rather than left out.
        this.planId = planId==null? "" : planId;
    }

    public void setSubscriptionProductId(String subscriptionProductId) {
        this.subscriptionProductId = subscriptionProductId;
    }
}
