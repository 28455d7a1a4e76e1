/*
 * Gson model for a version reply, kept apart from CommonResponse. It reads only Status and the
 * Result list of AppVersion.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply listing app release versions in Result; the first entry is the latest.
 */
public class AppVersionResult {

    @SerializedName("Status")
    @Expose
    private int status;
    /**
     * Stays null if the reply has no Result key.
     */
    @SerializedName("Result")
    @Expose
    private List<AppVersion> result;

    public List<AppVersion> getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }
}
