/*
 * Reply envelope carrying a list of OfferCode entries under Result, with a message, an untyped
 * Pager value and two integer status fields. Status and StatusCode come from separate keys, and
 * nothing here ties one to the other.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OfferResponse {

    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("Pager")
    @Expose
    private Object pager;
    /**
     * Starts null and stays null when the JSON has no Result key, so callers of getResult must
     * handle null as well as an empty list.
     */
    @SerializedName("Result")
    @Expose
    private List<OfferCode> result = null;
    @SerializedName("Status")
    @Expose
    private int status;
    @SerializedName("StatusCode")
    @Expose
    private int statusCode;

    public String getMessage() {
        return message;
    }

    public Object getPager() {
        return pager;
    }

    public List<OfferCode> getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPager(Object pager) {
        this.pager = pager;
    }

    public void setResult(List<OfferCode> result) {
        this.result = result;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
