/*
 * Gson model that adds one HomeDevice, read from Result, to the common envelope; callers must
 * null-check it before use.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply carrying the user's favorite device in Result, or no Result when none is set.
 */
public class FavoriteDeviceResponse extends CommonResponse {
    @SerializedName("Result")
    @Expose
    private HomeDevice result;

    public HomeDevice getResult() {
        return result;
    }
}
