/*
 * Gson model that adds an untyped Result to the common envelope. Callers must test its runtime
 * type, since a JSON array arrives as a list and a number as a Double.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply envelope whose Result is left untyped, so Gson reads a JSON object there as a
 * LinkedTreeMap.
 */
public class CommonJsonResponse extends CommonResponse {

    @SerializedName("Result")
    @Expose
    private Object result;

    public Object getResult() {
        return result;
    }
}
