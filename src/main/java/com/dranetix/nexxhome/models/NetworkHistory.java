/*
 * Gson model for one recorded network. The setters build it, and Gson writes it with lowercase
 * name and date keys.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One Wi-Fi network the phone was on, with the UTC date it was recorded.
 */
public class NetworkHistory {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("date")
    @Expose
    private String date;

    public String getName() {
        return name;
    }

    /**
     * No getter reads the date back; it is reached only through Gson.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }
}
