/*
 * Holds two optional thresholds under the JSON keys above and below. Because the fields are boxed
 * Integer, a missing key reads back as null rather than 0, so unset and zero stay distinct.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Warning {

    @Expose
    @SerializedName("above")
    private Integer above;

    @Expose
    @SerializedName("below")
    private Integer below;

    public Integer getAbove() {
        return above;
    }

    public Integer getBelow() {
        return below;
    }

    public void setAbove(Integer above) {
        this.above = above;
    }

    public void setBelow(Integer below) {
        this.below = below;
    }
}
