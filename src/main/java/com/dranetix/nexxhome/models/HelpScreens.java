/*
 * Gson model that adds the Result array, read into a list of Helps, to the common envelope; it is
 * null when absent.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply listing help screens in Result.
 */
public class HelpScreens extends CommonResponse {

    @SerializedName("Result")
    @Expose
    private List<Helps> result;

    public List<Helps> getResult() {
        return result;
    }
}
