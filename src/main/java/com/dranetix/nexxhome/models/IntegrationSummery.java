/*
 * Serializable Gson holder for one device's integration settings: an enabled flag per assistant or
 * smart-home service, a PIN string for three of them, the device id and names, and help text. Each
 * field maps to a capitalized JSON key. Boolean fields are read through isX getters and the rest
 * through getX.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IntegrationSummery implements Serializable {

    /**
     * Primitive booleans stay false when the key is missing or its JSON value is null, so an
     * absent setting reads as disabled rather than unknown.
     */
    @SerializedName("AmazonAlexaEnabled")
    @Expose
    private boolean amazonAlexaEnabled;
    /**
     * The Java name differs from the JSON key "AlexaSmartSkillEnabled", so the annotation alone
     * carries the mapping and must be kept when renaming.
     */
    @SerializedName("AlexaSmartSkillEnabled")
    @Expose
    private boolean alexaSkillsEnabled;
    /**
     * PIN strings are stored exactly as received and are null when the key is absent; nothing here
     * checks their format or length.
     */
    @SerializedName("AmazonAlexaPin")
    @Expose
    private String amazonAlexaPin;
    @SerializedName("DeviceId")
    @Expose
    private String deviceId;
    @SerializedName("DeviceName")
    @Expose
    private String deviceName;
    @SerializedName("DeviceNickName")
    @Expose
    private String deviceNickName;
    @SerializedName("GoogleAssistantEnabled")
    @Expose
    private boolean googleAssistantEnabled;
    @SerializedName("GoogleAssistantPin")
    @Expose
    private String googleAssistantPin;
    /**
     * The JSON key is plural "GoogleSkillsEnabled" while the field and its accessors are singular;
     * keep the annotation when renaming.
     */
    @SerializedName("GoogleSkillsEnabled")
    @Expose
    private boolean googleSkillEnabled;
    @SerializedName("HelpText")
    @Expose
    private String helpText;
    @SerializedName("SmartThingsEnabled")
    @Expose
    private boolean smartThingsEnabled;
    @SerializedName("SmartThingsPin")
    @Expose
    private String smartThingsPin;

    public String getAmazonAlexaPin() {
        return amazonAlexaPin;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceNickName() {
        return deviceNickName;
    }

    public String getGoogleAssistantPin() {
        return googleAssistantPin;
    }

    public String getHelpText() {
        return helpText;
    }

    public String getSmartThingsPin() {
        return smartThingsPin;
    }

    public boolean isAlexaSkillsEnabled() {
        return alexaSkillsEnabled;
    }

    public boolean isAmazonAlexaEnabled() {
        return amazonAlexaEnabled;
    }

    public boolean isGoogleAssistantEnabled() {
        return googleAssistantEnabled;
    }

    public boolean isGoogleSkillEnabled() {
        return googleSkillEnabled;
    }

    public boolean isSmartThingsEnabled() {
        return smartThingsEnabled;
    }

    /**
     * Setters only assign their own field; nothing here ties an enabled flag to its PIN, so a
     * service can be marked enabled while its PIN is null.
     */
    public void setAlexaSkillsEnabled(boolean alexaSkillsEnabled) {
        this.alexaSkillsEnabled = alexaSkillsEnabled;
    }

    public void setAmazonAlexaEnabled(boolean amazonAlexaEnabled) {
        this.amazonAlexaEnabled = amazonAlexaEnabled;
    }

    public void setAmazonAlexaPin(String amazonAlexaPin) {
        this.amazonAlexaPin = amazonAlexaPin;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceNickName(String deviceNickName) {
        this.deviceNickName = deviceNickName;
    }

    public void setGoogleAssistantEnabled(boolean googleAssistantEnabled) {
        this.googleAssistantEnabled = googleAssistantEnabled;
    }

    public void setGoogleAssistantPin(String googleAssistantPin) {
        this.googleAssistantPin = googleAssistantPin;
    }

    public void setGoogleSkillEnabled(boolean googleSkillEnabled) {
        this.googleSkillEnabled = googleSkillEnabled;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public void setSmartThingsEnabled(boolean smartThingsEnabled) {
        this.smartThingsEnabled = smartThingsEnabled;
    }

    public void setSmartThingsPin(String smartThingsPin) {
        this.smartThingsPin = smartThingsPin;
    }
}
