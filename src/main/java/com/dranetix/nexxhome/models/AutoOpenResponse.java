/*
 * Gson model that adds the Result object, read into an AutoOpen, to the common envelope; it stays
 * null when Result is absent.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply carrying a device's auto-open setting in Result.
 */
public class AutoOpenResponse extends CommonResponse {

    @SerializedName("Result")
    @Expose
    private AutoOpen autoOpen;

    public AutoOpen getAutoOpen() {
        return autoOpen;
    }
}
