/*
 * A plain in-memory schedule row with no JSON annotations: enabled, open and one-time flags plus a
 * time string.
 */
package com.dranetix.nexxhome.models;

import java.io.Serializable;

public class ScheduleItem implements Serializable {
    private boolean isEnabled;
    private boolean isOneTime;
    private boolean isOpen;
    private String  time;

    /**
     * Arguments come in the order enabled, open, one-time, time, unlike the field order. For
     * example, new ScheduleItem(true, false, true, t) gives an enabled, not-open, one-time item,
     * and swapping the middle two arguments silently swaps those meanings.
     */
    public ScheduleItem(boolean isEnabled, boolean isOpen, boolean isOneTime,  String time) {
        this.isEnabled = isEnabled;
        this.isOneTime = isOneTime;
        this.isOpen = isOpen;
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isOneTime() {
        return isOneTime;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void setOneTime(boolean oneTime) {
        isOneTime = oneTime;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
