/*
 * Gson model of the access point's JSON reply; a missing "success" key parses as false, so an
 * absent key reads as failure.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the device's access point to a configuration.
 */
public class WiFiDeviceConfigResponse {

    @SerializedName("success")
    @Expose
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
