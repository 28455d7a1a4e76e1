/*
 * Generic envelope: because of type erasure, Gson needs a TypeToken carrying the concrete T, or
 * Result parses as maps and lists.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Generic reply envelope; T is the type of Result, for example a list of HomeDevice for the
 * device list.
 */
public class NexxResponse<T> extends CommonResponse {

    @SerializedName("Result")
    @Expose
    private T result;

    public T getResult() {
        return result;
    }
}
