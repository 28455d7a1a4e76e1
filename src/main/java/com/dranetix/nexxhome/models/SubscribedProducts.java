/*
 * Holds one subscribed product for an account, as Gson maps it from lower-camel JSON keys, with
 * getters, setters and one null guard.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubscribedProducts implements Serializable {

    @SerializedName("accountId")
    @Expose
    private String accountId;

    @SerializedName("productCode")
    @Expose
    private String productCode;
    @SerializedName("productName")
    @Expose
    private String productName;

    public SubscribedProducts() {
    }

    /**
     * Returns an empty string instead of null when the key was absent or set to null, so string
     * methods can be called on the result; the other getters can still return null.
     */
    public String getAccountId() {
        if (accountId == null)
            return "";
        else
            return accountId;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
