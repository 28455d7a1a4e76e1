/*
 * A device schedule entry mapped from JSON with a structured CalendarDate, a list of DaysOfWeek,
 * event and schedule type codes, an enabled flag and several timestamp strings. ScheduleInfoGet
 * binds the same keys to simpler types, so the class chosen must match the payload's shapes.
 * Because it is Serializable, CalendarDate and DaysOfWeek must be Serializable too for Java
 * serialization to succeed.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ScheduleInfo implements Serializable {

    @SerializedName("ActivityTimeStamp")
    @Expose
    private String activityTimeStamp;
    /**
     * Parsed as an object; a JSON string under CalendarDate makes Gson throw, and ScheduleInfoGet
     * covers that shape with a String.
     */
    @SerializedName("CalendarDate")
    @Expose
    private CalendarDate calendarDate;
    /**
     * Null unless the JSON carries DaysOfWeek, so an absent key stays distinct from an empty
     * array.
     */
    @SerializedName("DaysOfWeek")
    @Expose
    private List<DaysOfWeek> daysOfWeek = null;
    @SerializedName("DeviceId")
    @Expose
    private String deviceId;
    @SerializedName("DeviceScheduleId")
    @Expose
    private String deviceScheduleId;
    /**
     * Integer codes whose meanings are not defined here; a missing key reads as 0, which looks the
     * same as an explicit 0.
     */
    @SerializedName("EventType")
    @Expose
    private int eventType;
    /**
     * Mapped to IsEnabled even though the field is named isEnable; read with isEnable and written
     * with setEnable.
     */
    @SerializedName("IsEnabled")
    @Expose
    private boolean isEnable;
    @SerializedName("ScheduleType")
    @Expose
    private int scheduleType;
    /**
     * The JSON key is SubmittedOn, while the Java name and its accessors use submitedOn.
     */
    @SerializedName("SubmittedOn")
    @Expose
    private String submitedOn;
    @SerializedName("Today")
    @Expose
    private String today;
    @SerializedName("UserTimeZone")
    @Expose
    private String userTimeZone;

    public String getActivityTimeStamp() {
        return activityTimeStamp;
    }

    public CalendarDate getCalendarDate() {
        return calendarDate;
    }

    public List<DaysOfWeek> getDaysOfWeek() {
        return daysOfWeek;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceScheduleId() {
        return deviceScheduleId;
    }

    public int getEventType() {
        return eventType;
    }

    public int getScheduleType() {
        return scheduleType;
    }

    public String getSubmitedOn() {
        return submitedOn;
    }

    public String getToday() {
        return today;
    }

    public String getUserTimeZone() {
        return userTimeZone;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setActivityTimeStamp(String activityTimeStamp) {
        this.activityTimeStamp = activityTimeStamp;
    }

    public void setCalendarDate(CalendarDate calendarDate) {
        this.calendarDate = calendarDate;
    }

    public void setDaysOfWeek(List<DaysOfWeek> daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceScheduleId(String deviceScheduleId) {
        this.deviceScheduleId = deviceScheduleId;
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

    public void setSubmitedOn(String submitedOn) {
        this.submitedOn = submitedOn;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public void setUserTimeZone(String userTimeZone) {
        this.userTimeZone = userTimeZone;
    }
}
