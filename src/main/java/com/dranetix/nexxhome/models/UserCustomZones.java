/*
 * Public fields take a Gson-parsed response: two status integers, a message of any JSON shape, and
 * a string list under Result that is null when that key is absent.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserCustomZones {

    @Expose
    @SerializedName("Status")
    public int status;

    @Expose
    @SerializedName("StatusCode")
    public int statusCode;

    @Expose
    @SerializedName("Message")
    public Object message;

    @Expose
    @SerializedName("Result")
    public List<String> result = null;
}
