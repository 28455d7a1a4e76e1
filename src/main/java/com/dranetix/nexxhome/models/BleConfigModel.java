/*
 * Carries much the same configuration as BleAlarmConfig, but under full-length JSON keys such as
 * "accountId", "alarmPanelType" and "keypadNumber". It has no token, installer or master fields.
 * Gson maps each annotated field by its key, while the last three fields carry no annotations. Its
 * nested Wifi is a separate type from BleAlarmConfig.Wifi, so moving values between the two models
 * means copying them field by field.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BleConfigModel implements Serializable {
    @SerializedName("accountId")
    @Expose
    private String accountId;
    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    /**
     * This refers to this class's own nested Wifi, not BleAlarmConfig.Wifi.
     */
    @SerializedName("wifi")
    @Expose
    private Wifi wifi;
    @SerializedName("api")
    @Expose
    private Api api;
    @SerializedName("alarmPanelType")
    @Expose
    private String alarmPanelType;
    @SerializedName("wifiSignalStrength")
    @Expose
    private String wifiSignalStrength;
    @SerializedName("wifiUpTime")
    @Expose
    private String wifiUpTime;
    @SerializedName("keypadNumber")
    @Expose
    private String keypadNumber;
    @SerializedName("relayPulse")
    @Expose
    private String relayPulse;
    private String product;
    private String productCode;
    private String vendorDeviceId;

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAlarmPanelType() {
        return alarmPanelType;
    }

    public Api getApi() {
        return api;
    }

    public String getKeypadNumber() {
        return keypadNumber;
    }

    public String getProduct() {
        return product;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getRelayPulse() {
        return relayPulse;
    }

    public String getVendorDeviceId() {
        return vendorDeviceId;
    }

    public Wifi getWifi() {
        return wifi;
    }

    public String getWifiSignalStrength() {
        return wifiSignalStrength;
    }

    public String getWifiUpTime() {
        return wifiUpTime;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAlarmPanelType(String alarmPanelType) {
        this.alarmPanelType = alarmPanelType;
    }

    public void setApi(Api api) {
        this.api = api;
    }

    public void setKeypadNumber(String keypadNumber) {
        this.keypadNumber = keypadNumber;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setRelayPulse(String relayPulse) {
        this.relayPulse = relayPulse;
    }

    public void setVendorDeviceId(String vendorDeviceId) {
        this.vendorDeviceId = vendorDeviceId;
    }

    public void setWifi(Wifi wifi) {
        this.wifi = wifi;
    }

    public void setWifiSignalStrength(String wifiSignalStrength) {
        this.wifiSignalStrength = wifiSignalStrength;
    }

    public void setWifiUpTime(String wifiUpTime) {
        this.wifiUpTime = wifiUpTime;
    }

    public static class Wifi {

        @SerializedName("ssid")
        @Expose
        private String ssid;
        /**
         * The key here is the full word "password", whereas BleAlarmConfig.Wifi uses "psw".
         */
        @SerializedName("password")
        @Expose
        private String password;

        public String getPassword() {
            return password;
        }

        public String getSsid() {
            return ssid;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }
    }
}
