/*
 * Write-only Gson body with a single DeviceId key; if the id is never set, Gson by default sends
 * an empty object.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a device delete; the device is named by its id.
 */
public class DeleteDeviceRequest {

    @SerializedName("DeviceId")
    @Expose
    private String deviceId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
