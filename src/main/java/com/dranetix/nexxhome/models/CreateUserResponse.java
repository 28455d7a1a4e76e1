/*
 * Gson model reading only Status and Message. It does not extend CommonResponse, so StatusCode and
 * error_description are not read.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to the device API account registration.
 */
public class CreateUserResponse {

    @SerializedName("Status")
    @Expose
    private int status;
    @SerializedName("Message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
