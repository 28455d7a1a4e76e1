/*
 * Groups three level objects under the keys "Good", "Attention" and "Warning". Each is created
 * when the instance is built, so the getters of a new instance never return null.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class COSetting {

    /**
     * If Gson parses JSON that lacks this key, the default object built here stays in place. An
     * explicit JSON null replaces it with null, and so does passing null to the setter.
     */
    @SerializedName("Good")
    @Expose
    private Good good = new Good();

    @SerializedName("Attention")
    @Expose
    private Attention attention = new Attention();

    @SerializedName("Warning")
    @Expose
    private Warning warning = new Warning();

    public Attention getAttention() {
        return attention;
    }

    public Good getGood() {
        return good;
    }

    public Warning getWarning() {
        return warning;
    }

    public void setAttention(Attention attention) {
        this.attention = attention;
    }

    public void setGood(Good good) {
        this.good = good;
    }

    public void setWarning(Warning warning) {
        this.warning = warning;
    }

}
