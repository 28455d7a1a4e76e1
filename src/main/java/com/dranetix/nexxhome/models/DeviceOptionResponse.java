/*
 * Gson model reading Message and the Result object into a DeviceOption. Status is not mapped here,
 * because the class does not extend CommonResponse.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply carrying a device's options in Result.
 */
public class DeviceOptionResponse {

    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("Result")
    @Expose
    private DeviceOption deviceOption;

    public DeviceOption getDeviceOption() {
        return deviceOption;
    }

    public String getMessage() {
        return message;
    }
}
