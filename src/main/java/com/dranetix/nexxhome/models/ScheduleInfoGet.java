/*
 * A reduced schedule form that keeps CalendarDate and DaysOfWeek as raw strings instead of the
 * object and list used by ScheduleInfo. It has no schedule id, timestamps or time zone. Gson
 * throws if either key holds a JSON object or array here, so this class fits only payloads where
 * both keys are strings or absent.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScheduleInfoGet implements Serializable {


    @SerializedName("CalendarDate")
    @Expose
    private String calendarDate;
    /**
     * The explicit null matches the implicit default; the field stays null when the key is absent.
     */
    @SerializedName("DaysOfWeek")
    @Expose
    private String daysOfWeek = null;
    @SerializedName("DeviceId")
    @Expose
    private String deviceId;



    @SerializedName("EventType")
    @Expose
    private int eventType;
    /**
     * Same IsEnabled key as ScheduleInfo, reached through isEnable and setEnable.
     */
    @SerializedName("IsEnabled")
    @Expose
    private boolean isEnable;
    @SerializedName("ScheduleType")
    @Expose
    private int scheduleType;

    @SerializedName("Today")
    @Expose
    private String today;

    public String getCalendarDate() {
        return calendarDate;
    }

    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    public String getDeviceId() {
        return deviceId;
    }



    public int getEventType() {
        return eventType;
    }

    public int getScheduleType() {
        return scheduleType;
    }



    public String getToday() {
        return today;
    }



    public boolean isEnable() {
        return isEnable;
    }

    public void setCalendarDate(String calendarDate) {
        this.calendarDate = calendarDate;
    }

    public void setDaysOfWeek(String daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }



    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setScheduleType(int scheduleType) {
        this.scheduleType = scheduleType;
    }


    public void setToday(String today) {
        this.today = today;
    }

}
