/*
 * Gson model that adds a DeviceType object to the common envelope, read from a top-level key
 * beside Status rather than from inside Result.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a Wi-Fi reset. DeviceType is the product type the reset screens go on with.
 */
public class DeleteWiFiResponse extends CommonResponse {

    @SerializedName("DeviceType")
    @Expose
    private DeviceType deviceType;

    public DeviceType getDeviceType() {
        return deviceType;
    }
}
