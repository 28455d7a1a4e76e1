/*
 * Describes one scheduled timer for a device as Gson maps it. The trigger time is held as separate
 * hour and minute integers, and the activation moment is kept as unparsed text. Because it
 * implements Serializable, an instance can go whole through Java serialization, and every field is
 * a String, int or boolean, so no nested object has to be serializable as well.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimerInfo implements Serializable{

    @Expose
    @SerializedName("ActivatedOn")
    private String activatedOn;

    @Expose
    @SerializedName("DeviceId")
    private String deviceId;

    private String deviceName;

    @Expose
    @SerializedName("DeviceTimerId")
    private String deviceTimerId;

    @Expose
    @SerializedName("EventType")
    private int eventType;

    @Expose
    @SerializedName("IsElapsed")
    private boolean isElapsed;

    @Expose
    @SerializedName("IsEnabled")
    private boolean isEnabled;

    @Expose
    @SerializedName("ScheduleHour")
    private int scheduleHour;

    @Expose
    @SerializedName("ScheduleMinute")
    private int scheduleMinute;

    public String getActivatedOn() {
        return activatedOn;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceTimerId() {
        return deviceTimerId;
    }

    public int getEventType() {
        return eventType;
    }

    public int getScheduleHour() {
        return scheduleHour;
    }

    public int getScheduleMinute() {
        return scheduleMinute;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setActivatedOn(String activatedOn) {
        this.activatedOn = activatedOn;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceTimerId(String deviceTimerId) {
        this.deviceTimerId = deviceTimerId;
    }

    /**
     * The parameter name differs from the field, so the assignment needs no this. prefix; the JSON
     * key stays IsEnabled.
     */
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setScheduleHour(int scheduleHour) {
        this.scheduleHour = scheduleHour;
    }

    public void setScheduleMinute(int scheduleMinute) {
        this.scheduleMinute = scheduleMinute;
    }
}
