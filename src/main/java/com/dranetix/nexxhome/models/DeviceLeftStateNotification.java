/*
 * Carries one device id together with its left-open-notification flag, bound by Gson to the
 * DeviceId and LeftOpenNotification keys.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceLeftStateNotification implements Serializable {

    @SerializedName("DeviceId")
    @Expose
    private String deviceId;
    /**
     * Primitive, so a missing LeftOpenNotification key reads as false.
     */
    @SerializedName("LeftOpenNotification")
    @Expose
    private boolean isLeftOpenNotification;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isLeftOpenNotification() {
        return isLeftOpenNotification;
    }

    public void setLeftOpenNotification(boolean leftOpenNotification) {
        isLeftOpenNotification = leftOpenNotification;
    }

}
