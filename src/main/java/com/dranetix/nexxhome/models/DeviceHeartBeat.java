/*
 * Maps a single string from the JSON key "heart", which stays null if the key is missing.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceHeartBeat  implements Serializable {

    @SerializedName("heart")
    @Expose
    private String heart;

    public String getHeart() {
        return heart;
    }

    public void setHeart(String heart) {
        this.heart = heart;
    }

}
