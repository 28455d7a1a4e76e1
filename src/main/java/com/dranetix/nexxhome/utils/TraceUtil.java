/*
 * Holds the string labels used to tag trace entries, plus three helpers that each write one entry
 * into the local log table. Each helper fills a LogTable with screen and action names, the current
 * millisecond value, a formatted timestamp, a JSON object built from the caller's start and end
 * strings, and the device id from preferences. It then saves the entry with a fixed activity type:
 * critical error, exception or normal trace. Only a full-database error is caught, so any other
 * failure while building or saving reaches the caller.
 */
package com.dranetix.nexxhome.utils;

import android.database.sqlite.SQLiteFullException;

import com.google.gson.Gson;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.models.TimeElapsed;

import java.io.Serializable;

public class TraceUtil implements Serializable {
    /**
     * Date-time pattern ordered from year down to seconds, with HH meaning 24-hour hours.
     */
    public static final String LOG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String LOG_START_TIME = "starttime";
    public static final String LOG_END_TIME = "endtime";


    /**
     * Screen labels. Only the string value is stored with an entry, so the constant's prefix never
     * reaches the table.
     */
    public static final String SCREEN_HOME = "Home";
    public static final String ACTIVITY_SETTING_DEVICE_INFO = "SettingDeviceInfo";
    public static final String ACTIVITY_SETTING_DEVICE_UPDATE = "SettingDeviceUpdate";
    public static final String ACTIVITY_SETTING_DEVICE_WIFI = "SettingDeviceWifi";
    public static final String ACTIVITY_SETTING_INTEGRATION = "SettingIntegration";


    public static final String SCREEN_DEVICE_HISTORY = "DeviceHistory";
    /**
     * Holds the same text as SCREEN_DEVICE_SHARING_NEW, so entries tagged with either constant
     * carry identical screen text.
     */
    public static final String SCREEN_DEVICE_SHARING_USER = "DeviceSharingNew";
    public static final String SCREEN_DEVICE_SHARING_NEW = "DeviceSharingNew";
    public static final String SCREEN_DEVICE_DEVICEI_NFO = "DeviceDeviceInfo";
    public static final String SCREEN_DEVICE_AUTOOPEN = "DeviceAutoOpen";
    public static final String SCREEN_DEVICE_NOTIFICATION = "DeviceNotification";
    public static final String SCREEN_DEVICE_INTEGRATION = "DeviceIntegration";
    public static final String SCREEN_DEVICE_HELP = "DeviceHelp";
    public static final String SCREEN_DEVICE_SETTING = "DeviceSetting";
    public static final String SCREEN_DEVICE_RESET_WIFI = "ResetDeviceWifi";
    public static final String SCREEN_DEVICE_WIFI = "DeviceWifi";
    public static final String SCREEN_DEVICE_SCHEDULE = "DeviceSchedule";
    public static final String SCREEN_DEVICE_SHARING = "DeviceSharing";
    public static final String SCREEN_DEVICE_ADD_SCHEDULE = "DeviceAddSchedule";
    public static final String SCREEN_DEVICE_ADD_TIME = "DeviceAddTime";
    public static final String SCREEN_DEVICE_ADD_GEOFENCE = "DeviceAddGeoFence";
    public static final String SCREEN_DEVICE_TRACK_GEOFENCE = "DeviceTrackGeoFence";
    public static final String SCREEN_DEVICE_TRACK_NETWORK = "NetworkTrack";
    public static final String SCREEN_WIFI_DEVICE = "WifiDevice";
    /**
     * Same value as SCREEN_WIFI_DEVICE, so entries tagged with this constant and with
     * SCREEN_WIFI_DEVICE carry the same label.
     */
    public static final String SCREEN_BLE_DEVICE = "WifiDevice";
    public static final String SCREEN_LOGIN = "Login";
    public static final String SCREEN_SUBSCRIPTION = "Subscription";
    public static final String SCREEN_SELECT_DEVICE = "SelectDevice";
    /**
     * Same text as ACTIVITY_CHANGE_PASSWORD, just as SCREEN_LOGIN, SCREEN_REGISTER and
     * SCREEN_RESET_PASSWORD reuse the text of their ACTIVITY_ counterparts.
     */
    public static final String SCREEN_CHANGE_PASSWORD = "CHANGEPASSWORD";
    public static final String SCREEN_RESET_PASSWORD = "ResetPassword";
    public static final String SCREEN_REGISTER = "Register";
    public static final String SCREEN_DEVICE_ACCOUNT = "AccountSetting";
    public static final String SCREEN_CONFIGURATION_DEVICE = "ConfigurationDevice";
    public static final String SCREEN_POWER_DEVICE = "PowerDevice";
    public static final String SCREEN_LIGHT_DETAIL = "LightDetail";
    public static final String SCREEN_GARAGE_DETAIL = "GarageDetail";
    public static final String SCREEN_SELECT_ALRAM_MODEL = "AlarmModel";
    public static final String SCREEN_ALARM_DEVICE_OPTION = "DeviceOption";
    public static final String SCREEN_ALARM_ZONE = "AlarmZone";
    public static final String SCREEN_OPEN_ZONE = "AlarmOpenZone";
    public static final String SCREEN_COTEMPERATURE="COTemperatureSetting";

