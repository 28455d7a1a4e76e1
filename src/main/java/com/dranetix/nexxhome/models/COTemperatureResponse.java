package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply carrying a device's CO and temperature settings in Result.
 */
public class COTemperatureResponse {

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
    private DeviceCOTemperatureSettings settings;

    public String getMessage() {
        return message;
    }

    public DeviceCOTemperatureSettings getSettings() {
        return settings;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
