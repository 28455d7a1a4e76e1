/*
 * Holds the data of one device activation as a mutable Gson-mapped bean. Callers fill it through
 * setters, and Gson turns the fields into a JSON object whose keys come from each @SerializedName
 * rather than from the Java names. Every top-level value except the nested extras is a String, so
 * coordinates, times and the version are passed through as text with no parsing or checks here.
 * The nested AdditionalData object groups extra location and motion values under the
 * "AdditionalData" key. Both classes are Serializable, so an instance can also be passed through
 * Java serialization.
 */
package com.dranetix.nexxhome.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DeviceActivationRequest implements Serializable{

    /**
     * The JSON key is "DeviceId" while the Java field is the lowercase deviceid; Gson reads the
     * annotation, so renaming the field or its accessors leaves the wire format unchanged.
     */
    @Expose
    @SerializedName("DeviceId")
    private String deviceid;

    @Expose
    @SerializedName("Activation")
    private String activation;

    @Expose
    @SerializedName("ActivationType")
    private String activationType;

    @Expose
    @SerializedName("MobileDeviceUUID")
    private String mobileDeviceUUID;

    @Expose
    @SerializedName("AppVersion")
    private String appVersion;

    /**
     * The three sent-time fields are independent strings. Nothing here derives one from another or
     * keeps them consistent, so the caller must set each one.
     */
    @Expose
    @SerializedName("SentDateTimeOffSet")
    private String sentDateTimeOffSet;

    @Expose
    @SerializedName("SentLocalDateTime")
    private String sentLocalDateTime;

    @Expose
    @SerializedName("SentDateTime")
    private String sentDateTime;

    /**
     * Latitude and longitude are kept as text, not numbers, so the caller's own formatting goes
     * out unchanged.
     */
    @Expose
    @SerializedName("Latitude")
    private String latitude;

    @Expose
    @SerializedName("Longitude")
    private String longitude;

    @Expose
    @SerializedName("ProductCode")
    private String productCode;

    @SerializedName("AdditionalData")
    private AdditionalData additionalData;

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }


    public String getActivation() {
        return activation;
    }

    public void setActivation(String activation) {
        this.activation = activation;
    }

    public String getActivationType() {
        return activationType;
    }

    public void setActivationType(String activationType) {
        this.activationType = activationType;
    }

    public String getMobileDeviceUUID() {
        return mobileDeviceUUID;
    }

    public void setMobileDeviceUUID(String mobileDeviceUUID) {
        this.mobileDeviceUUID = mobileDeviceUUID;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getSentDateTimeOffSet() {
        return sentDateTimeOffSet;
    }

    public void setSentDateTimeOffSet(String sentDateTimeOffSet) {
        this.sentDateTimeOffSet = sentDateTimeOffSet;
    }

    public String getSentLocalDateTime() {
        return sentLocalDateTime;
    }

    public void setSentLocalDateTime(String sentLocalDateTime) {
        this.sentLocalDateTime = sentLocalDateTime;
    }

    public String getSentDateTime() {
        return sentDateTime;
    }

    public void setSentDateTime(String sentDateTime) {
        this.sentDateTime = sentDateTime;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public AdditionalData getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(AdditionalData additionalData) {
        this.additionalData = additionalData;
    }

    /**
     * Its JSON keys are camelCase, unlike the PascalCase keys of the outer object. It must itself
     * be Serializable because the outer class holds it as a field and is Serializable.
     */
    public static class AdditionalData implements Serializable {

        /**
         * As a primitive double this defaults to 0.0 when never set or when the key is absent from
         * parsed JSON. It cannot be null the way the String fields can, so 0.0 and "missing" look
         * the same.
         */
        @Expose
        @SerializedName("autoOpenDelta")
        private double autoOpenDelta;

        @Expose
        @SerializedName("deviceLatitude")
        private String deviceLatitude;

        @Expose
        @SerializedName("deviceLongitude")
        private String deviceLongitude;

        /**
         * Mapped to the key "deltaDistances", which differs from the Java name listDeltaDistances.
         */
        @Expose
        @SerializedName("deltaDistances")
        private List<Double> listDeltaDistances;

        @Expose
        @SerializedName("activityType")
        private String activityType;

        @Expose
        @SerializedName("deviceType")
        private String deviceType;

        public double getAutoOpenDelta() {
            return autoOpenDelta;
        }

        public void setAutoOpenDelta(double autoOpenDelta) {
            this.autoOpenDelta = autoOpenDelta;
        }

        public String getActivityType() {
            return activityType;
        }

        public void setActivityType(String activityType) {
            this.activityType = activityType;
        }

        public String getDeviceLatitude() {
            return deviceLatitude;
        }

        public void setDeviceLatitude(String deviceLatitude) {
            this.deviceLatitude = deviceLatitude;
        }

        public String getDeviceLongitude() {
            return deviceLongitude;
        }

        public void setDeviceLongitude(String deviceLongitude) {
            this.deviceLongitude = deviceLongitude;
        }

        public List<Double> getListDeltaDistances() {
            return listDeltaDistances;
        }

        /**
         * Stores the caller's list reference itself rather than a copy. Later changes to that list
         * therefore show up in this object and in any JSON produced afterwards.
         */
        public void setListDeltaDistances(List<Double> listDeltaDistances) {
            this.listDeltaDistances = listDeltaDistances;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }
    }
}
