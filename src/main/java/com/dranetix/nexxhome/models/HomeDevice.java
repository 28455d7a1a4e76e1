/*
 * Models one home device (an alarm panel or a relay-driven device), filled by Gson from the
 * server's JSON, and sends activation commands for it over the network or over Bluetooth LE. On
 * the network path, changeDeviceStatus and armStayActivation build a DeviceActivationRequest and
 * pass it to activation. That method calls DeviceApiClient.activateDevice and turns the HTTP
 * outcome into ApiResponse callbacks. On the Bluetooth path, activateWithCommand builds a
 * parenthesised packet and registers its listeners on the shared BLEManager, then scans or
 * connects; it authenticates with scheduleAuthentication and sends the packet two seconds after
 * authentication succeeds. The instance fields packetSent and index are shared with those
 * asynchronous callbacks, which report to an OnBluetoothActivationListener, mostly on the UI
 * thread.
 */
package com.dranetix.nexxhome.models;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.BLEManager;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.OnBLEListener;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import retrofit2.Response;

/**
 * Each annotated field maps the server JSON key in its SerializedName to a Java field. Gson writes
 * these fields directly, so setter rules such as the one in setGestureActionType do not apply to
 * values read from JSON.
 */
public class HomeDevice implements Serializable {
    @Expose
    @SerializedName("SignalStrength")
    private String signalStrength;
    @Expose
    @SerializedName("VoiceCommand")
    private int voiceCommand;
    @Expose
    @SerializedName("ActivityTimeStamp")
    private String activityTimeStamp;
    @Expose
    @SerializedName("DeviceStatusName")
    private String deviceStatusName;
    @Expose
    @SerializedName("DeviceStatus")
    private int deviceStatus;
    @Expose
    @SerializedName("LastActivityTimestamp")
    private String lastActivityTimestamp;
    @Expose
    @SerializedName("SharingOpenReminderAllowed")
    private boolean sharingOpenReminderAllowed;
    @Expose
    @SerializedName("HistoryViewAllowed")
    private boolean historyViewAllowed;
    @Expose
    @SerializedName("AllowSharedUserClose")
    private boolean allowSharedUserClose;
    @Expose
    @SerializedName("AutoOpenAllowed")
    private boolean autoOpenAllowed;
    @Expose
    @SerializedName("TimerAllowed")
    private boolean timerAllowed;
    @Expose
    @SerializedName("SmartOpenNotification")
    private boolean smartOpenNotification;
    @Expose
    @SerializedName("SchedulingAllowed")
    private boolean schedulingAllowed;
    @Expose
    @SerializedName("AllowSharedUserOpen")
    private boolean allowSharedUserOpen;
    @Expose
    @SerializedName("LeftOpenNotification")
    private boolean leftOpenNotification;
    @Expose
    @SerializedName("IsNotificationAllowed")
    private boolean isNotificationAllowed;
    /**
     * Boxed Boolean rather than boolean, so it stays null when the key is missing and callers of
     * isBatteryLow must allow for null before unboxing.
     */
    @Expose
    @SerializedName("IsWirelessSensorLowBattery")
    private Boolean isBatteryLow;
    @Expose
    @SerializedName("IsEnabled")
    private boolean isEnabled;
    @Expose
    @SerializedName("IsFavorite")
    private boolean isFavorite;
    @Expose
    @SerializedName("OnlyBleActivationAllow")
    private boolean onlyBleActivationAllow;
    @Expose
    @SerializedName("VendorDeviceId")
    private String vendorDeviceId;
    @Expose
    @SerializedName("WifiName")
    private String wifiName;
    @Expose
    @SerializedName("AlarmBrandCode")
    private String alarmBrandCode;
    @Expose
    @SerializedName("LastUpdateTimestamp")
    private String lastUpdateTimestamp;
    @Expose
    @SerializedName("NoOpenZones")
    private int noOpenZones;
    @Expose
    @SerializedName("DeviceNickName")
    private String deviceNickName;
    /**
     * Nested object whose latitude and longitude are copied into the AUTO activation request; it
     * may be null, and changeDeviceStatus sends empty strings in that case.
     */
    @SerializedName("DeviceJustDrive")
    @Expose
    private AutoOpen deviceJustDrive;
    @Expose
    @SerializedName("DeviceType")
    private String deviceType;
    @Expose
    @SerializedName("IsOnline")
    private boolean online;
    /**
     * Read by every Bluetooth step as the device's identifier for BLEManager: scanning, matching
     * the advertised name, connecting, authenticating and sending.
     */
    @Expose
    @SerializedName("ConnectionInfo")
    private String connectionInfo;
    @Expose
    @SerializedName("ProductCode")
    private String productCode;
    @Expose
    @SerializedName("NotificationState")
    private int notificationState;
    @Expose
    @SerializedName("AccountId")
    private String accountId;
    @Expose
    @SerializedName("DeviceId")
    private String deviceId;
    /**
     * Kept as the raw server string; getAddedDate converts it to a local Date on each call.
     */
    @Expose
    @SerializedName("AddedDate")
    private String addedDate;
    @Expose
    @SerializedName("OwnerEmail")
    private String ownerEmail;
    @Expose
    @SerializedName("LastOperationTimestamp")
    private String lastOperationTimestamp;
    @Expose
    @SerializedName("OwnerUserId")
    private String ownerUserId;
    @Expose
    @SerializedName("DeviceFirmwareVer")
    private String firmwareVer;
    /**
     * Starts at 20 so an object built with the no-argument constructor, or parsed from JSON
     * without this key, already holds the value that setGestureActionType substitutes for zero.
     */
    @Expose
    @SerializedName("GestureActionType")
    private int gestureActionType = 20;

