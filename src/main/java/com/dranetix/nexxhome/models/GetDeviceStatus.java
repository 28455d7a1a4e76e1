/*
 * Models a device status response. It has an envelope of Status, StatusCode and Message, a
 * lowercase error/error_description pair, and a nested Result holding the device's state. Gson
 * fills every field from its key. Missing keys leave primitives at 0 or false and objects at null,
 * so callers should look at the error fields and null-check result before reading state details.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetDeviceStatus implements Serializable {

    /**
     * Null when the response has no Result key, so check it before calling its getters.
     */
    @SerializedName("Result")
    @Expose
    private Result result;
    /**
     * Status and StatusCode are separate int keys. Both default to 0 when absent, so a 0 cannot be
     * told apart from a missing value.
     */
    @SerializedName("Status")
    @Expose
    private int status;
    @SerializedName("StatusCode")
    @Expose
    private int statusCode;
    @SerializedName("Message")
    @Expose
    private String message;
    /**
     * These keys are snake_case, unlike the PascalCase keys around them, so they bind only when
     * the response uses exactly error and error_description.
     */
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("error_description")
    @Expose
    private String errorDescription;


    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    /**
     * Static nested class holding the device's state, so Gson can create it without an outer
     * GetDeviceStatus instance.
     */
    public static class Result implements Serializable {

        @SerializedName("DeviceId")
        @Expose
        private String deviceId;
        /**
         * A numeric status with its display text alongside in DeviceStatusName. Nothing here
         * checks that the two agree.
         */
        @SerializedName("DeviceStatus")
        @Expose
        private int deviceStatus;
        @SerializedName("DeviceStatusName")
        @Expose
        private String deviceStatusName;
        @SerializedName("HoldState")
        @Expose
        private String holdState;
        /**
         * The sharing permissions are primitive flags, so each one reads as not allowed (false)
         * when its key is missing.
         */
        @SerializedName("AllowSharedUserArm")
        @Expose
        private boolean allowSharedUserArm;
        @SerializedName("AllowSharedUserDisarm")
        @Expose
        private boolean allowSharedUserDisarm;
        @SerializedName("SharingOpenNotifyAllowed")
        @Expose
        private boolean sharingOpenNotifyAllowed;
        @SerializedName("SharingCloseNotifyAllowed")
        @Expose
        private boolean sharingCloseNotifyAllowed;
        @SerializedName("SharingOpenReminderAllowed")
        @Expose
        private boolean sharingOpenReminderAllowed;
        /**
         * Both timestamps are kept as the raw strings received. No date parsing happens here, so
         * format handling is left to whoever reads them.
         */
        @SerializedName("LastOperationTimestamp")
        @Expose
        private String lastOperationTimestamp;
        @SerializedName("ActivityTimeStamp")
        @Expose
        private String activityTimeStamp;
        @SerializedName("GestureActionType")
        @Expose
        private int gestureActionType;
        /**
         * Declared as Object, so Gson fills it with whatever shape the JSON holds. That is a Map
         * for an object, a List for an array, a String, a Boolean, or by default a Double for a
         * number. Callers must check the runtime type before casting.
         */
        @SerializedName("Model")
        @Expose
        private Object model;
        /**
         * Primitive count, 0 when the NoOpenZones key is absent.
         */
        @SerializedName("NoOpenZones")
        @Expose
        private int noOpenZones;
        /**
         * TemperatureSetting and COSetting are nested objects that stay null when their keys are
         * absent.
         */
        @SerializedName("TemperatureSetting")
        @Expose
        private TemperatureSetting temperatureSetting;
        @SerializedName("TemperatureColorIndicator")
        @Expose
        private String temperatureColorIndicator;
        @SerializedName("COSetting")
        @Expose
        private COSetting coSetting;
        /**
         * The accessors are getcOColorIndicator/setcOColorIndicator, following the field name
         * rather than the COColorIndicator key.
         */
        @SerializedName("COColorIndicator")
        @Expose
        private String cOColorIndicator;

        /**
         * Primitive, so a response without IsOnline reads as offline (false).
         */
        @SerializedName("IsOnline")
        @Expose
        private boolean online;

        @SerializedName("OnlyBleActivationAllow")
        @Expose
        private boolean onlyBleActivationAllow;

        /**
         * Boxed Boolean, so it is null when the key is missing, unlike the primitive flags around
         * it. Unboxing a null value in a caller throws NullPointerException.
         */
        @SerializedName("IsWirelessSensorLowBattery")
        @Expose
        private Boolean isBatteryLow;

        /**
         * Package-private rather than private, so other classes in this package can read it
         * directly. Gson still binds it through the AccessoryDetails key.
         */
        @SerializedName("AccessoryDetails")
        @Expose
        AccessoryDetails accessoryDetails;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public int getDeviceStatus() {
            return deviceStatus;
        }

        public void setDeviceStatus(int deviceStatus) {
            this.deviceStatus = deviceStatus;
        }

        public String getDeviceStatusName() {
            return deviceStatusName;
        }

        public void setDeviceStatusName(String deviceStatusName) {
            this.deviceStatusName = deviceStatusName;
        }

        public String getHoldState() {
            return holdState;
        }

        public void setHoldState(String holdState) {
            this.holdState = holdState;
        }

        public boolean isAllowSharedUserArm() {
            return allowSharedUserArm;
        }

        public void setAllowSharedUserArm(boolean allowSharedUserArm) {
            this.allowSharedUserArm = allowSharedUserArm;
        }

        public boolean isAllowSharedUserDisarm() {
            return allowSharedUserDisarm;
        }

        public void setAllowSharedUserDisarm(boolean allowSharedUserDisarm) {
            this.allowSharedUserDisarm = allowSharedUserDisarm;
        }

        public String getLastOperationTimestamp() {
            return lastOperationTimestamp;
        }

        public void setLastOperationTimestamp(String lastOperationTimestamp) {
            this.lastOperationTimestamp = lastOperationTimestamp;
        }

        public String getActivityTimeStamp() {
            return activityTimeStamp;
        }

        public void setActivityTimeStamp(String activityTimeStamp) {
            this.activityTimeStamp = activityTimeStamp;
        }

        public int getGestureActionType() {
            return gestureActionType;
        }

        public void setGestureActionType(int gestureActionType) {
            this.gestureActionType = gestureActionType;
        }

        public Object getModel() {
            return model;
        }

        public void setModel(Object model) {
            this.model = model;
        }

        public int getNoOpenZones() {
            return noOpenZones;
        }

        public void setNoOpenZones(int noOpenZones) {
            this.noOpenZones = noOpenZones;
        }

        public boolean isSharingOpenNotifyAllowed() {
            return sharingOpenNotifyAllowed;
        }

        public void setSharingOpenNotifyAllowed(boolean sharingOpenNotifyAllowed) {
            this.sharingOpenNotifyAllowed = sharingOpenNotifyAllowed;
        }

        public boolean isSharingCloseNotifyAllowed() {
            return sharingCloseNotifyAllowed;
        }

        public void setSharingCloseNotifyAllowed(boolean sharingCloseNotifyAllowed) {
            this.sharingCloseNotifyAllowed = sharingCloseNotifyAllowed;
        }

        public boolean isSharingOpenReminderAllowed() {
            return sharingOpenReminderAllowed;
        }

        public void setSharingOpenReminderAllowed(boolean sharingOpenReminderAllowed) {
            this.sharingOpenReminderAllowed = sharingOpenReminderAllowed;
        }

        public TemperatureSetting getTemperatureSetting() {
            return temperatureSetting;
        }

        public void setTemperatureSetting(TemperatureSetting temperatureSetting) {
            this.temperatureSetting = temperatureSetting;
        }

        public String getTemperatureColorIndicator() {
            return temperatureColorIndicator;
        }

        public void setTemperatureColorIndicator(String temperatureColorIndicator) {
            this.temperatureColorIndicator = temperatureColorIndicator;
        }

        public AccessoryDetails getAccessoryDetails() {
            return accessoryDetails;
        }

        public void setAccessoryDetails(AccessoryDetails accessoryDetails) {
            this.accessoryDetails = accessoryDetails;
        }

        public COSetting getCoSetting() {
            return coSetting;
        }

        public void setCoSetting(COSetting coSetting) {
            this.coSetting = coSetting;
        }

        public String getcOColorIndicator() {
            return cOColorIndicator;
        }

        public void setcOColorIndicator(String cOColorIndicator) {
            this.cOColorIndicator = cOColorIndicator;
        }

        public boolean isOnline() {
            return online;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public boolean isOnlyBleActivationAllow() {
            return onlyBleActivationAllow;
        }

        public void setOnlyBleActivationAllow(boolean onlyBleActivationAllow) {
            this.onlyBleActivationAllow = onlyBleActivationAllow;
        }

        /**
         * Returns the wrapper, which can be null. Boolean.TRUE.equals(isBatteryLow()) treats a
         * missing value as false without risking unboxing.
         */
        public Boolean isBatteryLow() {
            return isBatteryLow;
        }

        /**
         * Takes a primitive, so this setter can only store true or false and cannot reset the
         * field to null.
         */
        public void setBatteryLow(boolean batteryLow) {
            isBatteryLow = batteryLow;
        }

    }

}
