/*
 * Device id and post type with no annotations. If Gson serializes it, the field names, capitals
 * included, become the JSON keys.
 */
package com.dranetix.nexxhome.models;

public class RequestPostType {
    private String DeviceId;
    private String postType;

    public String getDeviceId() {
        return DeviceId;
    }

    public String getPostType() {
        return postType;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }
}
