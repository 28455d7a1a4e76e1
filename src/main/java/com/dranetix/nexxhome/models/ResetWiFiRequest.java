/*
 * Request body naming a device and a Wi-Fi network, sent under the DeviceId and WifiName keys.
 * Both are free-form strings, and nothing here checks them for null or empty values.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResetWiFiRequest {

    @SerializedName("DeviceId")
    @Expose
    private String deviceId;
    @SerializedName("WifiName")
    @Expose
    private String wifiName;

    public String getDeviceId() {
        return deviceId;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }
}
