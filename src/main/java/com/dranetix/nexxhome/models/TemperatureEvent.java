/*
 * Carries two flags that Gson maps to and from the JSON keys AttentionLevel and WarningLevel; if a
 * key is missing from the input, its flag stays false.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TemperatureEvent {

    @Expose
    @SerializedName("AttentionLevel")
    private boolean attentionLevel;

    @Expose
    @SerializedName("WarningLevel")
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
