/*
 * Pairs a device id with a list of Zone objects. The field named zone maps to the JSON key
 * alarmZones and stays null until setZone is called.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ZonesPost {
    @Expose
    @SerializedName("DeviceId")
    private String deviceId;

    @Expose
    @SerializedName("alarmZones")
    private List<Zone> zone = null;

    public String getDeviceId() {
        return deviceId;
    }

    public List<Zone> getZone() {
        return zone;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setZone(List<Zone> zone) {
        this.zone = zone;
    }
}
