/*
 * Gson model reading only Result into a DeviceInfo. Status and Message are not mapped, since it
 * does not extend CommonResponse.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply carrying a device's information in Result.
 */
public class DeviceInfoResponse {

    @SerializedName("Result")
    @Expose
    private DeviceInfo result;

    public DeviceInfo getResult() {
        return result;
    }
}
