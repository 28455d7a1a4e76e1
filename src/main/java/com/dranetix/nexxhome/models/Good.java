/*
 * Gson data holder for four optional integer values read from the JSON keys "above", "below",
 * "from" and "to", each with a plain getter and setter.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Good {

    /**
     * Boxed Integer fields stay null when the JSON omits a key, so a caller must null-check before
     * unboxing to int.
     */
    @SerializedName("above")
    @Expose
    private Integer above;
    @SerializedName("below")
    @Expose
    private Integer below;
    @SerializedName("from")
    @Expose
    private Integer from;
    @SerializedName("to")
    @Expose
    private Integer to;

    public Integer getAbove() {
        return above;
    }

    public Integer getBelow() {
        return below;
    }

    public Integer getFrom() {
        return from;
    }

    public Integer getTo() {
        return to;
    }

    public void setAbove(Integer above) {
        this.above = above;
    }

    public void setBelow(Integer below) {
        this.below = below;
    }

    public void setFrom(Integer from) {
        this.from = from;
    }

    public void setTo(Integer to) {
        this.to = to;
    }
}
