/*
 * Mutable Gson model that pairs a schedule's date and time strings. It is Serializable, so it can
 * go through Java serialization along with an object that holds it.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Date and time of a one-off schedule, both kept as the strings the server sends.
 */
public class CalendarDate implements Serializable {

    @SerializedName("ScheduleDate")
    @Expose
    private String scheduleDate;
    @SerializedName("ScheduleTime")
    @Expose
    private String scheduleTime;

    public String getScheduleDate() {
        return scheduleDate;
    }

    public String getScheduleTime() {
        return scheduleTime;
    }

    /**
     * No format check is done; the string is stored and sent exactly as given.
     */
    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public void setScheduleTime(String scheduleTime) {
        this.scheduleTime = scheduleTime;
    }
}
