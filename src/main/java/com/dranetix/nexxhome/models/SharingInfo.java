/*
 * Carries one share of a device with another user, as Gson maps it from JSON, and turns its
 * boolean flags into a titled permission list. getPermission(type, isBleConnect) picks a string
 * array resource by device type and link. It then asks the private getPermission(title) which flag
 * each title stands for. setPermission(title, allow) writes back through the same title-to-field
 * table, so a title taken from the list can be stored again by passing it back. Both switches must
 * list the same titles and fields, or a read and a later write would touch different flags.
 */
package com.dranetix.nexxhome.models;

import android.content.res.Resources;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Device and sharing related information. The list of permission titles is read
 * from a string array resource chosen by the type of device.
 */
public class SharingInfo implements Serializable {

    /**
     * Read by both isEnabled and isIsEnabled, and written by both setEnabled and setIsEnabled.
     */
    @SerializedName("IsEnabled")
    @Expose
    private boolean isEnabled;

    @SerializedName("DeviceId")
    @Expose
    private String deviceId;
    @SerializedName("DeviceNickName")
    @Expose
    private String deviceNickName;
    @SerializedName("HelpText")
    @Expose
    private String helpText;
    @SerializedName("DeviceName")
    @Expose
    private String deviceName;
    @SerializedName("SharingFullName")
    @Expose
    private String sharingFullName;
    @SerializedName("SharingEmail")
    @Expose
    private String sharingEmail;
    /**
     * Start and end dates are held as the server's strings. The permission list reports the
     * between-days title from allowBetweenDates, not from these strings.
     */
    @SerializedName("StartDate")
    @Expose
    private String startDate;
    @SerializedName("EndDate")
    @Expose
    private String endDate;
    @SerializedName("AutoOpenAllowed")
    @Expose
    private boolean autoOpenAllowed;
    @SerializedName("SchedulingAllowed")
    @Expose
    private boolean schedulingAllowed;
    @SerializedName("TimerAllowed")
    @Expose
    private boolean timerAllowed;
    @SerializedName("AllowArm")
    @Expose
    private boolean allowArm;
    @SerializedName("AllowDisarm")
    @Expose
    private boolean allowDisarm;

    @SerializedName("AllowSharingArmNotification")
    @Expose
    private boolean allowSharingArmNotification;
    @SerializedName("AllowSharingDisarmNotification")
    @Expose
    private boolean allowSharingDisarmNotification;
    @SerializedName("AllowSharingSensorNotification")
    @Expose
    private boolean allowSharingSensorNotification;

    @SerializedName("AllowSharingGroupMonitoring")
    @Expose
    private boolean allowSharingGroupMonitoring;

    @SerializedName("HistoryViewAllowed")
    @Expose
    private boolean historyViewAllowed;
    @SerializedName("OnlyBleActivationAllow")
    @Expose
    private boolean onlyBleActivationAllow;

    /**
     * Each of these three flags answers to two or three titles in the switches; for example, both
     * the On and the Open notification titles map to sharingOpenNotifyAllowed.
     */
    @SerializedName("SharingOpenNotifyAllowed")
    @Expose
    private boolean sharingOpenNotifyAllowed;
    @SerializedName("SharingCloseNotifyAllowed")
    @Expose
    private boolean sharingCloseNotifyAllowed;
    @SerializedName("SharingOpenReminderAllowed")
    @Expose
    private boolean sharingOpenReminderAllowed;

    private boolean allowBetweenDates;


