/*
 * Gson model of a subscription request or record: billing period, offer, plan and product
 * identifiers, plus a payment gateway provider id.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountSubscription {
	@SerializedName("BillingPeriod")
	@Expose
	private String billingPeriod;

	@SerializedName("OfferCode")
	@Expose
	private String offerCode;

	/**
	 * Set by the field initializer, so serializing a fresh instance sends this fixed id unless the
	 * setter replaces it. Gson uses the implicit no-argument constructor, so a response without
	 * this key keeps the default too. Keys match literally and case-sensitively, so this
	 * annotation string must stay spelled exactly as written.
	 */
	@SerializedName("PaymentGatwayProviderId")
	@Expose
	private String paymentGatwayProviderId = "9bef232735744c169f9d6dfd4e8e018a";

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

	public String getPaymentGatwayProviderId() {
		return paymentGatwayProviderId;
	}

	public String getPlanId() {
		return planId;
	}

	public String getSubscriptionProductId() {
		return subscriptionProductId;
	}

	public void setBillingPeriod(String billingPeriod) {
		this.billingPeriod = billingPeriod;
	}

	public void setOfferCode(String offerCode) {
		this.offerCode = offerCode;
	}

	public void setPaymentGatwayProviderId(String paymentGatwayProviderId) {
		this.paymentGatwayProviderId = paymentGatwayProviderId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public void setSubscriptionProductId(String subscriptionProductId) {
		this.subscriptionProductId = subscriptionProductId;
	}
}
