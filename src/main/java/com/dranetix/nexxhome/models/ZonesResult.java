/*
 * Receives a Gson-parsed response whose Result key holds the Zone list, along with a message and
 * two boxed status integers.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ZonesResult {

    @Expose
    @SerializedName("Message")
    private String message;

    /**
     * Stored in a field named zone although the JSON key is Result. It is null if Result is
     * absent, so callers check before iterating.
     */
    @Expose
    @SerializedName("Result")
    private List<Zone> zone = null;

    /**
     * Boxed Integer, so a missing Status or StatusCode key leaves null instead of 0.
     */
    @Expose
    @SerializedName("Status")
    private Integer status;

    @Expose
    @SerializedName("StatusCode")
    private Integer statusCode;

    public String getMessage() {
        return message;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public List<Zone> getZone() {
        return zone;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public void setZone(List<Zone> zone) {
        this.zone = zone;
    }
}
