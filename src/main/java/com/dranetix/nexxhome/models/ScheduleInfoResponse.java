package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply listing a device's schedules in Result.
 */
public class ScheduleInfoResponse {

    @SerializedName("Status")
    @Expose
    private int status;
    @SerializedName("StatusCode")
    @Expose
    private int statusCode;
    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("error_description")
    @Expose
    private String errorDescription;
    @SerializedName("Result")
    @Expose
    private List<ScheduleInfo> scheduleInfo;

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getMessage() {
        return message;
    }

    public List<ScheduleInfo> getScheduleInfo() {
        return scheduleInfo;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
