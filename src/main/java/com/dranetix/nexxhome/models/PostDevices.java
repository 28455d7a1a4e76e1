/*
 * Wraps a batch of PostDevice objects under the DeviceRegistrations key. The list starts null, and
 * Gson leaves out null fields by default, so a wrapper with no list set serializes as an empty
 * JSON object.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostDevices {

    @SerializedName("DeviceRegistrations")
    @Expose
    private List<PostDevice> deviceRegistration = null;

    public List<PostDevice> getDeviceRegistration() {
        return deviceRegistration;
    }

    public void setDeviceRegistration(List<PostDevice> deviceRegistration) {
        this.deviceRegistration = deviceRegistration;
    }
}
