/*
 * Write-only Gson body that names a device by id, type and product code, along with the favorite
 * flag to store.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body that marks a device as favorite or not.
 */
public class FavoriteDevice {

    @SerializedName("DeviceId")
    @Expose
    private String deviceId;
    @SerializedName("DeviceType")
    @Expose
    private String deviceType;
    /**
     * A primitive, so an instance built without setFavorite sends IsFavorite as false.
     */
    @SerializedName("IsFavorite")
    @Expose
    private boolean favorite;
    /**
     * DeviceType and ProductCode are plain strings here, not the DeviceType model.
     */
    @SerializedName("ProductCode")
    @Expose
    private String productCode;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
}
