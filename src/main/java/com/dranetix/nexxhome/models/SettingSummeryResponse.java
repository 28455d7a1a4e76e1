/*
 * Gson model that adds the Result object, read into a SettingSummery, to the common envelope; it
 * is null when absent.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply carrying a device's settings in Result.
 */
public class SettingSummeryResponse extends CommonResponse {
    @SerializedName("Result")
    @Expose
    private SettingSummery result;

    public SettingSummery getResult() {
        return result;
    }
}
