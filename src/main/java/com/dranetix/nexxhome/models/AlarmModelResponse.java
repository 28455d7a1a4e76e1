/*
 * Gson model mapping the Result array onto a list of AlarmModel. It does not extend
 * CommonResponse, so Gson skips Status and Message.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply listing the supported alarm panel models in Result.
 */
public class AlarmModelResponse {

    @SerializedName("Result")
    @Expose
    private List<AlarmModel> listDeviceType;

    public List<AlarmModel> getListDeviceType() {
        return listDeviceType;
    }
}
