/*
 * Groups the Good, Attention and Warning settings with a preferred unit into one Gson-mapped
 * object. The constructor fills every field, so a fresh instance holds no null until a setter or
 * incoming JSON replaces a value.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TemperatureSetting {

    @Expose
    @SerializedName("Good")
    private Good good;

    @Expose
    @SerializedName("Attention")
    private List<Attention> attention;

    @Expose
    @SerializedName("Warning")
    private Warning warning;

    @Expose
    @SerializedName("PreferredUnit")
    private String preferredUnit;

    /**
     * Gson uses this no-argument constructor when one exists. A JSON body without PreferredUnit
     * therefore keeps the "F" default, and the attention list starts empty rather than null.
     */
    public TemperatureSetting() {
        good = new Good();
        attention = new ArrayList<>();
        warning = new Warning();
        preferredUnit = "F";
    }

    public List<Attention> getAttention() {
        return attention;
    }

    public Good getGood() {
        return good;
    }

    public String getPreferredUnit() {
        return preferredUnit;
    }

    public Warning getWarning() {
        return warning;
    }

    public void setAttention(List<Attention> attention) {
        this.attention = attention;
    }

    public void setGood(Good good) {
        this.good = good;
    }

    public void setPreferredUnit(String preferredUnit) {
        this.preferredUnit = preferredUnit;
    }

    public void setWarning(Warning warning) {
        this.warning = warning;
    }
}
