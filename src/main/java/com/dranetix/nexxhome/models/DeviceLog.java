/*
 * Models an app log as JSON: a DeviceLog wraps one AppLog under the AppLog key. The AppLog carries
 * account, app, device and OS details plus a list of LogTable entries from the database package.
 * Gson maps each field to its @SerializedName key, so the Java names (deviceModel, oS, vendoreId)
 * can differ from the keys without changing the JSON. Both classes are Serializable, so Java
 * serialization of the whole object fails with NotSerializableException unless every LogTable in
 * the list is Serializable too.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dranetix.nexxhome.database.LogTable;

import java.io.Serializable;
import java.util.List;

public class DeviceLog implements Serializable {

    @SerializedName("AppLog")
    @Expose
    private AppLog appLog;

    public AppLog getAppLog() {
        return appLog;
    }

    public void setAppLog(AppLog appLog) {
        this.appLog = appLog;
    }


    /**
     * Static nested class, so Gson and callers can create it without an enclosing DeviceLog
     * instance.
     */
    public static class AppLog implements Serializable {

        @SerializedName("AccountId")
        @Expose
        private String accountID;
        @SerializedName("AppVersion")
        @Expose
        private String appVersion;
        @SerializedName("Description")
        @Expose
        private String description;
        @SerializedName("DeviceId")
        @Expose
        private String deviceId;
        /**
         * Written and read under the Model key, although the field is named deviceModel.
         */
        @SerializedName("Model")
        @Expose
        private String deviceModel;
        /**
         * Starts null, and Gson sets a list only when the Log key is present, so getLog can return
         * null.
         */
        @SerializedName("Log")
        @Expose
        private List<LogTable> log = null;
        @SerializedName("OS")
        @Expose
        private String oS;
        @SerializedName("OSVersion")
        @Expose
        private String oSVersion;
        /**
         * The key is VendorId; the field and accessors keep the spelling vendoreId.
         */
        @SerializedName("VendorId")
        @Expose
        private String vendoreId;

        public String getAccountID() {
            return accountID;
        }

        public void setAccountID(String accountID) {
            this.accountID = accountID;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public List<LogTable> getLog() {
            return log;
        }

        public void setLog(List<LogTable> log) {
            this.log = log;
        }

        public String getOS() {
            return oS;
        }

        public void setOS(String oS) {
            this.oS = oS;
        }

        public String getOSVersion() {
            return oSVersion;
        }

        public void setOSVersion(String oSVersion) {
            this.oSVersion = oSVersion;
        }

        public String getVendoreId() {
            return vendoreId;
        }

        public void setVendoreId(String vendoreId) {
            this.vendoreId = vendoreId;
        }

    }
}
