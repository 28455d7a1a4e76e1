/*
 * Mutable Gson model for a pair of bounds, read from replies and settable before it is sent back.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Optional CO or temperature band between two bounds. The Integer wrappers stay null when a key
 * is absent, so callers check before unboxing.
 */
public class Attention {

    @SerializedName("from")
    @Expose
    private Integer from;
    @SerializedName("to")
    @Expose
    private Integer to;

    public Integer getFrom() {
        return from;
    }

    public Integer getTo() {
        return to;
    }

    /**
     * Passing null clears a bound, and Gson by default leaves null fields out of the JSON it
     * writes.
     */
    public void setFrom(Integer from) {
        this.from = from;
    }

    public void setTo(Integer to) {
        this.to = to;
    }
}
