/*
 * Gson reply model that adds the device's Wi-Fi settings, parsed from the JSON key Result, to the
 * fields CommonResponse holds.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply carrying a device's Wi-Fi settings in Result.
 */
public class WiFiInfoResponse extends CommonResponse {
    @SerializedName("Result")
    @Expose
    private WiFiInfo wiFiInfo;

    public WiFiInfo getWiFiInfo() {
        return wiFiInfo;
    }
}
