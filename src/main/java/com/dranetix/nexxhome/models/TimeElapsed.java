/*
 * Write-only Gson model: the caller sets both times, and Gson serializes them under StartTime and
 * EndTime.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Start and end time of a logged call, stored as JSON in the log table.
 */
public class TimeElapsed {

    @SerializedName("StartTime")
    @Expose
    private String starttime;
    @SerializedName("EndTime")
    @Expose
    private String endtime;

    /**
     * Plain strings: nothing here checks order or format, so an end before the start is stored as
     * given.
     */
    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }
}
