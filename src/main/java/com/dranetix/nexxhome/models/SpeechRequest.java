/*
 * Write-only Gson body with one ZoneName key; left unset, the field is null and Gson by default
 * omits it.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a speech request; the zone name is the text to be spoken.
 */
public class SpeechRequest {

    @SerializedName("ZoneName")
    @Expose
    private String zoneName;

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
