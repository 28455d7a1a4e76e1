/*
 * Describes one device type record: its names, description, type and product code, an HTML product
 * name, firmware path, config string, image and info URLs, and a coming-soon flag. Every value is
 * a Gson-bound string except the flag. The class stores text as received and does not parse or
 * validate any of it.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceType implements Serializable {

    @SerializedName("DeviceName")
    @Expose
    private String deviceName;
    @SerializedName("DeviceId")
    @Expose
    private String deviceId;
    @SerializedName("DeviceDescription")
    @Expose
    private String deviceDescription;
    @SerializedName("DeviceType")
    @Expose
    private String deviceType;
    @SerializedName("ProductCode")
    @Expose
    private String productCode;
    /**
     * Holds HTML markup as received. Nothing here escapes or strips it, so whoever displays it
     * decides how it is rendered.
     */
    @SerializedName("ProductNameHtml")
    @Expose
    private String productNameHtml;
    /**
     * Kept as the received string. DeviceInfo.getFirmwareDownloadUrl does not read this field and
     * has its own fallback.
     */
    @SerializedName("ReleaseFirmwareDownloadPath")
    @Expose
    private String releaseFirmwareDownloadPath;
    /**
     * The config is kept as one string and is not parsed here.
     */
    @SerializedName("DeviceConfig")
    @Expose
    private String deviceConfig;
    @SerializedName("DeviceImageUrl")
    @Expose
    private String deviceImageUrl;
    /**
     * Primitive, so a missing ComingSoon key reads as false. The accessors are spelled
     * isCommingsoon/setCommingsoon, which differs from the key.
     */
    @SerializedName("ComingSoon")
    @Expose
    private boolean isCommingsoon;
    @SerializedName("DeviceInfoUrl")
    @Expose
    private String deviceInfoUrl;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductNameHtml() {
        return productNameHtml;
    }

    public void setProductNameHtml(String productNameHtml) {
        this.productNameHtml = productNameHtml;
    }

    public String getReleaseFirmwareDownloadPath() {
        return releaseFirmwareDownloadPath;
    }

    public void setReleaseFirmwareDownloadPath(String releaseFirmwareDownloadPath) {
        this.releaseFirmwareDownloadPath = releaseFirmwareDownloadPath;
    }

    public String getDeviceConfig() {
        return deviceConfig;
    }

    public void setDeviceConfig(String deviceConfig) {
        this.deviceConfig = deviceConfig;
    }

    public String getDeviceImageUrl() {
        return deviceImageUrl;
    }

    public void setDeviceImageUrl(String deviceImageUrl) {
        this.deviceImageUrl = deviceImageUrl;
    }

    public boolean isCommingsoon() {
        return isCommingsoon;
    }

    public void setCommingsoon(boolean commingsoon) {
        isCommingsoon = commingsoon;
    }

    public String getDeviceInfoUrl() {
        return deviceInfoUrl;
    }

    public void setDeviceInfoUrl(String deviceInfoUrl) {
        this.deviceInfoUrl = deviceInfoUrl;
    }

}
