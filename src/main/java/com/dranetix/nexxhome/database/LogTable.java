/*
 * Holds one log entry as a DBFlow BaseModel: device, user, screen and activity fields, exception
 * and remark text, and two forms of time. LogTable_Table reads and writes these fields through the
 * getters and setters, and Serializable lets instances be written as Java serialized objects.
 */
package com.dranetix.nexxhome.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

/**
 * Each field maps to the same-named column in LogTable_Table. The setters do no checking, so nulls
 * pass through to the adapter.
 */
public class LogTable extends BaseModel implements Serializable {

    /**
     * This is 0 on a new object until the adapter stores the key assigned by insert, and the
     * adapter treats 0 as not yet saved.
     */
    private long id;
    /**
     * A null here is written to the database as Android, and a stored NULL reads back as Android.
     */
    private String deviceType;
    private String deviceId;
    private String userId;
    private String screenName;
    private String activityType;
    private String activityName;
    private String exceptionDetail;
    private String remarks;
    /**
     * This is kept as text, so its units and format are up to the caller.
     */
    private String timeElapsed;
    private String logTimeStamp;
    /**
     * This is stored in an INTEGER column, while logTimeStamp holds time as text.
     */
    private long logMilliSeconds;

    public String getActivityName() {
        return activityName;
    }

    public String getActivityType() {
        return activityType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getExceptionDetail() {
        return exceptionDetail;
    }

    public long getId() {
        return id;
    }

    public long getLogMilliSeconds() {
        return logMilliSeconds;
    }

    public String getLogTimeStamp() {
        return logTimeStamp;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getTimeElapsed() {
        return timeElapsed;
    }

    public String getUserId() {
        return userId;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setExceptionDetail(String exceptionDetail) {
        this.exceptionDetail = exceptionDetail;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLogMilliSeconds(long logMilliSeconds) {
        this.logMilliSeconds = logMilliSeconds;
    }

    public void setLogTimeStamp(String logTimeStamp) {
        this.logTimeStamp = logTimeStamp;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setTimeElapsed(String timeElapsed) {
        this.timeElapsed = timeElapsed;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
