/*
 * Gson model that adds the Result array, as a list of HistoryInfo, to the common envelope; it is
 * null when the reply omits it.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply listing a device's history entries in Result.
 */
public class HistoryInfoResponse extends CommonResponse {
    @SerializedName("Result")
    @Expose
    private List<HistoryInfo> historyInfo;

    public List<HistoryInfo> getHistoryInfo() {
        return historyInfo;
    }
}