    public static final String SCREEN_PUSH_NOTIFICATION="PushNotification";


    /**
     * Action labels. Most are mixed-case words, but a few values such as CHANGEPASSWORD, GET_HELP
     * and DEVIEBATTERYSTATUS are upper case, so anything matching stored entries must use the
     * exact text.
     */
    public static final String ACTIVITY_ON = "On";
    public static final String ACTIVITY_OFF = "Off";
    public static final String ACTIVITY_OPEN = "Open";
    public static final String ACTIVITY_CLOSE = "Close";
    public static final String ACTIVITY_LOGIN = "Login";
    public static final String ACTIVITY_REGISTER = "Register";
    public static final String ACTIVITY_AUTO_OPEN_SAVE = "AutoOpenSave";
    public static final String ACTIVITY_NOTIFICATION_SAVE = "NotificationSave";
    public static final String ACTIVITY_PULL_TO_REFRESH = "PullToRefresh";
    public static final String ACTIVITY_LOCAL_FIRMWARE = "localFirmwareUpdate";
    public static final String ACTIVITY_FIRMWARE_UPDATE = "FirmwareUpdate";
    public static final String ACTIVITY_FAVORITE = "Favorite";
    public static final String ACTIVITY_PRIVACY_POLICY = "PrivacyPolicy";
    public static final String ACTIVITY_LOGOUT = "Logout";
    public static final String ACTIVITY_REFERESH_TOKEN = "RefreshToken";
    public static final String ACTIVITY_RESET_PASSWORD_ = "ResetPassword";
    public static final String ACTIVITY_DELETE_SHARING_USER = "DeleteSharingUser";
    public static final String ACTIVITY_ACCOUNT_DELETE = "AccountDelete";
    public static final String ACTIVITY_DEACTIVATE = "Deactivate";
    public static final String ACTIVITY_ACTIVATE = "Activate";
    public static final String ACTIVITY_SHARING_NEW_USER = "SharingNewUser";
    public static final String ACTIVITY_SHARING_NEW_USER_SAVE = "SharingNewUserSave";
    public static final String ACTIVITY_SHARING_USER_SAVE = "SharingUserSave";
    public static final String ACTIVITY_DELETE_DEVICE = "DeleteDevice";
    public static final String ACTIVITY_ADD_DEVICE = "AddDevice";
    public static final String ACTIVITY_INTEGRATION_SAVE = "IntegrationSave";
    public static final String ACTIVITY_CHANGE_PASSWORD = "CHANGEPASSWORD";
    public static final String ACTIVITY_WIFI = "Wifi";
    public static final String ACTIVITY_WIFI_CHANGE = "WifiChange";
    public static final String ACTIVITY_WIFI_CHANGE_SAVE = "WifiChangeSave";
    public static final String ACTIVITY_SETTING_SAVE = "SettingSave";
    public static final String ACTIVITY_SETTING_SEND_LOG = "SendLog";
    public static final String ACTIVITY_SETTING_SEND_LOGS = "SettingTroubleShootingLogs";
    public static final String ACTIVITY_HOME_DEVICE_LIST = "HomeDeviceList";
    public static final String ACTIVITY_SCHEDULE_ADD = "ScheduleAdd";
    public static final String ACTIVITY_SCHEDULE_LIST = "ScheduleList";
    public static final String ACTIVITY_DETAIL = "Detail";
    public static final String ACTIVITY_SETTING = "Setting";
    public static final String ACTIVITY_HISTORY_LIST = "HistoryList";
    public static final String ACTIVITY_SUBSCRIBED = "Subscribed";
    public static final String ACTIVITY_UNSUBSCRIBED = "UnSubscribed";
    public static final String ACTIVITY_DEVICE_HOLD_STATE = "DeviceHoldState";
    public static final String ACTIVITY_NETWORK_CHANGED = "NetworkChange";


    /**
     * These three values are the activity types the save helpers write:
     * ACTIVITY_TYPE_CRITICAL_ERROR by saveCriticalLog, ACTIVITY_TYPE_EXCEPTION by saveExceptionLog
     * and ACTIVITY_TYPE_NORMAL_TRACE by saveNormalLog.
     */
    public static final String ACTIVITY_TYPE_EXCEPTION = "Exception";
    /**
     * Unlike the other labels, this value contains a space, so it must be matched as the full
     * two-word string.
     */
    public static final String ACTIVITY_TYPE_CRITICAL_ERROR = "Critical Error";
    public static final String ACTIVITY_TYPE_NORMAL_TRACE = "NormalTrace";
    /**
     * From here on, the values are action labels again, not activity types.
     */
    public static final String ACTIVITY_PUSH_TOKEN = "PushToken";
    public static final String ACTIVITY_TIME_ZONE_LIST = "TimeZone";
    public static final String ACTIVITY_OFFERCODE = "OfferCode";
    public static final String ACTIVITY_TIMER_ADD = "TimerAdd";
    public static final String ACTIVITY_TIMER_GET = "TimerGet";
    public static final String ACTIVITY_TIMER_LIST = "TimerList";
    public static final String ACTIVITY_TOS = "TOS";

