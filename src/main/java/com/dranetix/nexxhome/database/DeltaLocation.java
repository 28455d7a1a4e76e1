/*
 * A plain DBFlow model: the fields hold one reading, and BaseModel supplies the calls that save,
 * update, load and delete the row through DeltaLocation_Table.
 */
package com.dranetix.nexxhome.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A row of the `DeltaLocation` table: one location fix of the phone for a device with auto open,
 * and its distance from the device (deltaDistance). DeltaLocation_Table maps each field by name to
 * a column of the same name. The database assigns id; an id of 0 marks a row that was never saved.
 */
public class DeltaLocation extends BaseModel {

    /**
     * Primary key, stored as a long so row ids are not limited to the int range.
     */
    private long id;
    private String deviceId;
    private String deviceName;
    /**
     * The phone's position at this reading, not the device's; deltaDistance measures from here to
     * the device.
     */
    private double latitude;
    private double longitude;
    private double deltaDistance;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public double getDeltaDistance() {
        return deltaDistance;
    }

    public void setDeltaDistance(double deltaDistance) {
        this.deltaDistance = deltaDistance;
    }
}
