/*
 * Serializable Gson holder for one activity entry: a timestamp string from "ActivityDateTime" and
 * a list of activity names from "ActivityName".
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class History implements Serializable {

    @SerializedName("ActivityDateTime")
    @Expose
    private String activityDateTime;
    /**
     * Starts as null and stays null when the key is absent, so callers must null-check before
     * iterating.
     */
    @SerializedName("ActivityName")
    @Expose
    private List<String> activityName = null;

    public String getActivityDateTime() {
        return activityDateTime;
    }

    public List<String> getActivityName() {
        return activityName;
    }

    public void setActivityDateTime(String activityDateTime) {
        this.activityDateTime = activityDateTime;
    }

    public void setActivityName(List<String> activityName) {
        this.activityName = activityName;
    }
}
