/*
 * Static typed getters and setters over a single private SharedPreferences file, reached through
 * NexxHomeApplication.appContext. That context must be set before any call, or each method throws
 * a NullPointerException. The public constants are key names shared with callers; the zone-list
 * and network-history keys are private and reachable only through their own methods. Every setter
 * uses apply, so the new value is readable in this process at once while the disk write happens in
 * the background. Missing keys read as 0, 0L, false or an empty string, except "defaultRadius",
 * which reads as "250".
 */
package com.dranetix.nexxhome.utils;

import static android.content.Context.MODE_PRIVATE;

import android.content.SharedPreferences;

import com.dranetix.nexxhome.NexxHomeApplication;

public class AppPreference {

    public static final String LAST_UPDATED_VERSION = "_lastUpdatedVersion";
    public static final String OFFLINEDEVICES = "offline_devices";
    public static final String DISCLAIMER_UNDERSTOOD = "disclaimer_read";
    public static final String PREF_KEY_PUSH_TOKEN = "prefKeyPushToken";
    public static final String PREF_KEY_PUSH_TOKEN_OLD = "prefKeyPushTokenOld";
    /**
     * Holds the last alert id used; GeoFencingService reads it, increments it and stores it back
     * before each alert.
     */
    public static final String PREF_KEY_NOTIFICATION_ID = "notificationId";
    public static final String PREF_KEY_TOKEN = "prefKeyToken";
    public static final String PREF_KEY_IS_REMEMBER_EMAIL = "prefKeyRememberEmail";
    public static final String PREF_KEY_VALUE_REMEMBER_EMAIL = "prefKeyRememberEmailValue";
    public static final String PREF_KEY_IS_REMEMBER_PASSWORD = "prefKeyRememberPassword";
    public static final String PREF_KEY_VALUE_REMEMBER_PASSWORD = "prefKeyRememberPasswordValue";
    public static final String PREF_KEY_USER_ACTIVITY = "activityRecogition";
    public static final String PREF_KEY_USER_ACTIVITY_CONFIDENCE = "activityRecogitionConfidence";
    public static final String PREF_KEY_USER_ACTIVITY_NOTI_ID = "activityRecogitionId";
    public static final String PREF_KEY_IS_USER_LOGGED_IN = "prefKeyIsUserLoggedIn";
    public static final String PREF_KEY_USER = "prefUser";
    public static final String PREF_KEY_USER_ACCOUNT = "userAccount";
    public static final String PREF_KEY_PATTERN_ENABLE = "prefPatternEnable";
    public static final String PREF_KEY_FINGERPRINT_ENABLE = "prefFingerPrintEnable";
    public static final String PREF_KEY_EMAIL = "UserEmail";
    public static final String PREF_KEY_PASSWORD = "UserPassword";
    public static final String PREF_KEY_APP_VERSION = "prefAppVersion";
    public static final String PREF_KEY_OS_VERSION = "prefOSVersion";
    public static final String PREF_KEY_HELP_INFO = "helpInfo";
    /**
     * Under the key "deviceId"; services read it to stamp the device id on log rows.
     */
    public static final String PREF_KEY_VALUE_UUID = "deviceId";
    public static final String PREF_APP_COUNT = "APP_COUNT";
    public static final String WIDGET_TIMER = "WidgetTimer";
    public static final String WIDGET_DEVICE = "WidgetDevice";
    public static final String ACTIVITY_PERMISSION = "isActivityAttempt";
    public static final String LOCATION_PERMISSIOM = "isLocationAttempt";
    public static final String LOCATION_PERMISSIOM_CONFIG = "isLocationAttemptConfig";
    /**
     * Every method opens this one file, so keys from all callers share one namespace and equal
     * keys overwrite each other.
     */
    private static final String APP_PREF_NAME = "appNexxHomePref";
    private static final String PREF_ZONES_LIST = "zones";
    private static final String NETWROK_HISTORY = "networkHistory";
    public static void appendLog(String message) {
    }

