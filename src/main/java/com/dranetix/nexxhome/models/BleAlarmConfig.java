/*
 * Holds a configuration that Gson reads and writes as JSON. Short wire keys such as "aid", "tok",
 * "vid", "kNum" and "psw" map onto readable field names. A nested Wifi holder carries the network
 * credentials. Every field is a reference that stays null until a setter runs or Gson fills it
 * from a matching key, so callers should check for null before use.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BleAlarmConfig implements Serializable {

    @SerializedName("aid")
    @Expose
    private String accountId;
    /**
     * "tok" and "accessToken" are separate keys in separate fields, so setting one leaves the
     * other untouched.
     */
    @SerializedName("tok")
    @Expose
    private String token;
    @SerializedName("accessToken")
    @Expose
    private String accessToken;
    @SerializedName("wifi")
    @Expose
    private Wifi wifi;
    @SerializedName("api")
    @Expose
    private Api api;
    /**
     * Filled from the short key "vid", not from a key named after the field.
     */
    @SerializedName("vid")
    @Expose
    private String vendorDeviceId;

    @SerializedName("product")
    @Expose
    private String product;

    @SerializedName("productCode")
    @Expose
    private String productCode;

    /**
     * The wire key "panelType" differs from the field name. Renaming the field leaves the JSON
     * unchanged, but editing the annotation changes which key is read and written.
     */
    @SerializedName("panelType")
    @Expose
    private String alarmPanelType;

    @SerializedName("wifiSignalStrength")
    @Expose
    private String wifiSignalStrength;

    @SerializedName("wifiUpTime")
    @Expose
    private String wifiUpTime;

    /**
     * Filled from the short key "kNum".
     */
    @SerializedName("kNum")
    @Expose
    private String keypadNumber;

    @SerializedName("relayPulse")
    @Expose
    private String relayPulse;

    /**
     * The "installer" and "master" keys exist only in this model; BleConfigModel has no fields for
     * them.
     */
    @SerializedName("installer")
    @Expose
    private String installer;

    @SerializedName("master")
    @Expose
    private String master;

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

    public String getInstaller() {
        return installer;
    }

    public String getKeypadNumber() {
        return keypadNumber;
    }

    public String getMaster() {
        return master;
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

    public String getToken() {
        return token;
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

    public void setInstaller(String installer) {
        this.installer = installer;
    }

    public void setKeypadNumber(String keypadNumber) {
        this.keypadNumber = keypadNumber;
    }

    public void setMaster(String master) {
        this.master = master;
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

    public void setToken(String token) {
        this.token = token;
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



    /**
     * This class is static, so Gson can create it without an enclosing BleAlarmConfig. The
     * password travels under "psw" rather than "password", unlike the Wifi in BleConfigModel, so
     * the same JSON does not fill both.
     */
    public static class Wifi {

        @SerializedName("ssid")
        @Expose
        private String ssid;
        @SerializedName("psw")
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
