package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply carrying the user's favorite device in Result, or no Result when none is set.
 */
public class FavoriteDeviceResponse {

    @SerializedName("Status")
    @Expose
    private int status;
    @SerializedName("StatusCode")
    @Expose
    private int statusCode;
    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("error_description")
    @Expose
    private String errorDescription;
    @SerializedName("Result")
    @Expose
    private HomeDevice result;

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getMessage() {
        return message;
    }

    public HomeDevice getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
