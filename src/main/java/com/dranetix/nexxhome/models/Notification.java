/*
 * Serializable Gson holder for one device's notification settings. It records which events notify,
 * which of them a sharing user may enable, the delivery channels in the nested NotifyVia, a snooze
 * window in the nested SnoozeSensorTime, and a temporary-disable count. Several flags are read
 * through both a Boolean getX and a boolean isX and have both Boolean and boolean setters.
 * getNotifyVia rebuilds the channel object when it is null, so callers can read or update channels
 * without a null check; snoozeSensorTime has no such guard.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Notification implements Serializable {

    /**
     * Like every primitive boolean here, this stays false when the key is missing or its JSON
     * value is null, so an absent setting reads as off.
     */
    @SerializedName("CloseNotification")
    @Expose
    private boolean closeNotification;
    @SerializedName("DeviceId")
    @Expose
    private String deviceId;
    @SerializedName("DeviceName")
    @Expose
    private String deviceName;
    @SerializedName("DeviceNickName")
    @Expose
    private String deviceNickName;
    @SerializedName("GroupMonitoring")
    @Expose
    private boolean groupMonitoring;
    @SerializedName("HelpText")
    @Expose
    private String helpText;
    @SerializedName("LeftOpenNotification")
    @Expose
    private boolean leftOpenNotification;
    @SerializedName("NotifyOnArm")
    @Expose
    private boolean notifyOnArm;
    @SerializedName("NotifyOnDisarm")
    @Expose
    private boolean notifyOnDisarm;
    @SerializedName("NotifyOnSensorActivity")
    @Expose
    private boolean notifyOnSensorActivity;
    /**
     * The initializer runs when Gson builds the object through the implicit default constructor,
     * but an explicit "NotifyVia": null or setNotifyVia(null) still leaves the field null, which
     * getNotifyVia repairs.
     */
    @SerializedName("NotifyVia")
    @Expose
    private NotifyVia notifyVia = new NotifyVia();
    @SerializedName("OpenNotification")
    @Expose
    private boolean openNotification;
    @SerializedName("SharingCloseNotifyAllowed")
    @Expose
    private boolean sharingCloseNotifyAllowed;
    @SerializedName("SharingOpenNotifyAllowed")
    @Expose
    private boolean sharingOpenNotifyAllowed;
    @SerializedName("SharingOpenReminderAllowed")
    @Expose
    private boolean sharingOpenReminderAllowed;
    @SerializedName("AllowSharingArmNotification")
    @Expose
    private boolean allowSharingArmNotification;
    @SerializedName("AllowSharingDisarmNotification")
    @Expose
    private boolean allowSharingDisarmNotification;
    @SerializedName("AllowSharingGroupMonitoring")
    @Expose
    private boolean allowSharingGroupMonitoring;
    @SerializedName("AllowSharingSensorNotification")
    @Expose
    private boolean allowSharingSensorNotification;
    @SerializedName("SnoozeSensorRecurring")
    @Expose
    private boolean snoozeSensorRecurring;
    /**
     * Has no default object, so it stays null when the key is absent.
     */
    @SerializedName("SnoozeSensorTime")
    @Expose
    private SnoozeSensorTime snoozeSensorTime;
    @SerializedName("SmartDisarmNotification")
    @Expose
    private boolean smartDisarmNotification;
    /**
     * Primitive int, so a missing key reads as 0, the same as an explicit 0.
     */
    @SerializedName("TemporaryDisableNotifications")
    @Expose
    private int temporaryDisableNotifications;
    @SerializedName("VoiceNotification")
    @Expose
    private boolean voiceNotification;

    /**
     * Autoboxes the primitive field, so it never returns null and always equals
     * isCloseNotification; the other Boolean getters for primitive fields behave the same way.
     */
    public Boolean getCloseNotification() {
        return closeNotification;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceNickName() {
        return deviceNickName;
    }

    public String getHelpText() {
        return helpText;
    }

    public Boolean getLeftOpenNotification() {
        return leftOpenNotification;
    }

    public Boolean getNotifyOnArm() {
        return notifyOnArm;
    }

    public Boolean getNotifyOnDisarm() {
        return notifyOnDisarm;
    }

    public Boolean getNotifyOnSensorActivity() {
        return notifyOnSensorActivity;
    }

    /**
     * The first call after the field became null stores a new NotifyVia with all four channels
     * false, and later calls return that same instance. Setters called on the returned object
     * therefore change this Notification.
     */
    public NotifyVia getNotifyVia() {
        if (notifyVia == null)
            notifyVia = new NotifyVia();
        return notifyVia;
    }

    public Boolean getOpenNotification() {
        return openNotification;
    }

    public Boolean getSharingCloseNotifyAllowed() {
        return sharingCloseNotifyAllowed;
    }

    public Boolean getSharingOpenNotifyAllowed() {
        return sharingOpenNotifyAllowed;
    }

    public Boolean getSharingOpenReminderAllowed() {
        return sharingOpenReminderAllowed;
    }

    /**
     * Returns null when the JSON had no "SnoozeSensorTime" object; callers must check before
     * reading start or end.
     */
    public SnoozeSensorTime getSnoozeSensorTime() {
        return snoozeSensorTime;
    }

    public int getTemporaryDisableNotifications() {
        return temporaryDisableNotifications;
    }

    public Boolean getVoiceNotification() {
        return voiceNotification;
    }

    /**
     * The allowSharing flags have only isX getters and primitive setters, unlike the sharing flags
     * above, which also offer Boolean accessors.
     */
    public boolean isAllowSharingArmNotification() {
        return allowSharingArmNotification;
    }

    public boolean isAllowSharingDisarmNotification() {
        return allowSharingDisarmNotification;
    }

    public boolean isAllowSharingGroupMonitoring() {
        return allowSharingGroupMonitoring;
    }

    public boolean isAllowSharingSensorNotification() {
        return allowSharingSensorNotification;
    }

    public boolean isCloseNotification() {
        return closeNotification;
    }

    public boolean isGroupMonitoring() {
        return groupMonitoring;
    }

    public boolean isLeftOpenNotification() {
        return leftOpenNotification;
    }

    public boolean isNotifyOnArm() {
        return notifyOnArm;
    }

    public boolean isNotifyOnDisarm() {
        return notifyOnDisarm;
    }

    public boolean isNotifyOnSensorActivity() {
        return notifyOnSensorActivity;
    }

    public boolean isOpenNotification() {
        return openNotification;
    }

    public boolean isSharingCloseNotifyAllowed() {
        return sharingCloseNotifyAllowed;
    }

    public boolean isSharingOpenNotifyAllowed() {
        return sharingOpenNotifyAllowed;
    }

    public boolean isSharingOpenReminderAllowed() {
        return sharingOpenReminderAllowed;
    }

    /**
     * smartDisarmNotification and snoozeSensorRecurring likewise have only primitive accessors.
     */
    public boolean isSmartDisarmNotification() {
        return smartDisarmNotification;
    }

    public boolean isSnoozeSensorRecurring() {
        return snoozeSensorRecurring;
    }

    public boolean isVoiceNotification() {
        return voiceNotification;
    }

    public void setAllowSharingArmNotification(boolean allowSharingArmNotification) {
        this.allowSharingArmNotification = allowSharingArmNotification;
    }

    public void setAllowSharingDisarmNotification(boolean allowSharingDisarmNotification) {
        this.allowSharingDisarmNotification = allowSharingDisarmNotification;
    }

    public void setAllowSharingGroupMonitoring(boolean allowSharingGroupMonitoring) {
        this.allowSharingGroupMonitoring = allowSharingGroupMonitoring;
    }

    public void setAllowSharingSensorNotification(boolean allowSharingSensorNotification) {
        this.allowSharingSensorNotification = allowSharingSensorNotification;
    }

    /**
     * This overload unboxes its argument, so passing a null Boolean throws NullPointerException
     * before anything is stored.
     */
    public void setCloseNotification(Boolean closeNotification) {
        this.closeNotification = closeNotification;
    }

    /**
     * A boolean argument selects this overload and a Boolean selects the one above; both end in
     * the same primitive field.
     */
    public void setCloseNotification(boolean closeNotification) {
        this.closeNotification = closeNotification;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceNickName(String deviceNickName) {
        this.deviceNickName = deviceNickName;
    }

    public void setGroupMonitoring(boolean groupMonitoring) {
        this.groupMonitoring = groupMonitoring;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    /**
     * Same Boolean and boolean overload pair as for closeNotification; the Boolean form throws on
     * null.
     */
    public void setLeftOpenNotification(Boolean leftOpenNotification) {
        this.leftOpenNotification = leftOpenNotification;
    }

    public void setLeftOpenNotification(boolean leftOpenNotification) {
        this.leftOpenNotification = leftOpenNotification;
    }

    public void setNotifyOnArm(Boolean notifyOnArm) {
        this.notifyOnArm = notifyOnArm;
    }

    public void setNotifyOnArm(boolean notifyOnArm) {
        this.notifyOnArm = notifyOnArm;
    }

    public void setNotifyOnDisarm(Boolean notifyOnDisarm) {
        this.notifyOnDisarm = notifyOnDisarm;
    }

    public void setNotifyOnDisarm(boolean notifyOnDisarm) {
        this.notifyOnDisarm = notifyOnDisarm;
    }

    /**
     * Only a primitive setter exists for this flag, although getNotifyOnSensorActivity returns a
     * Boolean.
     */
    public void setNotifyOnSensorActivity(boolean notifyOnSensorActivity) {
        this.notifyOnSensorActivity = notifyOnSensorActivity;
    }

    /**
     * Accepts null; the next getNotifyVia call then installs a new NotifyVia with all channels
     * false.
     */
    public void setNotifyVia(NotifyVia notifyVia) {
        this.notifyVia = notifyVia;
    }

    public void setOpenNotification(Boolean openNotification) {
        this.openNotification = openNotification;
    }

    public void setOpenNotification(boolean openNotification) {
        this.openNotification = openNotification;
    }

    public void setSharingCloseNotifyAllowed(Boolean sharingCloseNotifyAllowed) {
        this.sharingCloseNotifyAllowed = sharingCloseNotifyAllowed;
    }

    public void setSharingCloseNotifyAllowed(boolean sharingCloseNotifyAllowed) {
        this.sharingCloseNotifyAllowed = sharingCloseNotifyAllowed;
    }

    public void setSharingOpenNotifyAllowed(Boolean sharingOpenNotifyAllowed) {
        this.sharingOpenNotifyAllowed = sharingOpenNotifyAllowed;
    }

    public void setSharingOpenNotifyAllowed(boolean sharingOpenNotifyAllowed) {
        this.sharingOpenNotifyAllowed = sharingOpenNotifyAllowed;
    }

    public void setSharingOpenReminderAllowed(Boolean sharingOpenReminderAllowed) {
        this.sharingOpenReminderAllowed = sharingOpenReminderAllowed;
    }

    public void setSharingOpenReminderAllowed(boolean sharingOpenReminderAllowed) {
        this.sharingOpenReminderAllowed = sharingOpenReminderAllowed;
    }

    public void setSmartDisarmNotification(boolean smartDisarmNotification) {
        this.smartDisarmNotification = smartDisarmNotification;
    }

    public void setSnoozeSensorRecurring(boolean snoozeSensorRecurring) {
        this.snoozeSensorRecurring = snoozeSensorRecurring;
    }

    public void setSnoozeSensorTime(SnoozeSensorTime snoozeSensorTime) {
        this.snoozeSensorTime = snoozeSensorTime;
    }

    /**
     * Stores any int as given, including negatives; nothing here bounds the value.
     */
    public void setTemporaryDisableNotifications(int temporaryDisableNotifications) {
        this.temporaryDisableNotifications = temporaryDisableNotifications;
    }

    public void setVoiceNotification(Boolean voiceNotification) {
        this.voiceNotification = voiceNotification;
    }

    public void setVoiceNotification(boolean voiceNotification) {
        this.voiceNotification = voiceNotification;
    }

    /**
     * Delivery channels, one boolean per channel. A new instance has all four false. It is
     * Serializable so it goes along when the enclosing Notification is serialized.
     */
    public static class NotifyVia implements Serializable {

        @SerializedName("Email")
        @Expose
        private boolean email;
        @SerializedName("Push")
        @Expose
        private boolean push;
        @SerializedName("Sms")
        @Expose
        private boolean sms;
        @SerializedName("Voice")
        @Expose
        private boolean voice;

        public boolean isEmail() {
            return email;
        }

        public boolean isPush() {
            return push;
        }

        public boolean isSms() {
            return sms;
        }

        public boolean isVoice() {
            return voice;
        }

        /**
         * The instance returned by getNotifyVia is the one the Notification holds, so these
         * setters change its settings directly.
         */
        public void setEmail(boolean email) {
            this.email = email;
        }

        public void setPush(boolean push) {
            this.push = push;
        }

        public void setSms(boolean sms) {
            this.sms = sms;
        }

        public void setVoice(boolean voice) {
            this.voice = voice;
        }
    }

    /**
     * Keeps the start and end of the snooze window as the raw strings from "start" and "end"; this
     * class neither parses nor compares them.
     */
    public static class SnoozeSensorTime implements Serializable {

        @SerializedName("end")
        @Expose
        private String end;
        @SerializedName("start")
        @Expose
        private String start;

        public String getEnd() {
            return end;
        }

        public String getStart() {
            return start;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        /**
         * Start and end are set independently, so a caller changing the window must set both to
         * keep them consistent.
         */
        public void setStart(String start) {
            this.start = start;
        }
    }
}
