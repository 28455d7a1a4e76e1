/*
 * Base Gson model for replies that maps the envelope fields every subclass shares. It exposes them
 * read-only, since Gson fills the private fields by reflection.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply envelope. Status 0 means success and 1 a server-side error described by Message;
 * error_description is filled on OAuth-style error bodies. Replies with a payload extend it and
 * add their Result.
 */
public class CommonResponse {

    /**
     * A primitive, so a reply lacking Status reads as 0, the same value as success.
     */
    @SerializedName("Status")
    @Expose
    private int status;
    /**
     * Also reads as 0 when the key is missing.
     */
    @SerializedName("StatusCode")
    @Expose
    private int statusCode;
    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("error_description")
    @Expose
    private String errorDescription;

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