    /**
     * Writes via apply, which returns before the disk write. A crash right after may lose the
     * value, but a later get in the same process already sees it.
     */
    public static void setIntPreferences(String key, int value) {
        SharedPreferences sharedPreferences = NexxHomeApplication.appContext
                .getSharedPreferences(APP_PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns 0 both for a stored 0 and for a missing key, and callers cannot tell these apart;
     * this is how the notification counter starts at 0.
     */
    public static int getIntPreferences(String key) {
        int value = 0;
        SharedPreferences sharedPreferences = NexxHomeApplication.appContext
                .getSharedPreferences(APP_PREF_NAME, MODE_PRIVATE);
        value = sharedPreferences.getInt(key, 0);
        return value;
    }

    /**
     * Same 0 default as the int getter, but for longs. Reading a key that was stored with another
     * type throws ClassCastException from SharedPreferences.
     */
    public static long getLongPreferences(String key) {
        long value = 0;
        SharedPreferences sharedPreferences = NexxHomeApplication.appContext
                .getSharedPreferences(APP_PREF_NAME, MODE_PRIVATE);
        value = sharedPreferences.getLong(key, 0);
        return value;
    }

    public static void setLongPreferences(String key, long value) {
        SharedPreferences sharedPreferences = NexxHomeApplication.appContext
                .getSharedPreferences(APP_PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * SharedPreferences treats a null value as removing the key, so a later get returns the
     * default.
     */
    public static void setStringPreferences(String key, String value) {
        SharedPreferences sharedPreferences = NexxHomeApplication.appContext
                .getSharedPreferences(APP_PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * A missing key yields "" rather than null, so callers can call string methods on the result
     * without a null check.
     */
    public static String getStringPreferences(String key) {
        String value = "";
        SharedPreferences sharedPreferences = NexxHomeApplication.appContext
                .getSharedPreferences(APP_PREF_NAME, MODE_PRIVATE);
        // The check ignores case but the lookup does not: "DefaultRadius" gets the "250" fallback,
        // yet it reads a different stored entry than "defaultRadius".
        if (key.equalsIgnoreCase("defaultRadius")) {
            value = sharedPreferences.getString(key, "250");
        } else {
            value = sharedPreferences.getString(key, "");
        }

        return value;
    }

    public static String getPrefZonesList() {
        String zoneListString = "";
        SharedPreferences sharedPreferences = NexxHomeApplication.appContext
                .getSharedPreferences(APP_PREF_NAME, MODE_PRIVATE);
        zoneListString = sharedPreferences.getString(PREF_ZONES_LIST, "");
        return zoneListString;
    }

    /**
     * Stores the whole zone list as one string whose format is left to callers; each call replaces
     * the previous list entirely.
     */
    public static void setPrefZonesList(String zoneListString) {

        SharedPreferences sharedPreferences = NexxHomeApplication.appContext
                .getSharedPreferences(APP_PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_ZONES_LIST, zoneListString);
        editor.apply();
    }

    public static String getNetwrokHistory() {
        String networkHistory = "";
        SharedPreferences sharedPreferences = NexxHomeApplication.appContext
                .getSharedPreferences(APP_PREF_NAME, MODE_PRIVATE);
        networkHistory = sharedPreferences.getString(NETWROK_HISTORY, "");
        return networkHistory;
    }
    /**
     * Replaces the full history string. Any appending is done by the caller, which reads the old
     * value first with getNetwrokHistory.
     */
    public static void setNetwrokHistory(String history) {

        SharedPreferences sharedPreferences = NexxHomeApplication.appContext
                .getSharedPreferences(APP_PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(NETWROK_HISTORY, history);
        editor.apply();
    }

    public static void setBooleanPreferences(String key, boolean value) {
        SharedPreferences sharedPreferences = NexxHomeApplication.appContext
                .getSharedPreferences(APP_PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Missing keys read as false, so flags such as the permission-attempt keys start out unset.
     */
    public static boolean getBooleanPreferences(String key) {
        boolean value = false;
        SharedPreferences sharedPreferences = NexxHomeApplication.appContext
                .getSharedPreferences(APP_PREF_NAME, MODE_PRIVATE);
        value = sharedPreferences.getBoolean(key, false);
        return value;

    }
}
