package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply carrying a device's integration settings in Result.
 */
public class IntegrationResponse {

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
    private IntegrationSummery integrationSummery;

    public String getErrorDescription() {
        return errorDescription;
    }

    public IntegrationSummery getIntegrationSummery() {
        return integrationSummery;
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
