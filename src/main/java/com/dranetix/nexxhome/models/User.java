/*
 * Gson model of the token reply merged with profile fields; every @Expose field round-trips when
 * the object is written back as JSON. Getters give the tokens and names, and only the time zone
 * and full name can be changed after parsing.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Logged-in user as the token call returns it, kept as JSON under "prefUser". The OAuth keys
 * hold the tokens and, on a failed login, the error description.
 */
public class User {

    @SerializedName("access_token")
    @Expose
    private String accessToken;
    @SerializedName("refresh_token")
    @Expose
    private String refreshToken;
    /**
     * Holds the server's text when the token call is refused; on a successful reply the key is
     * absent and this stays null.
     */
    @SerializedName("error_description")
    @Expose
    private String errorDescription;
    /**
     * The email the user signs in with.
     */
    @SerializedName("UserName")
    @Expose
    private String userName;
    @SerializedName("UserFullName")
    @Expose
    private String userFullName;
    /**
     * Short form of the name that Bluetooth devices show.
     */
    @SerializedName("UserPartialName")
    @Expose
    private String userParitialyName;
    /**
     * Kept as the raw string the server sends, not as a TimeZone object with an id.
     */
    @SerializedName("TimeZone")
    @Expose
    private String timeZone;

    public String getAccessToken() {
        return accessToken;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserParitialyName() {
        return userParitialyName;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }
}
