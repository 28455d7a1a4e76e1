/*
 * Describes one home device in JSON. Gson maps each field to the PascalCase key in its
 * @SerializedName, and the class adds no logic beyond plain getters and setters. Status,
 * capability flags, notification settings and timestamps are stored as received: timestamps and
 * signal strength are Strings, and status, notification state and voice command are bare ints
 * whose meaning is not defined here. Primitive booleans and ints default to false and 0, so a key
 * missing from the JSON cannot be told apart from an explicit false or 0. Two of the flags have
 * two accessor pairs each that read and write the same field.
 */
package com.dranetix.nexxhome.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HomeDevice implements Serializable {

    @Expose
    @SerializedName("DeviceId")
    private String deviceId;

    @Expose
    @SerializedName("DeviceType")
    private String deviceType;

    /**
     * The field keeps the "is" prefix, but Gson uses the annotation, so the key stays "IsEnabled"
     * whatever the field is called.
     */
    @Expose
    @SerializedName("IsEnabled")
    private boolean isEnabled;

    @Expose
    @SerializedName("SignalStrength")
    private String signalStrength;

    @Expose
    @SerializedName("OwnerEmail")
    private String ownerEmail;

    /**
     * DeviceStatus and DeviceStatusName arrive as separate keys. Nothing here keeps the number and
     * the name in step, so setting one does not update the other.
     */
    @Expose
    @SerializedName("DeviceStatus")
    private int deviceStatus;

    @Expose
    @SerializedName("DeviceStatusName")
    private String deviceStatusName;

    @Expose
    @SerializedName("VendorDeviceId")
    private String vendorDeviceId;

    @Expose
    @SerializedName("AccountId")
    private String accountId;

    @Expose
    @SerializedName("DeviceNickName")
    private String deviceNickName;

    /**
     * The allowed flag and the NotificationState int below are stored independently. Changing one
     * does not change the other.
     */
    @Expose
    @SerializedName("IsNotificationAllowed")
    private boolean isNotificationAllowed;

    @Expose
    @SerializedName("IsFavorite")
    private boolean isFavorite;

    @Expose
    @SerializedName("SchedulingAllowed")
    private boolean schedulingAllowed;

    @Expose
    @SerializedName("TimerAllowed")
    private boolean timerAllowed;

    @Expose
    @SerializedName("HistoryViewAllowed")
    private boolean historyViewAllowed;

    @Expose
    @SerializedName("NotificationState")
    private int notificationState;

    /**
     * Uses the same "ProductCode" key and String type as DeviceActivationRequest, so a value read
     * here can be copied into an activation request unchanged.
     */
    @Expose
    @SerializedName("ProductCode")
    private String productCode;

    @Expose
    @SerializedName("AutoOpenAllowed")
    private boolean autoOpenAllowed;

    /**
     * The Java name drops the "Device" prefix of the JSON key "DeviceFirmwareVer".
     */
    @Expose
    @SerializedName("DeviceFirmwareVer")
    private String firmwareVer;

    @Expose
    @SerializedName("ConnectionInfo")
    private String connectionInfo;

    /**
     * All three timestamps stay strings. No parsing happens here, so callers must convert them
     * before doing any date arithmetic.
     */
    @Expose
    @SerializedName("LastOperationTimestamp")
    private String lastOperationTimestamp;

    @Expose
    @SerializedName("LastUpdateTimestamp")
    private String lastUpdateTimestamp;

    @Expose
    @SerializedName("LastActivityTimestamp")
    private String lastActivityTimestamp;

    @Expose
    @SerializedName("LeftOpenNotification")
    private boolean leftOpenNotification;

    /**
     * Mapped to the key "IsOnline" while the field is plain online; its accessors are isOnline and
     * setOnline.
     */
    @Expose
    @SerializedName("IsOnline")
    private boolean online;

    @Expose
    @SerializedName("VoiceCommand")
    private int voiceCommand;

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }

    public String getFirmwareVer() {
        return firmwareVer;
    }

    public void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public String getDeviceStatusName() {
        return deviceStatusName;
    }

    public void setDeviceStatusName(String deviceStatusName) {
        this.deviceStatusName = deviceStatusName;
    }

    public String getLastOperationTimestamp() {
        return lastOperationTimestamp;
    }

    public void setLastOperationTimestamp(String lastOperationTimestamp) {
        this.lastOperationTimestamp = lastOperationTimestamp;
    }

    public String getLastActivityTimestamp() {
        return lastActivityTimestamp;
    }

    public void setLastActivityTimestamp(String lastActivityTimestamp) {
        this.lastActivityTimestamp = lastActivityTimestamp;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * isEnabled/setEnabled and isIsEnabled/setIsEnabled below all act on the single isEnabled
     * field, so either pair can be used. Gson works on the field directly and ignores these
     * methods.
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * Same aliasing as the enabled flag: this pair and
     * isIsNotificationAllowed/setIsNotificationAllowed share the isNotificationAllowed field.
     */
    public boolean isNotificationAllowed() {
        return isNotificationAllowed;
    }

    public void setNotificationAllowed(boolean notificationAllowed) {
        isNotificationAllowed = notificationAllowed;
    }

    public boolean isAutoOpenAllowed() {
        return autoOpenAllowed;
    }

    public void setAutoOpenAllowed(boolean autoOpenAllowed) {
        this.autoOpenAllowed = autoOpenAllowed;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Alias of isEnabled(); both return the same field.
     */
    public boolean isIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public String getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(String signalStrength) {
        this.signalStrength = signalStrength;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public String getDeviceNickName() {
        return deviceNickName;
    }

    public void setDeviceNickName(String deviceNickName) {
        this.deviceNickName = deviceNickName;
    }

    /**
     * Alias of isNotificationAllowed(); both return the same field.
     */
    public boolean isIsNotificationAllowed() {
        return isNotificationAllowed;
    }

    public void setIsNotificationAllowed(boolean isNotificationAllowed) {
        this.isNotificationAllowed = isNotificationAllowed;
    }

    public boolean isSchedulingAllowed() {
        return schedulingAllowed;
    }

    public void setSchedulingAllowed(boolean schedulingAllowed) {
        this.schedulingAllowed = schedulingAllowed;
    }

    public boolean isTimerAllowed() {
        return timerAllowed;
    }

    public void setTimerAllowed(boolean timerAllowed) {
        this.timerAllowed = timerAllowed;
    }

    public boolean isHistoryViewAllowed() {
        return historyViewAllowed;
    }

    public void setHistoryViewAllowed(boolean historyViewAllowed) {
        this.historyViewAllowed = historyViewAllowed;
    }

    public int getNotificationState() {
        return notificationState;
    }

    public void setNotificationState(int notificationState) {
        this.notificationState = notificationState;
    }

    public String getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public void setLastUpdateTimestamp(String lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     * The accessor drops the field's "is" prefix, while the JSON key remains "IsFavorite".
     */
    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getVendorDeviceId() {
        return vendorDeviceId;
    }

    public void setVendorDeviceId(String vendorDeviceId) {
        this.vendorDeviceId = vendorDeviceId;
    }

    public String getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(String connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public boolean isLeftOpenNotification() {
        return leftOpenNotification;
    }

    public void setLeftOpenNotification(boolean leftOpenNotification) {
        this.leftOpenNotification = leftOpenNotification;
    }

    public int getVoiceCommand() {
        return voiceCommand;
    }

    /**
     * An int with no range check, so any value, including 0 for an absent key, is stored as given.
     */
    public void setVoiceCommand(int voiceCommand) {
        this.voiceCommand = voiceCommand;
    }
}
