/*
 * Holds a push token update: the new Token, the OldToken it replaces, and the mobile device's id,
 * info and type, all as strings. It is Serializable, and because every field is a String, Java
 * serialization needs nothing further.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushTokenRequest implements Serializable {

    @SerializedName("DeviceId")
    @Expose
    private String deviceId;
    /**
     * A plain string here, whereas PostDevice maps the same DeviceInfo key to an object; Gson
     * throws if this class meets a JSON object under that key.
     */
    @SerializedName("DeviceInfo")
    @Expose
    private String deviceInfo;
    @SerializedName("MobileDeviceType")
    @Expose
    private String mobileDeviceType;
    @SerializedName("OldToken")
    @Expose
    private String oldToken;
    /**
     * Both tokens are optional as far as this class goes: nothing checks them for null or empty
     * values.
     */
    @SerializedName("Token")
    @Expose
    private String token;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getMobileDeviceType() {
        return mobileDeviceType;
    }

    public String getOldToken() {
        return oldToken;
    }

    public String getToken() {
        return token;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setMobileDeviceType(String mobileDeviceType) {
        this.mobileDeviceType = mobileDeviceType;
    }

    public void setOldToken(String oldToken) {
        this.oldToken = oldToken;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
