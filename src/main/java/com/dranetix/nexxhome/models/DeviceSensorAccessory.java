/*
 * Describes one accessory reading attached to a device. The code, type, nickname, device id and
 * message id are strings, and the value payload is kept untyped. Gson binds each field to its
 * @SerializedName key. DeviceInfo holds one of these in its DeviceSensorAccessory field.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceSensorAccessory implements Serializable {

    @SerializedName("AccessoryCode")
    @Expose
    private String accessoryCode;
    @SerializedName("AccessoryType")
    @Expose
    private String accessoryType;
    /**
     * Kept as Gson's JsonObject rather than a typed class, so Gson fills it with the reading's keys,
     * its contents are not checked here and callers must read keys themselves. It may be null.
     */
    @SerializedName("AccessoryValue")
    @Expose
    private JsonObject accessoryValue;
    @SerializedName("DeviceNickName")
    @Expose
    private String deviceNickName;
    @SerializedName("DeviceId")
    @Expose
    private String deviceId;
    @SerializedName("MsgId")
    @Expose
    private String msgId;

    public String getAccessoryCode() {
        return accessoryCode;
    }

    public void setAccessoryCode(String accessoryCode) {
        this.accessoryCode = accessoryCode;
    }

    public String getAccessoryType() {
        return accessoryType;
    }

    public void setAccessoryType(String accessoryType) {
        this.accessoryType = accessoryType;
    }

    /**
     * Returns the JsonObject held here rather than a copy, so any change a caller makes to it also
     * changes this object.
     */
    public JsonObject getAccessoryValue() {
        return accessoryValue;
    }

    public void setAccessoryValue(JsonObject accessoryValue) {
        this.accessoryValue = accessoryValue;
    }

    public String getDeviceNickName() {
        return deviceNickName;
    }

    public void setDeviceNickName(String deviceNickName) {
        this.deviceNickName = deviceNickName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
