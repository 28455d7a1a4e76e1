/*
 * Gson model reading the lowercase networks key into a list of WifiNetwork. It has no status
 * fields, and the list stays null if the key is absent.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wi-Fi networks the device sees, as its access point reports them.
 */
public class NetworkResult {

    @SerializedName("networks")
    @Expose
    private List<WifiNetwork> networks;

    public List<WifiNetwork> getNetworks() {
        return networks;
    }
}
