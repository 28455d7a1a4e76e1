package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a Wi-Fi reset. DeviceType is the product type the reset screens go on with.
 */
public class DeleteWiFiResponse {

    @SerializedName("Status")
    @Expose
    private int status;
    @SerializedName("StatusCode")
    @Expose
    private int statusCode;
    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("DeviceType")
    @Expose
    private DeviceType deviceType;

    public DeviceType getDeviceType() {
        return deviceType;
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
