/*
 * Holds one device's automatic open/close settings: the device's id, name and type, a point given
 * by latitude and longitude, a radius and a maximum radius, start and end times, two enable flags,
 * and enter/exit activation types. It extends DBFlow's BaseModel and is Serializable, and
 * AutoOpenSetting_Table copies each field to and from a SQLite row through these getters and
 * setters. Identity rests only on deviceId, which is also the table's primary key.
 */
package com.dranetix.nexxhome.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

public class AutoOpenSetting extends BaseModel implements Serializable {

    /**
     * Primary key of the table, and the only field that equals and hashCode look at.
     */
    private String deviceId;

    private String deviceName;

    /**
     * The accessors drop the "is" prefix (isAutoOpenEnable / setAutoOpenEnable), and the table
     * adapter stores this flag as 1 or 0.
     */
    private boolean isAutoOpenEnable;

    private boolean isAutoCloseEnable;

    private double latitude;

    private double longitude;

    /**
     * Boxed so it can be null; the table adapter writes 150 in place of null and reads 150 back
     * when the column is missing or NULL, so a saved null comes back as 150.
     */
    private Integer radius;

    /**
     * Start and end times are plain text, stored unchanged; nothing here parses or checks their
     * format.
     */
    private String activeTimeStart;

    private String activeTimeEnd;

    /**
     * Primitive int, so it is never null; the adapter reads a missing value back as 0.
     */
    private int maxRadius;

    private String productCode;

    private String deviceType;

    private String connectionInfo;

    private String onEnterActivationType;

    private String onExitActivationType;

    private String activationOption;

    public String getActivationOption() {
        return activationOption;
    }

    public void setActivationOption(String activationOption) {
        this.activationOption = activationOption;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isAutoOpenEnable() {
        return isAutoOpenEnable;
    }

    public void setAutoOpenEnable(boolean autoOpenEnable) {
        isAutoOpenEnable = autoOpenEnable;
    }

    public boolean isAutoCloseEnable() {
        return isAutoCloseEnable;
    }

    public void setAutoCloseEnable(boolean autoCloseEnable) {
        isAutoCloseEnable = autoCloseEnable;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }

    public String getActiveTimeStart() {
        return activeTimeStart;
    }

    public void setActiveTimeStart(String activeTimeStart) {
        this.activeTimeStart = activeTimeStart;
    }

    public String getActiveTimeEnd() {
        return activeTimeEnd;
    }

    public void setActiveTimeEnd(String activeTimeEnd) {
        this.activeTimeEnd = activeTimeEnd;
    }

    public int getMaxRadius() {
        return maxRadius;
    }

    public void setMaxRadius(int maxRadius) {
        this.maxRadius = maxRadius;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(String connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public String getOnEnterActivationType() {
        return onEnterActivationType;
    }

    public void setOnEnterActivationType(String onEnterActivationType) {
        this.onEnterActivationType = onEnterActivationType;
    }

    public String getOnExitActivationType() {
        return onExitActivationType;
    }

    public void setOnExitActivationType(String onExitActivationType) {
        this.onExitActivationType = onExitActivationType;
    }

    /**
     * Two settings are equal only when they have exactly the same runtime class and their deviceId
     * values are equal; no other field is compared, which matches the table's primary key.
     */
    @Override
    public boolean equals(Object that) {
        if (that != null && that.getClass() == this.getClass()) {
            AutoOpenSetting ao = (AutoOpenSetting) that;
            if (this.deviceId.equals(ao.getDeviceId())) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals because it also uses only deviceId, giving 0 when the id is null.
        return deviceId != null ? deviceId.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Shows only the radius; no other field appears in the output.
        return "AutoOpenSetting{" +
                 "radius=" + radius +
                '}';
    }
}
