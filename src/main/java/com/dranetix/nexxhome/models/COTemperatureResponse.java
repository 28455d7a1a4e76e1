/*
 * Gson model that adds Result, read into a DeviceCOTemperatureSettings, to the common envelope; it
 * stays null if the reply carries no Result.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply carrying a device's CO and temperature settings in Result.
 */
public class COTemperatureResponse extends CommonResponse {

    @SerializedName("Result")
    @Expose
    private DeviceCOTemperatureSettings settings;

    public DeviceCOTemperatureSettings getSettings() {
        return settings;
    }
}
