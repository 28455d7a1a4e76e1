/*
 * Gson model that adds the Result object, read into a Notification, to the common envelope; it is
 * null when the reply omits it.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply carrying a device's notification settings in Result.
 */
public class NotificationResponse extends CommonResponse {

    @SerializedName("Result")
    @Expose
    private Notification notification;

    public Notification getNotification() {
        return notification;
    }
}
