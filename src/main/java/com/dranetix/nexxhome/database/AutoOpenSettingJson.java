/*
 * Carries one geofence event's values through setters only; Gson reads the private fields
 * directly, so no getters are needed to build the JSON.
 */
package com.dranetix.nexxhome.database;

/**
 * What a geofence "Enter" or "Exit" log entry records, turned into JSON by Gson for the remarks of
 * a LogTable row: the device's saved point and radius and, on enter, the phone's position. The
 * keys are the field names, as in the AutoOpenSetting JSON that sits in the same log.
 */
public class AutoOpenSettingJson {

    private String event;
    private String deviceId;
    private String deviceName;
    /**
     * The doubles start at 0.0, so a position that is never set is written as 0.0 rather than left
     * out.
     */
    private double currentLatitude;
    private double currentLongitude;
    private double latitude;
    private double longitude;
    /**
     * An Integer, unlike the coordinates, so a radius that is never set stays null instead of
     * becoming 0.
     */
    private Integer radius;

    public void setEvent(String event) {
        this.event = event;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setCurrentLatitude(double currentLatitude) {
        this.currentLatitude = currentLatitude;
    }

    public void setCurrentLongitude(double currentLongitude) {
        this.currentLongitude = currentLongitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }
}
