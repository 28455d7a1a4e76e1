/*
 * Gson data holder for one help record tied to a screen, with its help texts and product and model
 * labels, each field mapped to a capitalized JSON key.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Helps {

    /**
     * Boxed Boolean that is null when "Active" is absent, so unboxing it into a boolean throws
     * NullPointerException.
     */
    @SerializedName("Active")
    @Expose
    private Boolean active;
    @SerializedName("HelpText")
    @Expose
    private String helpText;
    /**
     * Declared as Object, as is screenHelpText, so Gson stores whatever JSON shape arrives (a
     * String, Double, Boolean, map or list) and callers must check the type before casting.
     */
    @SerializedName("Model")
    @Expose
    private Object model;
    @SerializedName("ModelName")
    @Expose
    private String modelName;
    @SerializedName("ProductCode")
    @Expose
    private String productCode;
    @SerializedName("ScreenHelpText")
    @Expose
    private Object screenHelpText;
    /**
     * Primitive int, so a missing or null "ScreenId" leaves 0, which cannot be told apart from an
     * explicit 0.
     */
    @SerializedName("ScreenId")
    @Expose
    private int screenId;
    @SerializedName("ScreenName")
    @Expose
    private String screenName;

    public Boolean getActive() {
        return active;
    }

    public String getHelpText() {
        return helpText;
    }

    public Object getModel() {
        return model;
    }

    public String getModelName() {
        return modelName;
    }

    public String getProductCode() {
        return productCode;
    }

    public Object getScreenHelpText() {
        return screenHelpText;
    }

    public int getScreenId() {
        return screenId;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setScreenHelpText(Object screenHelpText) {
        this.screenHelpText = screenHelpText;
    }

    public void setScreenId(int screenId) {
        this.screenId = screenId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }
}
