/*
 * Gson model for a reply that adds the Result object, read into an Account, to the envelope fields
 * inherited from CommonResponse.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply carrying the logged-in account in Result.
 */
public class AccountResponse extends CommonResponse {

    @SerializedName("Result")
    @Expose
    private Account result;

    public Account getResult() {
        return result;
    }
}
