/*
 * Describes one day's schedule entry, with a day name, a time string and an enabled flag mapped to
 * PascalCase JSON keys.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DaysOfWeek  implements Serializable {
    @SerializedName("DayName")
    @Expose
    private String dayName;
    @SerializedName("ScheduleTime")
    @Expose
    private String scheduleTime;
    @SerializedName("IsEnabled")
    @Expose
    private boolean isEnabled;


    /**
     * Gives Gson an empty instance to fill; the fields stay null and false until set.
     */
    public DaysOfWeek() {
    }

    public DaysOfWeek(String dayName, String scheduleTime, boolean isEnabled) {
        this.dayName = dayName;
        this.scheduleTime = scheduleTime;
        this.isEnabled = isEnabled;
    }

    public String getDayName() {
        return dayName;
    }

    public String getScheduleTime() {
        return scheduleTime;
    }

    /**
     * The getter is named isIsEnabled after the field isEnabled. The JSON key stays "IsEnabled"
     * whatever the accessors are called, because Gson reads the fields directly.
     */
    public boolean isIsEnabled() {
        return isEnabled;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setScheduleTime(String scheduleTime) {
        this.scheduleTime = scheduleTime;
    }
}
