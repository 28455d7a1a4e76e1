/*
 * Gson model for the product type list that also reads the OAuth-style error and error_description
 * keys, so an error body and a successful list parse into the same class.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply listing the product types that can be added, in Result.
 */
public class DeviceTypeResponse {

    /**
     * Stays null unless the reply has an error key.
     */
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("error_description")
    @Expose
    private String errorDescription;
    @SerializedName("Result")
    @Expose
    private List<DeviceType> listDeviceType;

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public List<DeviceType> getListDeviceType() {
        return listDeviceType;
    }
}
