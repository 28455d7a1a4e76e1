/*
 * Write-only Gson model for a registration body: callers set each field and Gson serializes it,
 * and there are no getters.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of an account registration. The password is only sent to the sign-up call; the device
 * API account call leaves it null.
 */
public class CreateAccount {

    @SerializedName("Email")
    @Expose
    private String email;
    @SerializedName("FirstName")
    @Expose
    private String firstName;
    @SerializedName("LastName")
    @Expose
    private String lastName;
    @SerializedName("PostalCode")
    @Expose
    private String postalCode;
    /**
     * A primitive, so a time zone that was never set is sent as 0 rather than left out.
     */
    @SerializedName("TimeZone")
    @Expose
    private int timeZone;
    /**
     * Likewise sent as false when never set.
     */
    @SerializedName("IsOwner")
    @Expose
    private boolean isOwner;
    /**
     * Null unless setPassword is called, and Gson by default omits null fields, so the key is then
     * absent from the body.
     */
    @SerializedName("Password")
    @Expose
    private String password;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }
}
