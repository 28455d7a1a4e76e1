/*
 * Holds per-device option settings keyed by DeviceId: two boolean switches and an integer gesture
 * action type, each bound to a fixed JSON key by Gson. Unlike DeviceInfo and the other
 * Serializable models here, it does not implement Serializable, so it cannot go through Java
 * object serialization.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceOption {

    @SerializedName("DeviceId")
    @Expose
    private String deviceId;
    /**
     * The key string AlwayArmAndBypassZone must match the incoming JSON spelling exactly; the
     * field name itself does not matter to Gson.
     */
    @SerializedName("AlwayArmAndBypassZone")
    @Expose
    private boolean alwayArmAndBypassZone;
    @SerializedName("SendMasterCodeOnBypassZone")
    @Expose
    private boolean sendMasterCodeOnBypassZone;
    /**
     * Primitive int, so a missing key gives 0. This class does not check the range of the value.
     */
    @SerializedName("GestureActionType")
    @Expose
    private int gestureActionType;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isAlwayArmAndBypassZone() {
        return alwayArmAndBypassZone;
    }

    public void setAlwayArmAndBypassZone(boolean alwayArmAndBypassZone) {
        this.alwayArmAndBypassZone = alwayArmAndBypassZone;
    }

    public boolean isSendMasterCodeOnBypassZone() {
        return sendMasterCodeOnBypassZone;
    }

    public void setSendMasterCodeOnBypassZone(boolean sendMasterCodeOnBypassZone) {
        this.sendMasterCodeOnBypassZone = sendMasterCodeOnBypassZone;
    }

    public int getGestureActionType() {
        return gestureActionType;
    }

    public void setGestureActionType(int gestureActionType) {
        this.gestureActionType = gestureActionType;
    }

}
