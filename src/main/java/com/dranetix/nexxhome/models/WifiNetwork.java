/*
 * Describes one Wi-Fi network as Gson maps it from the keys rssi, ssid and encryption.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WifiNetwork {

    /**
     * A primitive int, so a missing rssi key leaves 0, which cannot be told apart from a reported
     * 0. The encryption label is kept as raw text.
     */
    @Expose
    @SerializedName("rssi")
    private int rssi;

    @Expose
    @SerializedName("ssid")
    private String ssid;

    @Expose
    @SerializedName("encryption")
    private String encryption;

    public String getEncryption() {
        return encryption;
    }

    public int getRssi() {
        return rssi;
    }

    public String getSsid() {
        return ssid;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
