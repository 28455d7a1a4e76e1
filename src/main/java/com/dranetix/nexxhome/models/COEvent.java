/*
 * Maps two boolean flags from the JSON keys "AttentionLevel" and "WarningLevel".
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class COEvent {
    /**
     * These are primitive booleans. When a key is missing, Gson leaves the field false, and both
     * values are always written on output, so a false value and a missing key look the same.
     */
    @SerializedName("AttentionLevel")
    @Expose
    private boolean attentionLevel;

    @SerializedName("WarningLevel")
    @Expose
    private boolean warningLevel;

    public boolean getAttentionLevel() {
        return attentionLevel;
    }

    public boolean getWarningLevel() {
        return warningLevel;
    }

    public void setAttentionLevel(boolean attentionLevel) {
        this.attentionLevel = attentionLevel;
    }

    public void setWarningLevel(boolean warningLevel) {
        this.warningLevel = warningLevel;
    }
}
