/*
 * Serializable holder for a device id, a left-open flag and a temporary-disable level, which Gson
 * maps to the capitalized JSON keys named in @SerializedName.
 */
package com.dranetix.nexxhome;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class NotificationReminder implements Serializable {

    @Expose
    @SerializedName("DeviceId")
    private String deviceId;
    @Expose
    @SerializedName("LeftOpenNotification")
    private boolean leftOpenNotification;
    @Expose
    @SerializedName("TemporaryDisableNotifications")
    private int temporaryDisableNotifications;
}