    /**
     * Position of this device in the caller's list, not taken from JSON; each
     * OnBluetoothActivationListener callback passes it back so the caller knows which row to
     * update.
     */
    int index = 0;

    public String getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(String signalStrength) {
        this.signalStrength = signalStrength;
    }

    public int getVoiceCommand() {
        return voiceCommand;
    }

    public void setVoiceCommand(int voiceCommand) {
        this.voiceCommand = voiceCommand;
    }

    public String getActivityTimeStamp() {
        return activityTimeStamp;
    }

    public void setActivityTimeStamp(String activityTimeStamp) {
        this.activityTimeStamp = activityTimeStamp;
    }

    public String getDeviceStatusName() {
        return deviceStatusName;
    }

    public void setDeviceStatusName(String deviceStatusName) {
        this.deviceStatusName = deviceStatusName;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public String getLastActivityTimestamp() {
        return lastActivityTimestamp;
    }

    public void setLastActivityTimestamp(String lastActivityTimestamp) {
        this.lastActivityTimestamp = lastActivityTimestamp;
    }

    public boolean isSharingOpenReminderAllowed() {
        return sharingOpenReminderAllowed;
    }

    public void setSharingOpenReminderAllowed(boolean sharingOpenReminderAllowed) {
        this.sharingOpenReminderAllowed = sharingOpenReminderAllowed;
    }

    public boolean isHistoryViewAllowed() {
        return historyViewAllowed;
    }

    public void setHistoryViewAllowed(boolean historyViewAllowed) {
        this.historyViewAllowed = historyViewAllowed;
    }

    public boolean isAllowSharedUserClose() {
        return allowSharedUserClose;
    }

    public void setAllowSharedUserClose(boolean allowSharedUserClose) {
        this.allowSharedUserClose = allowSharedUserClose;
    }

    public boolean isAutoOpenAllowed() {
        return autoOpenAllowed;
    }

    public void setAutoOpenAllowed(boolean autoOpenAllowed) {
        this.autoOpenAllowed = autoOpenAllowed;
    }

    public boolean isTimerAllowed() {
        return timerAllowed;
    }

    public void setTimerAllowed(boolean timerAllowed) {
        this.timerAllowed = timerAllowed;
    }

    public boolean isSmartOpenNotification() {
        return smartOpenNotification;
    }

    public void setSmartOpenNotification(boolean smartOpenNotification) {
        this.smartOpenNotification = smartOpenNotification;
    }

    public boolean isSchedulingAllowed() {
        return schedulingAllowed;
    }

    public void setSchedulingAllowed(boolean schedulingAllowed) {
        this.schedulingAllowed = schedulingAllowed;
    }

    public boolean isAllowSharedUserOpen() {
        return allowSharedUserOpen;
    }

    public void setAllowSharedUserOpen(boolean allowSharedUserOpen) {
        this.allowSharedUserOpen = allowSharedUserOpen;
    }

    public boolean isLeftOpenNotification() {
        return leftOpenNotification;
    }

    public void setLeftOpenNotification(boolean leftOpenNotification) {
        this.leftOpenNotification = leftOpenNotification;
    }

    public boolean isNotificationAllowed() {
        return isNotificationAllowed;
    }

    public void setNotificationAllowed(boolean notificationAllowed) {
        isNotificationAllowed = notificationAllowed;
    }

    /**
     * Returns the boxed field unchanged, so the result is null when the server sent no value.
     */
    public Boolean isBatteryLow() {
        return isBatteryLow;
    }

    public void setBatteryLow(Boolean batteryLow) {
        isBatteryLow = batteryLow;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean isOnlyBleActivationAllow() {
        return onlyBleActivationAllow;
    }

    public void setOnlyBleActivationAllow(boolean onlyBleActivationAllow) {
        this.onlyBleActivationAllow = onlyBleActivationAllow;
    }

    public String getVendorDeviceId() {
        return vendorDeviceId;
    }

    public void setVendorDeviceId(String vendorDeviceId) {
        this.vendorDeviceId = vendorDeviceId;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getAlarmBrandCode() {
        return alarmBrandCode;
    }

    public void setAlarmBrandCode(String alarmBrandCode) {
        this.alarmBrandCode = alarmBrandCode;
    }

    public String getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public void setLastUpdateTimestamp(String lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
    }

    public int getNoOpenZones() {
        return noOpenZones;
    }

    public void setNoOpenZones(int noOpenZones) {
        this.noOpenZones = noOpenZones;
    }

    public String getDeviceNickName() {
        return deviceNickName;
    }

    public void setDeviceNickName(String deviceNickName) {
        this.deviceNickName = deviceNickName;
    }

    public AutoOpen getDeviceJustDrive() {
        return deviceJustDrive;
    }

    public void setDeviceJustDrive(AutoOpen deviceJustDrive) {
        this.deviceJustDrive = deviceJustDrive;
    }

    public String getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(String connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public int getNotificationState() {
        return notificationState;
    }

    public void setNotificationState(int notificationState) {
        this.notificationState = notificationState;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Reformats the stored UTC text into local "yyyy-MM-dd HH:mm:ss" text through
     * CommonUtils.convertUTCToLocal, then parses that text with a formatter using the same
     * pattern. If parsing throws ParseException, the stack trace is printed and null is returned,
     * so callers must check for null.
     */
    public Date getAddedDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date newDate = null;
        try {
            String parsedDate = CommonUtils.convertUTCToLocal("yyyy-MM-dd'T'HH:mm:ss.SSSS","yyyy-MM-dd HH:mm:ss",addedDate);
            newDate = formatter.parse(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    /**
     * Maps a missing owner email to an empty string, so callers can compare or display the result
     * without a null check.
     */
    public String getOwnerEmail() {
        return ownerEmail == null ? "" : ownerEmail;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public String getLastOperationTimestamp() {
        return lastOperationTimestamp;
    }

    public void setLastOperationTimestamp(String lastOperationTimestamp) {
        this.lastOperationTimestamp = lastOperationTimestamp;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Second accessor pair for the same isEnabled field used by isEnabled and setEnabled; both
     * pairs read and write one value.
     */
    public boolean isIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * Second accessor pair for the same isNotificationAllowed field used by isNotificationAllowed
     * and setNotificationAllowed.
     */
    public boolean isIsNotificationAllowed() {
        return isNotificationAllowed;
    }

    public void setIsNotificationAllowed(boolean isNotificationAllowed) {
        this.isNotificationAllowed = isNotificationAllowed;
    }

    public String getFirmwareVer() {
        return firmwareVer;
    }

    public void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Zero is replaced by 20: setGestureActionType(0) stores 20, while setGestureActionType(5)
     * stores 5.
     */
    public void setGestureActionType(int gestureActionType) {
        this.gestureActionType = gestureActionType == 0 ? 20 : gestureActionType;
    }

    public int getGestureActionType() {
        return gestureActionType;
    }

    /**
     * Builds and sends a network activation request using the last saved location. Only sEvent,
     * activationType, bypass, deviceStatus, deltaAutoOpenDistance and listDeltaDistances are read;
     * the result reaches apiResponse through activation.
     */
    public void changeDeviceStatus(double deltaAutoOpenDistance, String macAddress, String ssid, String deviceStatus,
                                   String activationType, String sEvent,
                                   List<Double> listDeltaDistances, String bypass, ApiResponse apiResponse) {
        // Latitude and longitude come from preferences stored elsewhere, so they hold the last
        // saved location rather than a fresh fix.
        String lat = AppPreference.getStringPreferences("lat");
        String lng = AppPreference.getStringPreferences("lng");
        DeviceActivationRequest activationRequest = new DeviceActivationRequest();
        activationRequest.setDeviceid(getDeviceId());
        activationRequest.setActivation(sEvent);
        activationRequest.setActivationType(activationType);
        activationRequest.setProductCode(getProductCode());
        activationRequest.setMobileDeviceUUID(AppPreference.getStringPreferences("deviceId"));
        activationRequest.setAppVersion(AppPreference.getStringPreferences("prefAppVersion"));
        activationRequest.setLatitude(lat);
        activationRequest.setLongitude(lng);
        activationRequest.setSentDateTime(CommonUtils.getCurrentLocalDateToUtc());
        activationRequest.setSentLocalDateTime(CommonUtils.getLogTIme());
        activationRequest.setSentDateTimeOffSet("");
        activationRequest.setDeviceNickName(getDeviceNickName());
        // Bypass zones are attached only when the string is non-empty, so an empty or null value
        // leaves that field unset on the request.
        if (bypass != null && !TextUtils.isEmpty(bypass))
            activationRequest.setBypassZones(bypass);
        // Any exception while building the additional data skips setAdditionalData at the end of
        // this block, so the request is still sent but without that section.
        try {
            DeviceActivationRequest.AdditionalData additionalData = new DeviceActivationRequest.AdditionalData();
            additionalData.setDeviceType("Android");
            additionalData.setNetwork(CommonUtils.networkType(NexxHomeApplication.get_instance().getApplicationContext()));
            // The SSID is looked up only when the network type text equals "WiFi", ignoring case;
            // on other networks the field stays unset.
            if (additionalData.getNetwork().equalsIgnoreCase("WiFi")) {
                additionalData.setSsid(CommonUtils.getCurrentSsid(NexxHomeApplication.get_instance().getApplicationContext()));
            }
            additionalData.setAlarmCode("1234");
            // Only automatic activations carry the geofence context: saved enter and exit times,
            // the activity type, the delta distance, and the device's own coordinates.
            if ("AUTO".equalsIgnoreCase(activationType)) {
                DeviceActivationRequest.DateTime dateTime = new DeviceActivationRequest.DateTime();
                // Enter and exit times are read from preference keys made by prefixing the device
                // id, so each device keeps its own pair, for example "Enter_" plus the id.
                dateTime.setEnterDatetime(AppPreference.getStringPreferences("Enter_" + getDeviceId()));
                dateTime.setExitDatetime(AppPreference.getStringPreferences("Exit_" + getDeviceId()));
                additionalData.setDateTime(dateTime);
                additionalData.setActivityType(deviceStatus);
                additionalData.setAutoOpenDelta(deltaAutoOpenDistance);
                additionalData.setDeviceLatitude(getDeviceJustDrive() != null ? getDeviceJustDrive().getLatitude() : "");
                additionalData.setDeviceLongitude(getDeviceJustDrive() != null ? getDeviceJustDrive().getLongitude() : "");
                // The distance list is attached only when non-null, and a failure while setting it
                // is caught here so the rest of the AUTO data is kept.
                if (listDeltaDistances != null)
                    try {
                        additionalData.setListDeltaDistances(listDeltaDistances);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
            activationRequest.setAdditionalData(additionalData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activation(activationRequest, apiResponse);
    }

    /**
     * Same request as changeDeviceStatus, except that the coordinates come from the caller and
     * there is no bypass-zone or AUTO section; the result again reaches apiResponse through
     * activation.
     */
    public void armStayActivation(String lat, String lng, String macAddress, String activationType, String sEvent, ApiResponse apiResponse) {
        DeviceActivationRequest activationRequest = new DeviceActivationRequest();
        activationRequest.setDeviceid(getDeviceId());
        activationRequest.setActivation(sEvent);
        activationRequest.setActivationType(activationType);
        activationRequest.setProductCode(getProductCode());
        activationRequest.setMobileDeviceUUID(AppPreference.getStringPreferences("deviceId"));
        activationRequest.setAppVersion(AppPreference.getStringPreferences("prefAppVersion"));
        activationRequest.setLatitude(lat);
        activationRequest.setLongitude(lng);
        activationRequest.setSentDateTime(CommonUtils.getCurrentLocalDateToUtc());
        activationRequest.setSentLocalDateTime(CommonUtils.getLogTIme());
        activationRequest.setSentDateTimeOffSet("");
        activationRequest.setDeviceNickName(getDeviceNickName());
        try {
            DeviceActivationRequest.AdditionalData additionalData = new DeviceActivationRequest.AdditionalData();
            additionalData.setDeviceType("Android");
            additionalData.setNetwork(CommonUtils.networkType(NexxHomeApplication.get_instance().getApplicationContext()));
            if (additionalData.getNetwork().equalsIgnoreCase("WiFi")) {
                additionalData.setSsid(CommonUtils.getCurrentSsid(NexxHomeApplication.get_instance().getApplicationContext()));
            }
            additionalData.setAlarmCode("1234");
            activationRequest.setAdditionalData(additionalData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activation(activationRequest, apiResponse);
    }

    /**
     * Shared with the BLE callbacks: activateWithCommand clears it before each attempt and
     * onResponse sets it to the send result. A connection failure is reported only while it is
     * still false.
     */
    boolean packetSent;

    public boolean isPacketSent() {
        return packetSent;
    }

    public void setPacketSent(boolean packetSent) {
        this.packetSent = packetSent;
    }

    /**
     * Callback for Bluetooth outcomes; index echoes the list position stored in the index field,
     * and errorMessage is "Success" on success.
     */
    public interface OnBluetoothActivationListener {
        void onSuccess(boolean isSuccess, String errorMessage, int index);
    }

    /**
     * Records the caller's list position first so every callback from activateBLEDevice reports
     * the right index, then hands off to BLEManager.activate.
     */
    public void activaViaBluetooth(BLEManager manager, int deviceIndex, ImageView imageView, Activity activity, OnBluetoothActivationListener listener) {
        index = deviceIndex;
        activateBLEDevice(manager, imageView, activity, listener);
    }

    /**
     * Sends one command to the device over Bluetooth in four steps: check location, build the
     * packet, register the listeners, then start the scan or connection. Results arrive through
     * listener, mostly on the UI thread.
     */
    public void activateWithCommand(BLEManager manager, String sEvent, ImageView imageView, Activity activity, OnBluetoothActivationListener listener) {
        // When location is off, the attempt fails at once; from Android Q (API 29) onward the
        // message asks for location access at all times.
        if (!manager.isLocationOn()) {
            listener.onSuccess(false, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "Please enable location service and set permission 'access GPS all time'" : "Please enable location service and allow permission.", index);
            return;
        }
        // If the manager reports no connection, it calls enableBLE and returns without calling
        // listener, so the caller has to start the command again.
        if (!manager.isConnected()) {
            manager.enableBLE();
            return;
        }

        // Clears the image's selected state before the command is sent.
        if (imageView != null)
            imageView.setSelected(false);
        try {
            JSONObject jsonObject = new JSONObject();
            try {
                // Builds the "an" value from the logged-in user's full name: the first word, plus
                // the first letter of the second word. For example, "Alex Morgan Smith" becomes
                // "Alex M". Because the text is split on single spaces, a double space gives an
                // empty second part; charAt then throws, the catch below handles it, and "an" is
                // left out.
                if (NexxHomeApplication.getLoggedInUser() != null) {
                    String name = "";
                    if (!TextUtils.isEmpty(NexxHomeApplication.getLoggedInUser().getUserFullName().trim())) {
                        String[] parts = NexxHomeApplication.getLoggedInUser().getUserFullName().trim().split(" ");
                        if (parts.length > 0) {
                            name += parts[0] + " ";
                            if (parts.length >1)
                            name += parts[1].charAt(0);
                        }
                    }
                    jsonObject.put("an", name.trim());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            String command = "2";
            JSONObject message = new JSONObject();
            String action = null;
            // Alarm devices get a JSON message with a transaction id, event and account id, sent
            // with command "A". Every other device type gets a key, device id and relay action,
            // sent with the default command "2".
            if (getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                Gson gson = new Gson();
                try {
                    // The account is parsed from the JSON saved under "userAccount". A parse or
                    // JSON error only leaves "au" and "aid" out of the packet instead of stopping
                    // the command.
                    if (!TextUtils.isEmpty(AppPreference.getStringPreferences("userAccount"))) {
                        Account account = gson.fromJson(AppPreference.getStringPreferences("userAccount"), Account.class);
                        if (account != null) {
                            if (!TextUtils.isEmpty(account.getAccountId())) {
                                jsonObject.put("au", account.getAccountId());
                                message.put("aid", account.getAccountId());
                            }
                        }
                    }
                } catch (JsonSyntaxException | JSONException e) {
                    e.printStackTrace();
                }
                // A fresh 32-character random string goes in "tid" for each command.
                String randomSTring = CommonUtils.randomString(32);
                message.put("tid", randomSTring);
                message.put("did", getDeviceId());
                message.put("evt", "6");

                // A non-empty sEvent always selects ARM_STAY. Otherwise the current status
                // decides: any of 7, 8, 9, 10, 11 or 12 selects DISARM, and every other status
                // selects ARM.
                if (!TextUtils.isEmpty(sEvent)) {
                    jsonObject.put("at", "8");
                    action = "ARM_STAY";
                } else {
                    if (getDeviceStatus() == 7 || getDeviceStatus() == 10 || getDeviceStatus() == 9 || getDeviceStatus() == 8 || getDeviceStatus() == 12 || getDeviceStatus() == 11) {
                        jsonObject.put("at", "6");
                        action = "DISARM";
                    } else {
                        jsonObject.put("at", "7");
                        action = "ARM";
                    }
                }
                jsonObject.put("pc", getProductCode());
                // The data object is nested as a JSON object here, whereas the relay branch below
                // nests it as an escaped string.
                message.put("data", jsonObject);

                GifDrawable gifDrawable;
                try {
                    // Only DISARM and ARM get an animated GIF from the assets. ARM_STAY leaves the
                    // image unchanged, and a missing asset only prints a stack trace.
                    if (action.equalsIgnoreCase("DISARM")) {
                        gifDrawable = new GifDrawable(activity.getAssets(), "Alarm_disarming.gif");
                        if (imageView != null)
                            imageView.setImageDrawable(gifDrawable);
                    } else if (action.equalsIgnoreCase("ARM")) {
                        gifDrawable = new GifDrawable(activity.getAssets(), "Alarm_arming.gif");
                        if (imageView != null)
                            imageView.setImageDrawable(gifDrawable);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                command = "A";
            } else {
                message.put("key", getAccountId());
                message.put("deviceId", getDeviceId());
                // An offline device gets "relay-pulse". Otherwise status 1 sends "relay-close" and
                // any other status sends "relay-open".
                message.put("action", !isOnline() ? "relay-pulse" : (getDeviceStatus() == 1 ? "relay-close" : "relay-open"));
                Gson gson = new Gson();
                try {
                    if (!TextUtils.isEmpty(AppPreference.getStringPreferences("userAccount"))) {
                        Account account = gson.fromJson(AppPreference.getStringPreferences("userAccount"), Account.class);
                        if (account != null) {
                            if (!TextUtils.isEmpty(account.getActionUserId())) {
                                jsonObject.put("au", account.getActionUserId());
                            }
                        }
                    }
                } catch (JsonSyntaxException | JSONException e) {
                    e.printStackTrace();
                }
                jsonObject.put("at", "bt");
                jsonObject.put("pc", getProductCode());
                // Data is added with toString, so the receiver gets it as a quoted JSON string
                // inside the message.
                message.put("data", jsonObject.toString());
            }

            // Wraps the command character and JSON in parentheses, for example "(A{...})" for an
            // alarm or "(2{...})" for a relay device.
            String request = "(" + command + message.toString() + ")";

            // Reset before any callback can fire, so a success left over from an earlier command
            // cannot hide a new connection failure.
            packetSent = false;
            // Replaces whatever listener the shared manager held before. A send failure is
            // reported as an error; a success is reported only for ACTION responses, and other
            // request types are ignored.
            manager.setOnBLEListener(new OnBLEListener() {
                @Override
                public void onResponse(boolean isSuccess, BLEManager.BLERequestType requestType, String data) {
                    packetSent = isSuccess;
                    if (!isSuccess) {
                        // With no activity there is no UI thread to post to, so the result is
                        // dropped.
                        if (activity == null)
                            return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(false, activity.getString(R.string.generic_error_ble), index);
                            }
                        });
                    } else {
                        if (requestType != BLEManager.BLERequestType.ACTION)
                            return;
                        if (activity == null)
                            return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(true, "Success", index);
                            }
                        });
                    }
                }

                @Override
                public void onDataSendResponse(boolean isSuccess, String data) {

                }
            });

            // Registered before scanning or connecting starts, so the connection event cannot
            // arrive before the handler exists. onConnected removes this handler so authentication
            // is scheduled only once per command.
            manager.setOnDeviceConnected(new BLEManager.OnDeviceConnected() {
                @Override
                public void onConnected(BluetoothDevice device, BluetoothGatt gatt) {
                    manager.setOnDeviceConnected(null);
                    scheduleAuthentication(activity, 0, manager);
                }

                @Override
                public void onConnectionFailed(BluetoothDevice device, String errorMessage) {
                    // Once the packet has been confirmed, a later connection failure is ignored so
                    // success is not followed by an error.
                    if (packetSent)
                        return;
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                listener.onSuccess(false, activity.getString(R.string.generic_error_ble), index);
                            }
                        });
                    }
                }

                @Override
                public void onDisconnected(BluetoothDevice device, String errorMessage) {

                }
            });

            // After authentication succeeds, a Timer thread waits 2000 ms and then sends the
            // packet on the UI thread. The packet is the request string built above, captured when
            // this handler was created.
            manager.setOnDeviceAuth(new BLEManager.OnDeviceAuth() {
                @Override
                public void onAuthSuccess(BluetoothDevice device) {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        manager.sendData(request, getConnectionInfo(), false);
                                    }
                                });
                            }
                        }
                    }, 2000);
                }

                @Override
                public void onAuthFailed(String errorMessage) {

                    // Unlike the other failure paths, this one calls the listener directly on
                    // whichever thread BLEManager delivers the failure.
                    listener.onSuccess(false, activity.getString(R.string.generic_error_ble), index);
                }
            });

            // A zero-delay Timer moves to a background thread and then back to the UI thread, so
            // the listeners above are all registered before any scan or connection begins.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A device the manager already knows is connected right away;
                                // otherwise a scan is started for the name in connectionInfo.
                                if (manager.isDeviceFound(getConnectionInfo())) {
                                    connectAndAuthenticate(activity, 0, manager);
                                } else {
                                    manager.startScan(getConnectionInfo());
                                    // The scan listener is registered right after startScan and
                                    // removed on the first device report. A null device is
                                    // reported as a failure, and only a device whose name matches
                                    // connectionInfo, ignoring case, stops the scan and connects.
                                    manager.setOnDeviceScan(new BLEManager.OnDeviceScan() {
                                        @Override
                                        public void onDeviceFound(BluetoothDevice device) {
                                            manager.setOnDeviceScan(null);
                                            if (device == null) {
                                                listener.onSuccess(false, activity.getString(R.string.generic_error_ble), index);
                                            } else {
                                                String name = device.getName();
                                                if (!TextUtils.isEmpty(name)) {
                                                    if (name.equalsIgnoreCase(getConnectionInfo())) {
                                                        manager.stopScan();
                                                        connectAndAuthenticate(activity, 0, manager);
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onScanFailed(String errorMessage) {
                                            if (activity != null) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        listener.onSuccess(false, errorMessage, index);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }, 0);
        } catch (Exception e) {
            // Any exception while building or registering, such as a JSONException or a null
            // device type, ends the attempt with the generic Bluetooth error.
            listener.onSuccess(false, activity.getString(R.string.generic_error_ble), index);
        }


    }

    /**
     * If the device is not connected yet, only connectDevice is called, and authentication follows
     * from the onConnected handler set in activateWithCommand. If it is already connected,
     * authentication is scheduled at once because no connection event will come.
     */
    void connectAndAuthenticate(Activity activity, int delay, BLEManager manager) {
        if (!manager.isConnectedDevice(getConnectionInfo()))
            manager.connectDevice(getConnectionInfo());
        else {
            scheduleAuthentication(activity, 0, manager);
        }
    }


    /**
     * Runs the authentication request on the UI thread after delay milliseconds, using a Timer;
     * both callers in this class pass 0. Nothing is sent when activity is null.
     */
    void scheduleAuthentication(Activity activity, int delay, BLEManager manager) {
        try {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("GATT", "Connected Sending data");
                                // Authentication packet: command 7 followed by the vendor device id
                                String request = "(7" + getVendorDeviceId() + ")";
                                manager.authenticateDevice(getConnectionInfo(), request);
                            }
                        });
                    }
                }
            }, delay);
        } catch (Exception e) {
            // If scheduling itself throws, packetSent is cleared so a later connection failure
            // will still be reported.
            e.printStackTrace();
            packetSent = false;
        }
    }

    /**
     * Passes this device to BLEManager.activate with an empty command and turns its responses into
     * listener calls on the UI thread. Failures carry the manager's message when it gives one,
     * otherwise the generic Bluetooth error.
     */
    private void activateBLEDevice(BLEManager manager, ImageView imageView, Activity activity, OnBluetoothActivationListener listener) {
        manager.activate(this, "", new OnBLEListener() {
            @Override
            public void onResponse(boolean isSuccess, BLEManager.BLERequestType requestType, String data) {
                if (!isSuccess) {
                    if (activity == null)
                        return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(data))
                                listener.onSuccess(false, activity.getString(R.string.generic_error_ble), index);
                            else
                                listener.onSuccess(false, data, index);

                        }
                    });
                } else {
                    // Success is reported only for ACTION responses; other successful request
                    // types are ignored.
                    if (requestType != BLEManager.BLERequestType.ACTION)
                        return;
                    if (activity == null)
                        return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(true, "Success", index);
                        }
                    });
                }
            }

            @Override
            public void onDataSendResponse(boolean isSuccess, String data) {

            }
        });
    }

    private void activate(BLEManager manager, Activity activity, OnBluetoothActivationListener listener) {
    }

    /**
     * Sends the request through DeviceApiClient, choosing the endpoint by device type, and maps
     * the result onto apiResponse. Both callbacks first dismiss the timer dialog from DialogUtil.
     */
    private void activation(DeviceActivationRequest activationRequest, ApiResponse apiResponse) {
        DeviceApiClient.activateDevice(activationRequest, getDeviceType(), new ApiResponse<Response<CommonResponse>>() {
            @Override
            public void onFailed(Throwable e) {
                DialogUtil.dismissTimer();
                if (apiResponse != null) {
                    String errorMessage;
                    // An IOException is reported with the no-network message; any other failure
                    // becomes the generic "something went wrong" text.
                    if (e instanceof IOException) {
                        errorMessage = NexxHomeApplication.get_instance().getString(R.string.error_net_not_found_no_pull);
                    } else {
                        errorMessage = NexxHomeApplication.get_instance().getString(R.string.something_went_wrong);
                    }
                    apiResponse.onFailed(new Throwable(errorMessage));
                }
            }

            @Override
            public void onSuccess(Response<CommonResponse> result) {
                DialogUtil.dismissTimer();
                CommonResponse commonResponse = result.body();
                // Success needs HTTP 200, a successful response, a non-null body and a body status
                // of exactly 0. A non-zero status passes the server's message on; a missing body,
                // or any other HTTP code, gives the generic message.
                if (result.code() == 200) {

                    if (result.isSuccessful()) {
                        if (commonResponse == null || commonResponse.getStatus() != 0) {
                            String fallbackMessage = NexxHomeApplication.get_instance().getString(R.string.something_went_wrong);
                            apiResponse.onFailed(new Throwable(commonResponse != null ? commonResponse.getMessage() : fallbackMessage));
                        } else {
                            if (apiResponse != null) {
                                apiResponse.onSuccess(commonResponse);
                            }
                        }
                    } else {
                        apiResponse.onFailed(new Throwable(NexxHomeApplication.get_instance().getString(R.string.something_went_wrong)));
                    }
                } else {
                    apiResponse.onFailed(new Throwable(NexxHomeApplication.get_instance().getString(R.string.something_went_wrong)));
                }
            }
        });
    }
}
