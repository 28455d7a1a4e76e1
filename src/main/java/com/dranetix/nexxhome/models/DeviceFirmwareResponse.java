/*
 * Wraps a firmware lookup reply. It holds a numeric Status and StatusCode, a Message, an error
 * pair under lowercase keys, and the firmware details under "Result". Any key missing from the
 * reply leaves its field null, or 0 for the two ints.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceFirmwareResponse implements Serializable {
    /**
     * This is a primitive int, so a missing key leaves 0, which cannot be told apart from a real
     * value of 0. StatusCode behaves the same way.
     */
    @SerializedName("Status")
    @Expose
    private int status;
    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("StatusCode")
    @Expose
    private int statusCode;

    /**
     * These keys use lowercase and snake case ("error", "error_description"), unlike the
     * PascalCase keys around them, so both naming styles must be matched when the JSON changes.
     */
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("error_description")
    @Expose
    private String errorDescription;

    /**
     * The "Result" key holds the firmware object. If that key is absent or null, getDeviceFirmware
     * returns null.
     */
    @SerializedName("Result")
    @Expose
    private DeviceFirmware deviceFirmware;

    public DeviceFirmware getDeviceFirmware() {
        return deviceFirmware;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setDeviceFirmware(DeviceFirmware deviceFirmware) {
        this.deviceFirmware = deviceFirmware;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * This is an inner, non-static class, so building a DeviceFirmware in code needs an enclosing
     * response instance, as in response.new DeviceFirmware().
     */
    public class DeviceFirmware implements Serializable  {

        @SerializedName("DeviceId")
        @Expose
        private String deviceId;
        /**
         * The field name starts with a capital letter, so the setter assigns it without "this."
         * and the getter is isFirmwareUpdateAvailable. A missing key leaves it false.
         */
        @SerializedName("FirmwareUpdateAvailable")
        @Expose
        private boolean FirmwareUpdateAvailable;
        /**
         * Dates and versions are plain strings, and nothing here parses or compares them.
         */
        @SerializedName("FirmwareUpdateDate")
        @Expose
        private String firmwareUpdateDate;
        @SerializedName("FirmwareUpdateVer")
        @Expose
        private String firmwareUpdateVer;

        @SerializedName("FirmwareVer")
        @Expose
        private String firmwareVer;

        public String getDeviceId() {
            return deviceId;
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

        public boolean isFirmwareUpdateAvailable() {
            return FirmwareUpdateAvailable;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setFirmwareUpdateAvailable(boolean firmwareUpdateAvailable) {
            FirmwareUpdateAvailable = firmwareUpdateAvailable;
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
    }

}
