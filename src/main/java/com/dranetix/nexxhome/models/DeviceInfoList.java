/*
 * Wraps the JSON array under the DeviceInfoList key as a list of HomeDevice objects. The list
 * stays null when the key is absent, so callers must check it before iterating.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceInfoList {

    @SerializedName("DeviceInfoList")
    @Expose
    private List<HomeDevice> deviceInfoList = null;

    public List<HomeDevice> getDeviceInfoList() {
        return deviceInfoList;
    }

    public void setDeviceInfoList(List<HomeDevice> deviceInfoList) {
        this.deviceInfoList = deviceInfoList;
    }

}