    /**
     * Maps a permission title to its flag by an exact, case-sensitive string match. Several
     * wordings share one flag; for example, "Allow Off notification" and "Allow Close
     * notification" both return sharingCloseNotifyAllowed. A title that is not listed returns
     * false, so a new resource string shows as not allowed until a case is added here and in
     * setPermission. A null title throws NullPointerException from the String switch.
     */
    private boolean getPermission(final String strPermission) {
        boolean isPermission;
        switch (strPermission) {
            // The On and Open titles are two wordings of the same permission, so both read one
            // field.
            case "Allow On notification":
            case "Allow Open notification":
                isPermission = sharingOpenNotifyAllowed;
                break;
            case "Allow Off notification":
            case "Allow Close notification":
                isPermission = sharingCloseNotifyAllowed;
                break;
            // Three reminder wordings, including the Arm one, share sharingOpenReminderAllowed.
            case "Allow On reminder notification":
            case "Allow Open reminder notification":
            case "Allow Arm reminder notification":
                isPermission = sharingOpenReminderAllowed;
                break;
            case "Allow to Disarm":
                isPermission = allowDisarm;
                break;
            case "Allow to Arm":
                isPermission = allowArm;
                break;
            case "Allow Arm notification":
                isPermission = allowSharingArmNotification;
                break;
            case "Allow Disarm notification":
                isPermission = allowSharingDisarmNotification;
                break;
            case "Allow Zones notification":
                isPermission = allowSharingSensorNotification;
                break;
            // "Allow Just Drive" is backed by autoOpenAllowed, the same field that the
            // AutoOpenAllowed JSON key fills.
            case "Allow Just Drive":
                isPermission = autoOpenAllowed;
                break;
            case "Only Bluetooth Activation Allow":
                isPermission = onlyBleActivationAllow;
                break;
            case "Allow Scheduling":
                isPermission = schedulingAllowed;
                break;
            case "Allow Timer":
                isPermission = timerAllowed;
                break;
            case "Allow History View":
                isPermission = historyViewAllowed;
                break;
            case "Allow Group Monitoring":
                isPermission = allowSharingGroupMonitoring;
                break;
            // Backed by allowBetweenDates, the only flag without a JSON key.
            case "Allow Access Only between these days":
                isPermission = allowBetweenDates;
                break;
            // An unknown title reads as not allowed rather than failing.
            default:
                isPermission = false;
                break;
        }

        return isPermission;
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

    public String getEndDate() {
        return endDate;
    }

    public String getHelpText() {
        return helpText;
    }

    /**
     * Builds a fresh list with one entry per string in the array chosen for the device type, in
     * the array's order; each entry holds the title and its current flag from
     * getPermission(title). The type is matched ignoring case, so "nexxgate" and "NexxGate" take
     * the same branch. A null type throws NullPointerException at the first equalsIgnoreCase, and
     * any unmatched type returns an empty list. Editing an entry in the result does not change
     * this object; write changes back with setPermission.
     */
    public List<SharedUserPermission> getPermission(String type, boolean isBleConnect) {
        List<SharedUserPermission> permissionList = new ArrayList<>();
        String array[] = null;
        // Garage and gate share two arrays and are the only types where isBleConnect matters; for
        // example, type "NexxGarage" with isBleConnect false loads wifi_shared_permission.
        if (type.equalsIgnoreCase("NexxGarage") || type.equalsIgnoreCase("NexxGate")) {
            if (isBleConnect) {
                // Resources come from the context of the object returned by
                // NexxHomeApplication.get_instance(), so that instance must exist before this
                // runs.
                array = NexxHomeApplication.get_instance().getApplicationContext().getResources().getStringArray(R.array.ble_shared_permission);
            } else {
                array = NexxHomeApplication.get_instance().getApplicationContext().getResources().getStringArray(R.array.wifi_shared_permission);
            }
        } else if (type.equalsIgnoreCase("NexxAlarm")) {
            array = NexxHomeApplication.get_instance().getApplicationContext().getResources().getStringArray(R.array.alarm_shared_permission);
        } else if (type.equalsIgnoreCase("NexxPlug")) {
            array = NexxHomeApplication.get_instance().getApplicationContext().getResources().getStringArray(R.array.plug_shared_permission);
        }
        // Guards the unmatched-type case, where no array was loaded and the list stays empty.
        if (array != null) {
            for (String str : array) {
                SharedUserPermission permission = new SharedUserPermission();
                permission.setTitle(str);
                // Each title is looked up on its own, so a resource string missing from the
                // private switch comes out as false.
                permission.setPermissionAllow(getPermission(str));
                permissionList.add(permission);
            }
        }
        return permissionList;
    }

    public String getSharingEmail() {
        return sharingEmail;
    }

    public String getSharingFullName() {
        return sharingFullName;
    }

    public String getStartDate() {
        return startDate;
    }

    public boolean isAllowArm() {
        return allowArm;
    }

    public boolean isAllowBetweenDates() {
        return allowBetweenDates;
    }

    public boolean isAllowDisarm() {
        return allowDisarm;
    }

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

    public boolean isAutoOpenAllowed() {
        return autoOpenAllowed;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isHistoryViewAllowed() {
        return historyViewAllowed;
    }

    /**
     * Reads the same field as isEnabled.
     */
    public boolean isIsEnabled() {
        return isEnabled;
    }

    public boolean isOnlyBleActivationAllow() {
        return onlyBleActivationAllow;
    }

    public boolean isSchedulingAllowed() {
        return schedulingAllowed;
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

    public boolean isTimerAllowed() {
        return timerAllowed;
    }

    public void setAllowArm(boolean allowArm) {
        this.allowArm = allowArm;
    }

    public void setAllowBetweenDates(boolean allowBetweenDates) {
        this.allowBetweenDates = allowBetweenDates;
    }

    public void setAllowDisarm(boolean allowDisarm) {
        this.allowDisarm = allowDisarm;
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

    public void setAutoOpenAllowed(boolean autoOpenAllowed) {
        this.autoOpenAllowed = autoOpenAllowed;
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

    /**
     * Writes the same field as setIsEnabled.
     */
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public void setHistoryViewAllowed(boolean historyViewAllowed) {
        this.historyViewAllowed = historyViewAllowed;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setOnlyBleActivationAllow(boolean onlyBleActivationAllow) {
        this.onlyBleActivationAllow = onlyBleActivationAllow;
    }

    /**
     * Stores isAllow into the flag a title stands for, using the same title table as
     * getPermission(title), so passing back a SharedUserPermission's title and value round-trips.
     * Titles that share a flag, such as the On and Open notification ones, overwrite each other,
     * so the last call wins. With no default case, an unknown title changes nothing and raises no
     * error; a null title throws NullPointerException.
     */
    public void setPermission(String strPermission, boolean isAllow) {

        switch (strPermission) {
            case "Allow On notification":
            case "Allow Open notification":
                sharingOpenNotifyAllowed = isAllow;
                break;
            case "Allow Off notification":
            case "Allow Close notification":
                sharingCloseNotifyAllowed = isAllow;
                break;
            case "Allow On reminder notification":
            case "Allow Open reminder notification":
            case "Allow Arm reminder notification":
                sharingOpenReminderAllowed = isAllow;
                break;
            case "Allow to Disarm":
                allowDisarm = isAllow;
                break;
            case "Allow to Arm":
                allowArm = isAllow;
                break;
            case "Allow Arm notification":
                allowSharingArmNotification = isAllow;
                break;
            case "Allow Disarm notification":
                allowSharingDisarmNotification = isAllow;
                break;
            case "Allow Zones notification":
                allowSharingSensorNotification = isAllow;
                break;
            case "Allow Just Drive":
                autoOpenAllowed = isAllow;
                break;
            case "Only Bluetooth Activation Allow":
                onlyBleActivationAllow = isAllow;
                break;
            case "Allow Scheduling":
                schedulingAllowed = isAllow;
                break;
            case "Allow Timer":
                timerAllowed = isAllow;
                break;
            case "Allow History View":
                historyViewAllowed = isAllow;
                break;
            case "Allow Group Monitoring":
                allowSharingGroupMonitoring = isAllow;
                break;
            // Besides setAllowBetweenDates, this is the only way allowBetweenDates gets set.
            case "Allow Access Only between these days":
                allowBetweenDates = isAllow;
                break;
        }
    }

    public void setSchedulingAllowed(boolean schedulingAllowed) {
        this.schedulingAllowed = schedulingAllowed;
    }

    public void setSharingCloseNotifyAllowed(boolean sharingCloseNotifyAllowed) {
        this.sharingCloseNotifyAllowed = sharingCloseNotifyAllowed;
    }

    public void setSharingEmail(String sharingEmail) {
        this.sharingEmail = sharingEmail;
    }

    public void setSharingFullName(String sharingFullName) {
        this.sharingFullName = sharingFullName;
    }

    public void setSharingOpenNotifyAllowed(boolean sharingOpenNotifyAllowed) {
        this.sharingOpenNotifyAllowed = sharingOpenNotifyAllowed;
    }

    public void setSharingOpenReminderAllowed(boolean sharingOpenReminderAllowed) {
        this.sharingOpenReminderAllowed = sharingOpenReminderAllowed;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTimerAllowed(boolean timerAllowed) {
        this.timerAllowed = timerAllowed;
    }
}
