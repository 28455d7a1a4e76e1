/*
 * Holds one subscription record, as Gson maps it from JSON, including its list of billing prices,
 * with plain getters and setters and no logic. Dates, codes and IDs stay as the server's strings,
 * and nothing here parses or checks them. Booleans read false and object fields read null whenever
 * the JSON omits their keys.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Subscription implements Serializable {

    @SerializedName("SubscriptionId")
    @Expose
    private String subscriptionId;
    @SerializedName("ActionDescription")
    @Expose
    private String actionDescription;
    @SerializedName("SubscriptionProductCode")
    @Expose
    private String subscriptionProductCode;
    @SerializedName("SubscriptionProductName")
    @Expose
    private String subscriptionProductName;
    /**
     * The field names are spelled out while the JSON keys are short: EffeDate fills effectiveDate
     * and ExpDate fills expireDate. Changing the annotation's key would stop Gson from filling the
     * field.
     */
    @SerializedName("EffeDate")
    @Expose
    private String effectiveDate;
    @SerializedName("ExpDate")
    @Expose
    private String expireDate;
    @SerializedName("Description")
    @Expose
    private String description;
    /**
     * The JSON key Subscribed fills isSubscribed, which is read through isSubscribed() and written
     * by setSubscribed.
     */
    @SerializedName("Subscribed")
    @Expose
    private boolean isSubscribed;
    @SerializedName("Model")
    @Expose
    private String model;
    @SerializedName("Pager")
    @Expose
    private String pager;
    @SerializedName("SubscriptionProductId")
    @Expose
    private String subscriptionProductId;
    @SerializedName("PlanId")
    @Expose
    private String planId;
    @SerializedName("ScreenHelpText")
    @Expose
    private String screenHelpText;
    @SerializedName("Active")
    @Expose
    private boolean active;
    /**
     * All product codes arrive in one string, and nothing here splits them.
     */
    @SerializedName("ProductCodes")
    @Expose
    private String productCodes;
    @SerializedName("ConstraintParam")
    @Expose
    private String constraintParam;

    /**
     * Explicitly null, and stays null when the response lacks PlanBillingPrice, so callers must
     * check before iterating. When the key is present, Gson builds the list from the JSON array.
     */
    @SerializedName("PlanBillingPrice")
    @Expose
    private List<PlanBillingPrice> planBillingPrice = null;

    public String getActionDescription() {
        return actionDescription;
    }

    public String getConstraintParam() {
        return constraintParam;
    }

    public String getDescription() {
        return description;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getModel() {
        return model;
    }

    public String getPager() {
        return pager;
    }

    /**
     * Can return null, and returns the held list itself, so changes made to it show up in this
     * object.
     */
    public List<PlanBillingPrice> getPlanBillingPrice() {
        return planBillingPrice;
    }

    public String getPlanId() {
        return planId;
    }

    public String getProductCodes() {
        return productCodes;
    }

    public String getScreenHelpText() {
        return screenHelpText;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getSubscriptionProductCode() {
        return subscriptionProductCode;
    }

    public String getSubscriptionProductId() {
        return subscriptionProductId;
    }

    public String getSubscriptionProductName() {
        return subscriptionProductName;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setActionDescription(String actionDescription) {
        this.actionDescription = actionDescription;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setConstraintParam(String constraintParam) {
        this.constraintParam = constraintParam;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPager(String pager) {
        this.pager = pager;
    }

    /**
     * Keeps the given list reference as is, including null.
     */
    public void setPlanBillingPrice(List<PlanBillingPrice> planBillingPrice) {
        this.planBillingPrice = planBillingPrice;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setProductCodes(String productCodes) {
        this.productCodes = productCodes;
    }

    public void setScreenHelpText(String screenHelpText) {
        this.screenHelpText = screenHelpText;
    }

    public void setSubscribed(boolean subscribed) {
        isSubscribed = subscribed;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setSubscriptionProductCode(String subscriptionProductCode) {
        this.subscriptionProductCode = subscriptionProductCode;
    }

    public void setSubscriptionProductId(String subscriptionProductId) {
        this.subscriptionProductId = subscriptionProductId;
    }

    public void setSubscriptionProductName(String subscriptionProductName) {
        this.subscriptionProductName = subscriptionProductName;
    }
}
