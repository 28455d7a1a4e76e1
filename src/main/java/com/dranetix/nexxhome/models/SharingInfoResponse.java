/*
 * Gson model that adds the Result array, read into a list of SharingInfo, to the common envelope;
 * it is null, not empty, when absent.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply listing the users a device is shared with, in Result.
 */
public class SharingInfoResponse extends CommonResponse {
    @SerializedName("Result")
    @Expose
    private List<SharingInfo> listSharingInfo;

    public List<SharingInfo> getListSharingInfo() {
        return listSharingInfo;
    }
}
