/*
 * Serializable Gson model for one billing option. The server fields are read-only, while the two
 * phone-side fields have setters so they can be filled after parsing.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One billing option of a subscription. ProductId and DisplayName are filled on the phone from the
 * period; Desc, Period and Price come from the server.
 */
public class PlanBillingPrice implements Serializable {

    /**
     * Desc, Period and Price stay as strings; no parsing or number check happens here.
     */
    @SerializedName("Desc")
    @Expose
    private String desc;
    @SerializedName("DisplayName")
    @Expose
    private String displayName;
    @SerializedName("Period")
    @Expose
    private String period;
    @SerializedName("Price")
    @Expose
    private String price;
    @SerializedName("ProductId")
    @Expose
    private String productId;

    public String getDesc() {
        return desc;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPeriod() {
        return period;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Until set, both fields stay null unless the server sent those keys, and the setters
     * overwrite any value Gson read.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
