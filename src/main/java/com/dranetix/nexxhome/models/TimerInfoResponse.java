/*
 * Gson reply model that adds the device timer, parsed from the JSON key Result, to the fields
 * CommonResponse holds.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply carrying a device's timer in Result.
 */
public class TimerInfoResponse extends CommonResponse {
    @SerializedName("Result")
    @Expose
    private TimerInfo timerInfo;

    public TimerInfo getTimerInfo() {
        return timerInfo;
    }
}
