/*
 * Holds one device's descriptive and firmware details as a Gson-mapped bean. Each field is tied to
 * a fixed JSON key by @SerializedName, so renaming a Java field does not change the JSON. Gson
 * reads and writes the fields directly, not through the getters and setters. The firmware download
 * URL getter is the only accessor with logic: it falls back to a built-in address when no URL was
 * received. The nested accessory is a DeviceSensorAccessory, which is also Serializable.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    @SerializedName("DeviceName")
    @Expose
    private String deviceName;
    @SerializedName("DeviceNickName")
    @Expose
    private String deviceNickName;

    @SerializedName("DeviceId")
    @Expose(serialize = false)
    private String deviceId;
    @SerializedName("Model")
    @Expose
    private String model;
    @SerializedName("HelpText")
    @Expose
    private String helpText;
    @SerializedName("MacAddress")
    @Expose
    private String macAddress;
    @SerializedName("DeviceIpAddress")
    @Expose
    private String deviceIpAddress;
    @SerializedName("AppVer")
    @Expose
    private String appVer;
    @SerializedName("UpdatedFirmwareVer")
    @Expose
    private String updatedFirmwareVer;
    @SerializedName("FirmwareDownloadUrl")
    @Expose
    private String firmwareDownloadUrl;

    /**
     * Returns the received URL, or a fixed built-in URL when the field is null, so this getter
     * never returns null. An empty string from the JSON is not null, so it is returned unchanged
     * and does not trigger the fallback.
     */
    public String getFirmwareDownloadUrl() {
        if (firmwareDownloadUrl != null)
            return firmwareDownloadUrl;
        else
            return "http://downloads.example/firmware/nxg200/nxg200v1-0-32.bin";
    }

    public void setFirmwareDownloadUrl(String firmwareDownloadUrl) {
        this.firmwareDownloadUrl = firmwareDownloadUrl;
    }

    @SerializedName("CurrentFirmwareVer")
    @Expose
    private String currentFirmwareVer;
    /**
     * Primitive flag, so it is false when FirmwareUpdateAvailable is missing from the JSON; a
     * missing key and an explicit false look the same.
     */
    @SerializedName("FirmwareUpdateAvailable")
    @Expose
    private boolean firmwareUpdateAvailable;
    /**
     * The JSON key is IsAutoUpdate. The accessors are isAutoUpdate/setAutoUpdate, but Gson binds
     * through the field, so they do not affect the key.
     */
    @SerializedName("IsAutoUpdate")
    @Expose
    private boolean isAutoUpdate;

    @SerializedName("DeviceSensorAccessory")
    @Expose
    private DeviceSensorAccessory DeviceSensorAccessory;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceNickName() {
        return deviceNickName;
    }

    public void setDeviceNickName(String deviceNickName) {
        this.deviceNickName = deviceNickName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceIpAddress() {
        return deviceIpAddress;
    }

    public void setDeviceIpAddress(String deviceIpAddress) {
        this.deviceIpAddress = deviceIpAddress;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getUpdatedFirmwareVer() {
        return updatedFirmwareVer;
    }

    public void setUpdatedFirmwareVer(String updatedFirmwareVer) {
        this.updatedFirmwareVer = updatedFirmwareVer;
    }

    public String getCurrentFirmwareVer() {
        return currentFirmwareVer;
    }

    public void setCurrentFirmwareVer(String currentFirmwareVer) {
        this.currentFirmwareVer = currentFirmwareVer;
    }

    public boolean isFirmwareUpdateAvailable() {
        return firmwareUpdateAvailable;
    }

    public void setFirmwareUpdateAvailable(boolean firmwareUpdateAvailable) {
        this.firmwareUpdateAvailable = firmwareUpdateAvailable;
    }

    public boolean isAutoUpdate() {
        return isAutoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        isAutoUpdate = autoUpdate;
    }

    /**
     * Returns the nested object exactly as Gson set it, which is null when the JSON had no
     * DeviceSensorAccessory key.
     */
    public com.dranetix.nexxhome.models.DeviceSensorAccessory getDeviceSensorAccessory() {
        return DeviceSensorAccessory;
    }

    public void setDeviceSensorAccessory(com.dranetix.nexxhome.models.DeviceSensorAccessory deviceSensorAccessory) {
        DeviceSensorAccessory = deviceSensorAccessory;
    }

}
