/*
 * Holds a device's self-description as Gson maps it: an id, a version string, a Firmware object
 * and a list of Node entries. Because it implements Serializable, Java serialization of an
 * instance also needs Firmware, Node and the list implementation to be serializable; otherwise it
 * throws NotSerializableException.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WiFiDeviceInfo implements Serializable{

    @Expose
    @SerializedName("device_id")
    private String deviceId;

    @Expose
    @SerializedName("homie_version")
    private String homieVersion;

    @Expose
    @SerializedName("firmware")
    private Firmware firmware;

    /**
     * Null until it is set or until the input contains a nodes key, so callers must check before
     * iterating.
     */
    @Expose
    @SerializedName("nodes")
    private List<Node> nodes = null;

    public String getDeviceId() {
        return deviceId;
    }

    public Firmware getFirmware() {
        return firmware;
    }

    public String getHomieVersion() {
        return homieVersion;
    }

    public List<Node> getNodes() {
        return nodes;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFirmware(Firmware firmware) {
        this.firmware = firmware;
    }

    public void setHomieVersion(String homieVersion) {
        this.homieVersion = homieVersion;
    }

    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }
}
