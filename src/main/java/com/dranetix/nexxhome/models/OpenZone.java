/*
 * One zone entry inside an OpenZoneResponse list: its name, its number and the time of its last
 * detection, all kept as raw strings with no parsing of the date-time.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OpenZone {

    @SerializedName("LastDetectionDateTime")
    @Expose
    private String lastDetectionDateTime;
    @SerializedName("ZoneName")
    @Expose
    private String zoneName;
    /**
     * The JSON key is ZoneNumber while the Java name is zoneNo; the field can be renamed safely
     * only if the annotation keeps that key.
     */
    @SerializedName("ZoneNumber")
    @Expose
    private String zoneNo;

    public String getLastDetectionDateTime() {
        return lastDetectionDateTime;
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getZoneNo() {
        return zoneNo;
    }

    public void setLastDetectionDateTime(String lastDetectionDateTime) {
        this.lastDetectionDateTime = lastDetectionDateTime;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setZoneNo(String zoneNo) {
        this.zoneNo = zoneNo;
    }
}
