/*
 * Describes one zone of a device for Gson: the owning device id, a name, a number and a
 * notification flag. It is the element type of the list sent in ZonesPost and of the list received
 * in ZonesResult, and it is Serializable with only String, Integer and boolean fields.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Zone implements Serializable{

    @Expose
    @SerializedName("DeviceId")
    private String deviceId;

    @Expose
    @SerializedName("ZoneName")
    private String zoneName;

    /**
     * Boxed Integer, so an absent ZoneNumber reads as null, and unboxing it into an int would
     * throw NullPointerException.
     */
    @Expose
    @SerializedName("ZoneNumber")
    private Integer zoneNumber;

    @Expose
    @SerializedName("Notification")
    private boolean notification;

    public String getDeviceId() {
        return deviceId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public Integer getZoneNumber() {
        return zoneNumber;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setZoneNumber(Integer zoneNumber) {
        this.zoneNumber = zoneNumber;
    }
}
