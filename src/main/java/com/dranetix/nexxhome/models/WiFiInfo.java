/*
 * Carries Wi-Fi and device naming details for one device, each stored as a plain string under a
 * PascalCase JSON key such as WifiName or DeviceNickName. It implements Serializable and has only
 * String fields, so an instance can go through Java serialization as a whole.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WiFiInfo implements Serializable{

    @Expose
    @SerializedName("WifiName")
    private String wifiName;

    /**
     * Text is stored exactly as received; nothing here formats or checks it.
     */
    @Expose
    @SerializedName("HelpText")
    private String helpText;

    @Expose
    @SerializedName("DeviceId")
    private String deviceId;

    @Expose
    @SerializedName("DeviceName")
    private String deviceName;

    /**
     * Kept apart from DeviceName, so the two can differ; a missing key leaves it null.
     */
    @Expose
    @SerializedName("DeviceNickName")
    private String deviceNickName;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceNickName() {
        return deviceNickName;
    }

    public String getHelpText() {
        return helpText;
    }

    public String getWifiName() {
        return wifiName;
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

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }
}