    public static final String ACTIVITY_COTEMPERATURE_POST="COTemperatureSettingPost";
    public static final String ACTIVITY_COTEMPERATURE_GET="COTemperatureSettingGet";


    /**
     * Labels for alarm-model, zone, device-option, subscription, help, battery and geofence
     * actions. Their text is stored exactly as written here.
     */
    public static final String ACTIVITY_GET_ALRAM_MODEL = "GetAlarmModel";
    public static final String ACTIVITY_GET_ZONE = "GetAlarmZone";
    public static final String ACTIVITY_SAVE_ZONE = "SaveAlarmZone";
    public static final String ACTIVITY_GET_DEVICE_OPTION = "GetDeviceOption";
    public static final String ACTIVITY_SAVE_DEVICE_OPTION = "SaveDeviceOption";
    public static final String ACTIVITY_GET_OPEN_ZONE = "GetOpenZone";
    public static final String ACTIVITY_GET_SUBSCRIPTION = "GetSubscription";
    public static final String ACTIVITY_SETTING_DEVICE_SHARING = "SettingDeviceSharing";
    public static final String ACTIVITY_GET_HELP = "GET_HELP";
    public static final String ACTIVITY_SETTING_AUTOOPEN= "SettingAutoOpen";
    public static final String ACTIVITY_SETTING_NOTIFICATION= "SettingNotification";
    public static final String ACTIVITY_DEVICE_BATTERY_STATUS= "DEVIEBATTERYSTATUS";
    public static final String ACTIVITY_SETTING_DELETE_DEVICE= "SettingDeleteDevice";
    public static final String ACTIVITY_SAVE_GEOFENCE= "SaveGeofence";
    public static final String ACTIVITY_TRACK_GEOFENCE="TrackGeofence";

    /**
     * Records a critical-error entry. fromDate and toDate are stored verbatim inside a JSON object
     * rather than parsed, so any string is accepted; a null one is left out of the JSON because
     * Gson skips null fields by default. remarks and exceptionDetail are stored as given.
     */
    public static void saveCriticalLog(String screenName, String methodName, String fromDate, String toDate, String remarks, String exceptionDetail) {

        try {
            LogTable logTable = new LogTable();
            logTable.setScreenName(screenName);
            // Two clocks are recorded: a numeric millisecond value here and a formatted timestamp
            // below. Both are taken when the entry is built, independent of the caller's start and
            // end strings.
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setActivityName(methodName);
            logTable.setActivityType(ACTIVITY_TYPE_CRITICAL_ERROR);
            // TimeElapsed only carries the two caller strings; no duration is computed from them
            // here.
            TimeElapsed timeElapsed = new TimeElapsed();
            timeElapsed.setStarttime(fromDate);
            timeElapsed.setEndtime(toDate);
            logTable.setLogTimeStamp(CommonUtils.getLogTIme());
            // The span is serialized with a new Gson instance on each call and stored as a single
            // string.
            logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
            // The device id is read from app preferences under the key deviceId, and whatever
            // AppPreference returns for it is stored unchanged.
            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
            logTable.setRemarks(remarks);
            logTable.setExceptionDetail(exceptionDetail);
            logTable.save();

        } catch (SQLiteFullException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as saveCriticalLog, except the entry is typed ACTIVITY_TYPE_EXCEPTION.
     */
    public static void saveExceptionLog(String screenName, String methodName, String fromDate, String toDate, String remarks, String exceptionDetail) {


        try {
            LogTable logTable = new LogTable();
            logTable.setScreenName(screenName);
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setActivityName(methodName);
            logTable.setActivityType(ACTIVITY_TYPE_EXCEPTION);
            TimeElapsed timeElapsed = new TimeElapsed();
            timeElapsed.setStarttime(fromDate);
            timeElapsed.setEndtime(toDate);
            logTable.setLogTimeStamp(CommonUtils.getLogTIme());
            logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
            logTable.setRemarks(remarks);
            logTable.setExceptionDetail(exceptionDetail);
            logTable.save();


        } catch (SQLiteFullException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the same fields as the other two helpers except the exception detail, which is never
     * set here, and types the entry ACTIVITY_TYPE_NORMAL_TRACE.
     */
    public static void saveNormalLog(String screenName, String methodName, String fromDate, String toDate, String remarks) {
        try {
            LogTable logTable = new LogTable();
            logTable.setScreenName(screenName);
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setActivityName(methodName);
            logTable.setActivityType(ACTIVITY_TYPE_NORMAL_TRACE);
            TimeElapsed timeElapsed = new TimeElapsed();
            timeElapsed.setStarttime(fromDate);
            timeElapsed.setEndtime(toDate);
            logTable.setLogTimeStamp(CommonUtils.getLogTIme());
            logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
            logTable.setRemarks(remarks);

            logTable.save();

        } catch (SQLiteFullException e) {
            e.printStackTrace();
        }

    }
}
