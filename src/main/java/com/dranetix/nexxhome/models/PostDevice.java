/*
 * Device registration payload mapped to JSON, and also Serializable so it can pass through Java
 * serialization; PostDevices groups a list of them. Most fields are plain strings under
 * capitalized keys. deviceInfo, latitude and longitude start with values, so a freshly built
 * object already carries them. The enabled flag has two getter names and two setter names, and all
 * of them read or write the single isEnabled field.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PostDevice implements Serializable {

    @SerializedName("AccountId")
    @Expose
    private String accountId;
    @SerializedName("AlarmModel")
    @Expose
    private String alarmModel;
    @SerializedName("ConnectionInfo")
    @Expose
    private String connectionInfo;
    @SerializedName("DeviceId")
    @Expose
    private String deviceId;
    /**
     * Created up front, so getDeviceInfo returns a non-null object until setDeviceInfo replaces
     * it. Java serialization of a PostDevice also needs DeviceInfo to be Serializable, or
     * writeObject throws NotSerializableException.
     */
    @SerializedName("DeviceInfo")
    @Expose
    private  DeviceInfo deviceInfo=new DeviceInfo();
    @SerializedName("DeviceStatus")
    @Expose
    private int deviceStatus;
    @SerializedName("DeviceType")
    @Expose
    private String deviceType;
    @SerializedName("FirmwareVer")
    @Expose
    private String firmwareVer;
    /**
     * Coordinates travel as strings and default to "0" rather than null. Gson leaves out null
     * fields by default, so an unset location is still sent, as "0".
     */
    @SerializedName("Latitude")
    @Expose
    private String latitude = "0";
    @SerializedName("Longitude")
    @Expose
    private String longitude = "0";
    @SerializedName("ProductCode")
    @Expose
    private String productCode;
    @SerializedName("SignalStrength")
    @Expose
    private String signalStrength;
    @SerializedName("VendorDeviceId")
    @Expose
    private String vendorDeviceId;
    @SerializedName("WifiName")
    @Expose
    private String wifiName;

    /**
     * Gson finds the key through the annotation, so the is-prefix on the field has no effect on
     * the name used in the JSON.
     */
    @SerializedName("IsEnabled")
    @Expose
    private boolean isEnabled;

    public String getAccountId() {
        return accountId;
    }

    public String getAlarmModel() {
        return alarmModel;
    }

    public String getConnectionInfo() {
        return connectionInfo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getFirmwareVer() {
        return firmwareVer;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getSignalStrength() {
        return signalStrength;
    }

    public String getVendorDeviceId() {
        return vendorDeviceId;
    }

    public String getWifiName() {
        return wifiName;
    }

    /**
     * isEnabled and isIsEnabled below return the same field.
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isIsEnabled() {
        return isEnabled;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAlarmModel(String alarmModel) {
        this.alarmModel = alarmModel;
    }

    public void setConnectionInfo(String connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * setEnabled and setIsEnabled below write the same field, so whichever is called last wins.
     */
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public void setIsEnabled(boolean enable) {
        this.isEnabled = enable;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setSignalStrength(String signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setVendorDeviceId(String vendorDeviceId) {
        this.vendorDeviceId = vendorDeviceId;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    @Override
    public String toString() {
        // Includes every field except alarmModel, in an order that differs from the declarations;
        // deviceInfo is printed through its own toString. A new field appears in this output only
        // if it is added here by hand.
        return "PostDevice{" +
                "vendorDeviceId='" + vendorDeviceId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", productCode='" + productCode + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", isEnabled=" + isEnabled +
                ", firmwareVer='" + firmwareVer + '\'' +
                ", signalStrength='" + signalStrength + '\'' +
                ", deviceStatus=" + deviceStatus +
                ", deviceInfo=" + deviceInfo +
                ", wifiName='" + wifiName + '\'' +
                ", connectionInfo='" + connectionInfo + '\'' +
                ", accountId='" + accountId + '\'' +
                '}';
    }
}
