/*
 * Holds one device activity entry with its nested History list and moves it between Android
 * components through a Parcel. writeToParcel writes nine values in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. displayMessage, unlike
 * the other fields, carries no Gson annotations; it is set through its setter or restored from a
 * Parcel.
 */
package com.dranetix.nexxhome.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Device activity record. Gson fills it from JSON, and it is passed between screens as a
 * Parcelable with all its fields.
 */
public class HistoryInfo implements Parcelable {

    /**
     * Android looks up this public static field named CREATOR to rebuild instances, so its name,
     * modifiers and type must stay as they are.
     */
    public static final Creator<HistoryInfo> CREATOR = new Creator<HistoryInfo>() {
        @Override
        public HistoryInfo createFromParcel(Parcel in) {
            return new HistoryInfo(in);
        }

        @Override
        public HistoryInfo[] newArray(int size) {
            return new HistoryInfo[size];
        }
    };
    @SerializedName("ActivityDate")
    @Expose
    private String activityDate;
    @SerializedName("ActivityTiming")
    @Expose
    private Object activityTiming;
    @SerializedName("DeviceId")
    @Expose
    private String deviceId;
    @SerializedName("DeviceName")
    @Expose
    private String deviceName;
    @SerializedName("DeviceType")
    @Expose
    private String deviceType;
    @SerializedName("LastUpdateTimestamp")
    @Expose
    private String lastUpdateTimestamp;
    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("MouldedDeviceActivity")
    @Expose
    private List<History> histories = null;
    private String displayMessage;

    /**
     * The reads must match writeToParcel in count and order.
     */
    protected HistoryInfo(Parcel in) {
        activityDate = in.readString();
        // writeValue and readValue tag the runtime type, so this untyped field round-trips as long
        // as Gson gave it a type a Parcel can write, such as a String or Double.
        activityTiming = in.readValue(getClass().getClassLoader());
        deviceId = in.readString();
        deviceName = in.readString();
        deviceType = in.readString();
        lastUpdateTimestamp = in.readString();
        message = in.readString();
        // readArrayList returns null when a null list was written; otherwise each History element,
        // written by writeValue as a Serializable, comes back as a deserialized copy.
        histories = in.readArrayList(History.class.getClassLoader());
        displayMessage = in.readString();
    }

    private void HistoryInfo() {
    }

    public static Creator<HistoryInfo> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getActivityDate() {
        return activityDate;
    }

    public Object getActivityTiming() {
        return activityTiming;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public List<History> getHistories() {
        return histories;
    }

    public String getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setActivityDate(String activityDate) {
        this.activityDate = activityDate;
    }

    public void setActivityTiming(Object activityTiming) {
        this.activityTiming = activityTiming;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    public void setHistories(List<History> histories) {
        this.histories = histories;
    }

    public void setLastUpdateTimestamp(String lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Any field added here needs a matching read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // lastUpdateTimestamp and message are both strings, so swapping their writes without
        // swapping the reads would not throw; the receiver would silently get the two values
        // exchanged.
        parcel.writeString(activityDate);
        parcel.writeValue(activityTiming);
        parcel.writeString(deviceId);
        parcel.writeString(deviceName);
        parcel.writeString(deviceType);
        parcel.writeString(lastUpdateTimestamp);
        parcel.writeString(message);
        // writeList writes the size, or -1 for a null list, and then each element through
        // writeValue.
        parcel.writeList(histories);
        parcel.writeString(displayMessage);
    }
}
