/*
 * Holds one device's settings as Gson maps them from JSON keys such as DeviceId and
 * AutoOpenAllowed, with plain getters and setters and no logic beyond storage. Versions, dates and
 * names stay as unparsed strings, and every boolean switch reads false when the JSON leaves its
 * key out. Four flags each have two getter names and two setter names that reach the same field,
 * so callers using either spelling see the same value. The class implements Serializable, so all
 * of these fields travel with Java serialization.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SettingSummery implements Serializable {

    @SerializedName("DeviceId")
    @Expose
    private String deviceId;
    @SerializedName("AutoOpenAllowed")
    @Expose
    private boolean autoOpenAllowed;
    /**
     * The field keeps the "is" prefix, so it is read by both isAutoUpdate and isIsAutoUpdate and
     * written by both setAutoUpdate and setIsAutoUpdate.
     */
    @SerializedName("IsAutoUpdate")
    @Expose
    private boolean isAutoUpdate;
    @SerializedName("DeviceInfoAllowed")
    @Expose
    private boolean deviceInfoAllowed;

    @SerializedName("EnableBeepSound")
    @Expose
    private boolean enableBeepSound;
    @SerializedName("IntegrationAllowed")
    @Expose
    private boolean integrationAllowed;
    @SerializedName("IsNotificationAllowed")
    @Expose
    private boolean isNotificationAllowed;
    @SerializedName("WifiAllowed")
    @Expose
    private boolean wifiAllowed;
    /**
     * Firmware version, update version and update date are kept exactly as the server's text;
     * nothing here compares or parses them.
     */
    @SerializedName("FirmwareVer")
    @Expose
    private String firmwareVer;
    @SerializedName("FirmwareUpdateVer")
    @Expose
    private String firmwareUpdateVer;
    @SerializedName("FirmwareUpdateDate")
    @Expose
    private String firmwareUpdateDate;
    @SerializedName("DeviceNickName")
    @Expose
    private String deviceNickName;
    @SerializedName("IsPrimaryDevice")
    @Expose
    private boolean isPrimaryDevice;
    @SerializedName("IsEnabled")
    @Expose
    private boolean isEnabled;
    @SerializedName("AlarmType")
    @Expose
    private String alarmType;

    @SerializedName("DeviceSharingAllowed")
    @Expose
    private boolean deviceSharingAllowed;

    @SerializedName("DeviceName")
    @Expose
    private String deviceName;

    /**
     * Starts at -1 rather than 0. Because the class has a default constructor, Gson runs this
     * initializer, so a response with no VoiceCommand key leaves -1, which stays distinct from an
     * explicit 0.
     */
    @SerializedName("VoiceCommand")
    @Expose
    private int voiceCommand = -1;

    @SerializedName("HelpText")
    @Expose
    private String helpText;

    public String getAlarmType() {
        return alarmType;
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

    public String getFirmwareUpdateDate() {
        return firmwareUpdateDate;
    }

    public String getFirmwareUpdateVer() {
        return firmwareUpdateVer;
    }

    public String getFirmwareVer() {
        return firmwareVer;
    }

    public String getHelpText() {
        return helpText;
    }

    /**
     * Returns -1 until the JSON or setVoiceCommand supplies another value.
     */
    public int getVoiceCommand() {
        return voiceCommand;
    }

    public boolean isAutoOpenAllowed() {
        return autoOpenAllowed;
    }

    /**
     * Reads the same field as isIsAutoUpdate; both names must keep pointing at the one field.
     */
    public boolean isAutoUpdate() {
        return isAutoUpdate;
    }

    public boolean isDeviceInfoAllowed() {
        return deviceInfoAllowed;
    }

    public boolean isDeviceSharingAllowed() {
        return deviceSharingAllowed;
    }

    public boolean isEnableBeepSound() {
        return enableBeepSound;
    }

    /**
     * isEnabled and isIsEnabled both read isEnabled, and setEnabled and setIsEnabled both write
     * it.
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isIntegrationAllowed() {
        return integrationAllowed;
    }

    public boolean isIsAutoUpdate() {
        return isAutoUpdate;
    }

    public boolean isIsEnabled() {
        return isEnabled;
    }

    /**
     * Reads the same field as isNotificationAllowed.
     */
    public boolean isIsNotificationAllowed() {
        return isNotificationAllowed;
    }

    /**
     * Reads the same field as isPrimaryDevice.
     */
    public boolean isIsPrimaryDevice() {
        return isPrimaryDevice;
    }

    public boolean isNotificationAllowed() {
        return isNotificationAllowed;
    }

    public boolean isPrimaryDevice() {
        return isPrimaryDevice;
    }

    public boolean isWifiAllowed() {
        return wifiAllowed;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public void setAutoOpenAllowed(boolean autoOpenAllowed) {
        this.autoOpenAllowed = autoOpenAllowed;
    }

    /**
     * Writes the same field as setIsAutoUpdate, so whichever of the two is called last wins.
     */
    public void setAutoUpdate(boolean autoUpdate) {
        isAutoUpdate = autoUpdate;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceInfoAllowed(boolean deviceInfoAllowed) {
        this.deviceInfoAllowed = deviceInfoAllowed;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceNickName(String deviceNickName) {
        this.deviceNickName = deviceNickName;
    }

    public void setDeviceSharingAllowed(boolean deviceSharingAllowed) {
        this.deviceSharingAllowed = deviceSharingAllowed;
    }

    public void setEnableBeepSound(boolean enableBeepSound) {
        this.enableBeepSound = enableBeepSound;
    }

    /**
     * Writes the same field as setIsEnabled.
     */
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void setFirmwareUpdateDate(String firmwareUpdateDate) {
        this.firmwareUpdateDate = firmwareUpdateDate;
    }

    public void setFirmwareUpdateVer(String firmwareUpdateVer) {
        this.firmwareUpdateVer = firmwareUpdateVer;
    }

    public void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public void setIntegrationAllowed(boolean integrationAllowed) {
        this.integrationAllowed = integrationAllowed;
    }

    public void setIsAutoUpdate(boolean isAutoUpdate) {
        this.isAutoUpdate = isAutoUpdate;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setIsNotificationAllowed(boolean isNotificationAllowed) {
        this.isNotificationAllowed = isNotificationAllowed;
    }

    public void setIsPrimaryDevice(boolean isPrimaryDevice) {
        this.isPrimaryDevice = isPrimaryDevice;
    }

    /**
     * Writes the same field as setIsNotificationAllowed.
     */
    public void setNotificationAllowed(boolean notificationAllowed) {
        isNotificationAllowed = notificationAllowed;
    }

    /**
     * Writes the same field as setIsPrimaryDevice.
     */
    public void setPrimaryDevice(boolean primaryDevice) {
        isPrimaryDevice = primaryDevice;
    }

    public void setVoiceCommand(int voiceCommand) {
        this.voiceCommand = voiceCommand;
    }

    public void setWifiAllowed(boolean wifiAllowed) {
        this.wifiAllowed = wifiAllowed;
    }
}
