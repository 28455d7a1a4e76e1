/*
 * Gson model that adds the Result array, read into a list of ScheduleInfo, to the common envelope;
 * it is null when absent.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply listing a device's schedules in Result.
 */
public class ScheduleInfoResponse extends CommonResponse {
    @SerializedName("Result")
    @Expose
    private List<ScheduleInfo> scheduleInfo;

    public List<ScheduleInfo> getScheduleInfo() {
        return scheduleInfo;
    }
}
