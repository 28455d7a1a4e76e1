package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply carrying a device's auto-open setting in Result.
 */
public class AutoOpenResponse {

    @SerializedName("Status")
    @Expose
    private int status;
    @SerializedName("StatusCode")
    @Expose
    private int statusCode;
    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("Result")
    @Expose
    private AutoOpen autoOpen;

    public AutoOpen getAutoOpen() {
        return autoOpen;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
