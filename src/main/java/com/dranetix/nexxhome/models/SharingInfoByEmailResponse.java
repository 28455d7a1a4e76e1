/*
 * Gson model that adds one SharingInfo, read from Result, to the common envelope; it is null when
 * the reply carries no Result.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply carrying the sharing entry found for an email address, in Result.
 */
public class SharingInfoByEmailResponse extends CommonResponse {

    @SerializedName("Result")
    @Expose
    private SharingInfo sharingInfo;

    public SharingInfo getSharingInfo() {
        return sharingInfo;
    }
}
