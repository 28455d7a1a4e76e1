/*
 * Carries a device id, a post type and a sharing email with no Gson annotations. If Gson writes
 * it, the field names become the keys, capitals included, and a Gson set to require @Expose would
 * skip all three fields.
 */
package com.dranetix.nexxhome.models;

public class RequestGet {
    private String DeviceId;
    private String postType;
    private String SharingEmail;


    public String getDeviceId() {
        return DeviceId;
    }

    public String getPostType() {
        return postType;
    }

    public String getSharingEmail() {
        return SharingEmail;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public void setSharingEmail(String sharingEmail) {
        SharingEmail = sharingEmail;
    }


}
