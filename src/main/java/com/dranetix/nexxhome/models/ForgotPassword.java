/*
 * Read-only Gson model not tied to CommonResponse. Result here is a plain string, so a reply whose
 * Result is an object or array fails to parse.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the sign-up and password calls. Status 0 means done; with status 1 Result carries
 * the reason, such as "EMAIL EXIST" or "INVALID". A sign-up that worked returns AccessToken.
 */
public class ForgotPassword {

    /**
     * A primitive: a reply without Status, such as a body carrying only error_description, reads
     * as 0, the done value, so check errorDescription as well.
     */
    @SerializedName("Status")
    @Expose
    private int status;
    @SerializedName("Result")
    @Expose
    private String result;
    @SerializedName("error_description")
    @Expose
    private String errorDescription;
    @SerializedName("AccessToken")
    @Expose
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }
}
