package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply carrying the logged-in account in Result.
 */
public class AccountResponse {

    @SerializedName("Status")
    @Expose
    private int status;
    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("error_description")
    @Expose
    private String errorDescription;
    @SerializedName("Result")
    @Expose
    private Account result;

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getMessage() {
        return message;
    }

    public Account getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }
}
