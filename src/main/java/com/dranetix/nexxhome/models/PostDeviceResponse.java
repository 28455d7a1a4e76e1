/*
 * Gson model with Message and an untyped Result. It sits outside CommonResponse, so Status is not
 * read, and the caller must inspect Result's runtime type.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a device registration. Result is untyped: the new device id for one device, or the
 * list of registered devices for several.
 */
public class PostDeviceResponse {

    @SerializedName("Message")
    @Expose
    private String message;
    /**
     * An id string arrives as a String, and a device array as a list of LinkedTreeMap.
     */
    @SerializedName("Result")
    @Expose
    private Object result;

    public String getMessage() {
        return message;
    }

    public Object getResult() {
        return result;
    }
}
