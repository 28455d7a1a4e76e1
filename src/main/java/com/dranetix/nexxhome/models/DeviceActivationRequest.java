/*
 * Builds the request body for one device activation. It carries location, time stamps, and app and
 * device identifiers as strings, plus an optional AdditionalData block with distance, network and
 * alarm details. Instances start empty, are filled through setters and are written by Gson under
 * PascalCase or camelCase keys. The nested parts carry fewer @Expose marks than the top level, so
 * which of them reach the JSON depends on whether the Gson instance requires @Expose. Nothing here
 * validates values or fills in defaults.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DeviceActivationRequest implements Serializable {

    @Expose
    @SerializedName("ActivationType")
    private String activationType;
    @Expose
    @SerializedName("Activation")
    private String activation;
    /**
     * Coordinates are kept as strings, so their format and precision are whatever the caller sets;
     * nothing here parses or rounds them.
     */
    @Expose
    @SerializedName("Latitude")
    private String latitude;
    @Expose
    @SerializedName("Longitude")
    private String longitude;
    @Expose
    @SerializedName("AppVersion")
    private String appVersion;
    @Expose
    @SerializedName("BypassZones")
    private String bypassZones;
    /**
     * The three time fields are independent strings, and nothing here keeps them consistent with
     * one another.
     */
    @Expose
    @SerializedName("SentDateTime")
    private String sentDateTime;
    @Expose
    @SerializedName("SentDateTimeOffSet")
    private String sentDateTimeOffSet;
    @Expose
    @SerializedName("SentLocalDateTime")
    private String sentLocalDateTime;
    /**
     * The field is spelled deviceid while its key is "DeviceId", and the accessors follow the
     * field spelling (getDeviceid, setDeviceid).
     */
    @Expose
    @SerializedName("DeviceId")
    private String deviceid;
    @Expose
    @SerializedName("MobileDeviceUUID")
    private String mobileDeviceUUID;
    @Expose
    @SerializedName("ProductCode")
    private String productCode;
    @Expose
    @SerializedName("DeviceNickName")
    private String deviceNickName;

    @SerializedName("AdditionalData")
    private AdditionalData additionalData;

    /**
     * An explicit no-argument constructor, so every field starts null.
     */
    public DeviceActivationRequest() {

    }

    public String getActivation() {
        return activation;
    }

    public String getActivationType() {
        return activationType;
    }

    public AdditionalData getAdditionalData() {
        return additionalData;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBypassZones() {
        return bypassZones;
    }

    public String getDeviceNickName() {
        return deviceNickName;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMobileDeviceUUID() {
        return mobileDeviceUUID;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getSentDateTime() {
        return sentDateTime;
    }

    public String getSentDateTimeOffSet() {
        return sentDateTimeOffSet;
    }

    public String getSentLocalDateTime() {
        return sentLocalDateTime;
    }

    public void setActivation(String activation) {
        this.activation = activation;
    }

    public void setActivationType(String activationType) {
        this.activationType = activationType;
    }

    public void setAdditionalData(AdditionalData additionalData) {
        this.additionalData = additionalData;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBypassZones(String bypassZones) {
        this.bypassZones = bypassZones;
    }

    public void setDeviceNickName(String deviceNickName) {
        this.deviceNickName = deviceNickName;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMobileDeviceUUID(String mobileDeviceUUID) {
        this.mobileDeviceUUID = mobileDeviceUUID;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setSentDateTime(String sentDateTime) {
        this.sentDateTime = sentDateTime;
    }

    public void setSentDateTimeOffSet(String sentDateTimeOffSet) {
        this.sentDateTimeOffSet = sentDateTimeOffSet;
    }

    public void setSentLocalDateTime(String sentLocalDateTime) {
        this.sentLocalDateTime = sentLocalDateTime;
    }

    public static class DateTime {
        @SerializedName("EnterDatetime")
        private String enterDatetime;
        @SerializedName("ExitDatetime")
        private String exitDatetime;

        public String getEnterDatetime() {
            return enterDatetime;
        }

        public String getExitDatetime() {
            return exitDatetime;
        }

        public void setEnterDatetime(String enterDatetime) {
            this.enterDatetime = enterDatetime;
        }

        public void setExitDatetime(String exitDatetime) {
            this.exitDatetime = exitDatetime;
        }
    }

    public static class AdditionalData {
        /**
         * The setter stores the caller's list reference without copying it, so later changes to
         * that list show up when the request is serialized.
         */
        @Expose
        @SerializedName("deltaDistances")
        private List<Double> listDeltaDistances;
        /**
         * This is a primitive double. If it is never set it stays 0.0 and Gson still writes it, so
         * an unset value and a real zero look the same in the JSON.
         */
        @Expose
        @SerializedName("autoOpenDelta")
        private double autoOpenDelta;
        @Expose
        @SerializedName("deviceType")
        private String deviceType;
        @Expose
        @SerializedName("deviceLatitude")
        private String deviceLatitude;
        @Expose
        @SerializedName("deviceLongitude")
        private String deviceLongitude;
        @Expose
        @SerializedName("activityType")
        private String activityType;
        @SerializedName("alarmCode")
        @Expose
        private String alarmCode;
        @SerializedName("DateTime")
        private DateTime dateTime;

        /**
         * Each element is written through NetworkHistory's own mapping. An empty list is written
         * as [], while a null list is left out unless Gson is set to serialize nulls.
         */
        @SerializedName("networks")
        @Expose
        private List<NetworkHistory> networkHistories;

        @SerializedName("ssid")
        @Expose
        private String ssid;
        /**
         * "ssid" and "network" are single strings that sit beside the "networks" list, and nothing
         * here ties them to its entries.
         */
        @SerializedName("network")
        @Expose
        private String network;

        public String getActivityType() {
            return activityType;
        }

        public String getAlarmCode() {
            return alarmCode;
        }

        public double getAutoOpenDelta() {
            return autoOpenDelta;
        }

        public DateTime getDateTime() {
            return dateTime;
        }

        public String getDeviceLatitude() {
            return deviceLatitude;
        }

        public String getDeviceLongitude() {
            return deviceLongitude;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public List<Double> getListDeltaDistances() {
            return listDeltaDistances;
        }

        public String getNetwork() {
            return network;
        }

        public List<NetworkHistory> getNetworkHistories() {
            return networkHistories;
        }

        public String getSsid() {
            return ssid;
        }

        public void setActivityType(String activityType) {
            this.activityType = activityType;
        }

        public void setAlarmCode(String alarmCode) {
            this.alarmCode = alarmCode;
        }

        public void setAutoOpenDelta(double autoOpenDelta) {
            this.autoOpenDelta = autoOpenDelta;
        }

        public void setDateTime(DateTime dateTime) {
            this.dateTime = dateTime;
        }

        public void setDeviceLatitude(String deviceLatitude) {
            this.deviceLatitude = deviceLatitude;
        }

        public void setDeviceLongitude(String deviceLongitude) {
            this.deviceLongitude = deviceLongitude;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setListDeltaDistances(List<Double> listDeltaDistances) {
            this.listDeltaDistances = listDeltaDistances;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public void setNetworkHistories(List<NetworkHistory> networkHistories) {
            this.networkHistories = networkHistories;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }
    }

}
