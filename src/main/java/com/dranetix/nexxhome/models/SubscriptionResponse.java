/*
 * Gson model that adds the Result array, read into a list of Subscription, to the common envelope;
 * it is null, not empty, when absent.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply listing the subscriptions on offer, in Result.
 */
public class SubscriptionResponse extends CommonResponse {
    @SerializedName("Result")
    @Expose
    private List<Subscription> subscriptionList;

    public List<Subscription> getSubscriptionList() {
        return subscriptionList;
    }
}
