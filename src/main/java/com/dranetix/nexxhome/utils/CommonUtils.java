/*
 * Static helpers used across the app for converting temperatures, distances and date/time strings,
 * mapping signal levels, colour names and status codes to labels or drawables, querying
 * connectivity and Wi-Fi details, and launching email, dialer, browser and in-app web screens.
 * Date helpers mostly build a fresh SimpleDateFormat per call and return the input or an empty
 * string on failure instead of throwing. Several methods read or write AppPreference keys and the
 * application singleton, and logout clears that same state. Push-token registration stamps a log
 * row with getLogTIme before and after the API call and saves it through DBFlow. Network history
 * keeps the latest two distinct networks as Gson JSON in preferences.
 */
package com.dranetix.nexxhome.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.HelpActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.database.AutoOpenSetting;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.models.DeviceListResponse;
import com.dranetix.nexxhome.models.NetworkHistory;
import com.dranetix.nexxhome.models.PushTokenRequest;
import com.dranetix.nexxhome.models.PushTokenResponse;
import com.dranetix.nexxhome.models.SubscribedProducts;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.services.ForgroundService;

import group.pals.android.lib.ui.lockpattern.prefs.SecurityPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import retrofit2.Response;

public class CommonUtils {

    static Timer notificationTimer;
    /**
     * Shared patterns: "hh" with "a" is the 12-hour clock with an AM/PM marker, while "HH" runs
     * 0–23.
     */
    public static final String DATE_TIME_FORMATE_SHARE = "MM-dd-yyyy hh:mm a";
    public static final String DATE_FORMATE_SHARE = "MM-dd-yyyy HH:mm:ss";
    public static final String TIME_FORMATE_SHARE = "hh:mm a";
    public static final String TIME_FORMATE_24 = "HH:mm:ss";
    /**
     * One instance serves every randomString call.
     */
    public static Random RANDOM = new Random();

    /**
     * Returned by getConfigurationType to pick how a product is set up; UNKNOWN is the fallback
     * for any unrecognised product code.
     */
    public enum ConfigurationType {
        UNKNOWN,
        WIFI,
        BLE,
        SMARTCONFIG
    }

    // Maps a device configuration status code to a readable message
    static String getConfigurationStatusMessage(String statusCode) {
        // Codes are compared as exact strings, so " 1" or "01" fall to the default and yield an
        // empty message; a null code throws NullPointerException from the string switch.
        switch (statusCode) {
            case "0":
                return "Device configured successfully.";
            case "1":
                return "Cannot connect to WiFi, bad SSID";
            case "2":
                return "Cannot connect to WiFi, bad password";
            case "3":
                return "Cannot connect to WiFi, unknown reason";
            case "4":
                return "Cannot connect to MQTT broker";
            case "5":
                return "Failed registration API call";
            case "6":
                return "Invalid JSON object";
            case "7":
                return "Invalid JSON element";
            case "8":
                return "Invalid vendore device Id";
            case "9":
                return "Invalid Account Id";
            case "10":
                return "Empty configuration";
            case "11":
                return "Received configuration data, processing it";
            default:
                return "";
        }
    }


    public static void sendEmail(Context context, String emailId) {
        // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to apps that handle email,
        // while the recipient comes from EXTRA_EMAIL, which expects a String array.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});

        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            // If no app can handle the intent the failure is only logged, so callers get no
            // signal.
            LogUtil.displayException("sendEmail", ex);
        }
    }

    public static void makeCall(Context mcontext, String phoneNumber) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in; the user must press
            // call, so no CALL_PHONE permission is needed.
            Intent call = new Intent(Intent.ACTION_DIAL);
            call.setData(Uri.parse("tel:" + phoneNumber));
            mcontext.startActivity(call);
        } catch (Exception e) {
            LogUtil.displayException("makeCall", e);
        }
    }

    public static float celsiusToFahrenheit(float temp) {
        float temperature = temp;
        // temperature is a float, so the division keeps its fraction: for 37, 9*37/5 = 66.6, plus
        // 32 gives 98.6.
        temperature = ((9 * temperature) / 5) + 32;
        // Math.round returns an int that widens back to float, so the result is whole degrees:
        // 98.6 becomes 99.0.
        temperature = Math.round(temperature);
        return temperature;
    }


    public static float fahrenheitToCelsius(float temp) {
        float temperature = temp;
        temperature -= 32;
        // For 100 °F: 100 - 32 = 68, then 68*5/9 = 37.78, which the next line rounds to 38.0.
        temperature = (temperature * 5) / 9;
        temperature = Math.round(temperature);
        return temperature;

    }

    // Great-circle distance in miles, converted to the requested unit (K, N, MT or F)
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2, String unit) {
        // Identical points return 0 directly, so acos never sees the sum of sin² and cos², which
        // rounding can push just past 1 and make acos return NaN.
        if (lat1 == lat2 && lon1 == lon2) {
            return 0;
        }
        double theta = lon1 - lon2;
        double dist = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(theta));
        dist = Math.acos(dist);
        dist = Math.toDegrees(dist);
        // Degrees of arc times 60 gives nautical miles (one per arc-minute), and times 1.1515
        // gives statute miles; one degree is about 69.09 miles.
        dist = dist * 60 * 1.1515;
        // Matching ignores case; any other unit, such as "M", leaves the value in miles, and a
        // null unit throws NullPointerException. Factors per mile: 1.609344 km, 0.8684 nautical
        // miles, 1609.34 metres, 5280 feet.
        if (unit.equalsIgnoreCase("K")) {
            dist = dist * 1.609344;
        } else if (unit.equalsIgnoreCase("N")) {
            dist = dist * 0.8684;
        } else if (unit.equalsIgnoreCase("MT")) {
            dist = dist * 1609.34;
        } else if (unit.equalsIgnoreCase("F")) {
            dist = dist * 5280;
        }
        return dist;
    }

    /**
     * Parses a "yyyy-MM-dd'T'hh:mm:ss" timestamp and re-formats it with the caller's pattern in
     * the device's default zone and locale; on any parse or pattern failure the original string
     * comes back unchanged.
     */
    public static String changeToDateFormat(String searchParamDateFormat, String dt) {
        String changedDate = dt;
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
            //Format to output
            SimpleDateFormat formatter = new SimpleDateFormat(searchParamDateFormat);
            Date tempDate = parser.parse(dt);
            changedDate = formatter.format(tempDate);
        } catch (Exception e) {
            LogUtil.displayException("changeDateFormat", e);
        }
        return changedDate;
    }

    /**
     * Both strings are "HH:mm" times parsed onto the same epoch day, so the result is true only
     * when the first is strictly earlier: "08:30" against "09:00" gives true, equal times give
     * false, and an unparseable time gives false.
     */
    public static boolean compareTimeIn24Hours(String stime1, String stime2) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            return sdf.parse(stime1).before(sdf.parse(stime2));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Picks the subscription whose product code matches the pro code ignoring case and stores it
     * on the application singleton; if account info or its result list is null, the stored value
     * is left untouched.
     */
    public static void checkProUser(DeviceListResponse deviceListResponse) {
        if (deviceListResponse.getAccountInfoResult() != null && deviceListResponse.getAccountInfoResult().getResult() != null) {
            List<SubscribedProducts> proProducts = new ArrayList<>();
            List<SubscribedProducts> products = deviceListResponse.getAccountInfoResult().getResult();
            // Streams need API 24; the older loop stops at the first match, and both paths then
            // use only element 0, so the outcome is the same.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                proProducts = products.stream()
                        .filter(product -> product.getProductCode() != null
                                && product.getProductCode().equalsIgnoreCase("NXAL_SMART_PRO"))
                        .collect(Collectors.toList());
            } else {
                for (SubscribedProducts product : products) {
                    if (product.getProductCode() != null
                            && product.getProductCode().equalsIgnoreCase("NXAL_SMART_PRO")) {
                        proProducts.add(product);
                        break;
                    }
                }
            }
            if (proProducts.size() > 0) {
                NexxHomeApplication.get_instance().setSubscribedProducts(proProducts.get(0));
            } else {
                NexxHomeApplication.get_instance().setSubscribedProducts(new SubscribedProducts());
            }
        }
    }


    /**
     * Upper-cases the first letter of the string and of each word after whitespace; a non-letter
     * after a space does not use up the flag, so "a 3x" becomes "A 3X". Empty or null input is
     * returned as is.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    /**
     * Combines Build.MANUFACTURER and Build.MODEL into a display name; when the model already
     * starts with the manufacturer (case-sensitive) only the model is used, so manufacturer "abc"
     * with model "abc x1" gives "Abc X1", while model "Z9" gives "Abc Z9".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        // Only the manufacturer is capitalised here; the model keeps its own casing.
        return capitalize(manufacturer) + " " + model;
    }


    public static void openWeb(final Activity activity, final String web_url, String title) {
        // The URL and title travel to HelpActivity as the "webUrl" and "pageTitle" extras, so
        // renaming either key changes what the intent carries.
        Intent mIntent = new Intent(activity, HelpActivity.class);
        mIntent.putExtra("webUrl", web_url);
        mIntent.putExtra("pageTitle", title);
        activity.startActivity(mIntent);
    }


    /**
     * Same as openWeb with a fixed page title.
     */
    public static void openWebview(Activity activity, String url) {
        openWeb(activity, url, "Nexx");
    }

    public static void openWebBrowser(Context context, String url) {
        try {
            // The URL is trimmed before parsing; a null URL or no app able to view it ends in the
            // catch and is only logged.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
            context.startActivity(browserIntent);
        } catch (Exception e) {
            LogUtil.displayException("openWebBrowser", e);
        }
    }


    /**
     * Maps a colour-level string to a temperature icon, ignoring case; a null level returns the
     * co_blue drawable, while any unrecognised level returns the blue temperature icon.
     */
    public static int getTempResourceID(String strength) {
        if (strength == null)
            return R.drawable.co_blue;
        else if (strength.equalsIgnoreCase("light-blue-grey"))
            return R.drawable.teperature_blue;
        else if (strength.equalsIgnoreCase("yellow"))
            return R.drawable.teperature_yellow;
        else if (strength.equalsIgnoreCase("red"))
            return R.drawable.teperature_red;
        else
            return R.drawable.teperature_blue;
    }


    /**
     * Same colour mapping for the CO icons; null, "light-blue-grey" and any unknown level all give
     * co_blue.
     */
    public static int getCOResourceID(String strength) {
        if (strength == null)
            return R.drawable.co_blue;
        else if (strength.equalsIgnoreCase("light-blue-grey"))
            return R.drawable.co_blue;
        else if (strength.equalsIgnoreCase("yellow"))
            return R.drawable.co_yellow;
        else if (strength.equalsIgnoreCase("red"))
            return R.drawable.co_red;
        else
            return R.drawable.co_blue;
    }


    /**
     * Bands by signal level with the first match winning: 0 or less, 1 and above 101 give "Not
     * Available", 2–26 "weak", 27–51 "Average", 52–76 "Good", 77–101 "Excellent"; for example 60
     * returns "Good".
     */
    public static String getWifiStrengthName(int strength) {
        if (strength > 0 && strength <= 1)
            return "Not Available";
        else if (strength > 1 && strength <= 26)
            return "weak";
        else if (strength > 26 && strength <= 51)
            return "Average";
        else if (strength > 51 && strength <= 76)
            return "Good";
        else if (strength > 75 && strength <= 101)
            return "Excellent";
        else
            return "Not Available";
    }


    /**
     * Uses the same bands as getWifiStrengthName to pick a Wi-Fi icon; 1, 0, negatives and values
     * above 101 all show the inactive icon, and 90 shows the fully active one.
     */
    public static int getWifiResourceID(int strength) {
        if (strength == 1)
            return R.drawable.wifi_signal_inactive;
        else if (strength > 1 && strength <= 26)
            return R.drawable.wifi_signal_inactive1;
        else if (strength > 26 && strength <= 51)
            return R.drawable.wifi_signal_inactive2;
        else if (strength > 51 && strength <= 76)
            return R.drawable.wifi_signal_inactive3;
        else if (strength > 75 && strength <= 101)
            return R.drawable.wifi_signal_active;
        else
            return R.drawable.wifi_signal_inactive;
    }


    /**
     * Turns "MM/dd/yyyy" into the full month name and two-digit day, so month 03 and day 07 become
     * "March 07" in an English locale; the month name follows the device locale, and unparseable
     * input is returned unchanged.
     */
    public static String changeDateFormat(String dt) {
        String changedDate = dt;
        try {
            SimpleDateFormat parser = new SimpleDateFormat("MM/dd/yyyy");
            //Format to output
            SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd");
            Date tempDate = parser.parse(dt);
            changedDate = formatter.format(tempDate);
        } catch (Exception e) {
            LogUtil.displayException("changeDateFormat", e);
        }
        return changedDate;
    }


    /**
     * Parses both strings with the deprecated Date(String) constructor, which accepts forms such
     * as "MM/dd/yyyy", and returns true when the start is the same instant as or earlier than the
     * end; an unparseable string makes the constructor throw, which is caught and yields false.
     */
    public static boolean isDateAfter(String searchParamDateFormat, String startData, String endData) {
        boolean isDateIsAfter = false;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(searchParamDateFormat);
            Date dateStart = new Date(startData);
            Date dateEnd = new Date(endData);

            if (dateStart.equals(dateEnd) || dateStart.before(dateEnd)) {
                isDateIsAfter = true;
            } else {
                isDateIsAfter = false;
            }
        } catch (Exception e) {
            LogUtil.displayException("isDateAfter", e);
        }
        return isDateIsAfter;
    }


    /**
     * Reads dt with the searchParamDateFormat pattern in the device's default zone and writes it
     * with defaultDateFormat in UTC; an empty string is returned when either pattern is invalid or
     * dt does not parse.
     */
    public static String convertUTC(String searchParamDateFormat, String defaultDateFormat, String dt) {
        String changedDate = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat(defaultDateFormat);
            SimpleDateFormat formatter;

            // Every listed pattern parses with the default locale; only unlisted patterns are
            // parsed with Locale.US, so their month or AM/PM names must be English.
            if (searchParamDateFormat.equals("hh:mm a")) {
                formatter = new SimpleDateFormat(searchParamDateFormat);
            } else if (searchParamDateFormat.equals("HH:mm")) {
                formatter = new SimpleDateFormat(searchParamDateFormat);
            } else if (searchParamDateFormat.equals("yyyy-MM-dd'T'HH:mm:ss")) {
                formatter = new SimpleDateFormat(searchParamDateFormat);
                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                // Forces the output's AM/PM text to "AM"/"PM" whatever the locale, which matters
                // only if defaultDateFormat contains an "a" field.
                symbols.setAmPmStrings(new String[]{"AM", "PM"});
                format.setDateFormatSymbols(symbols);
            } else if (searchParamDateFormat.equals("yyyy-MM-dd")) {
                formatter = new SimpleDateFormat(searchParamDateFormat);
            } else if (searchParamDateFormat.equals("MM-dd-yyyy HH:mm")) {
                formatter = new SimpleDateFormat(searchParamDateFormat);

            } else {
                formatter = new SimpleDateFormat(searchParamDateFormat, Locale.US);
            }


            // Only the output side is set to UTC; the parser keeps the device zone. At UTC+05:30,
            // "10:00" read with "HH:mm" comes out as "04:30" with an "HH:mm" output. A time-only
            // input lands on the epoch day, so the offset applied is the one the zone had then.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));


            try {
                Date tempDate = formatter.parse(dt);
                changedDate = format.format(tempDate);
            } catch (ParseException e) {
                LogUtil.displayException("convertUTC", e);
            }

        } catch (Exception e) {
            LogUtil.displayException("convertUTC", e);
        }
        return changedDate;
    }

    /**
     * Reverse of convertUTC: dt is read as UTC with searchParamDateFormat and written in the
     * device's current zone with defaultDateFormat, so at UTC+05:30 "04:30" with "HH:mm" becomes
     * "10:00". Returns an empty string on any failure.
     */
    public static String convertUTCToLocal(String searchParamDateFormat, String defaultDateFormat, String dt) {
        String changedDate = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat(defaultDateFormat);
            SimpleDateFormat formatter;

            if (searchParamDateFormat.equals("hh:mm a")) {
                formatter = new SimpleDateFormat(searchParamDateFormat);
            } else if (searchParamDateFormat.equals("HH:mm")) {
                formatter = new SimpleDateFormat(searchParamDateFormat);
            } else if (searchParamDateFormat.equals("yyyy-MM-dd'T'HH:mm:ss")) {
                // For these parsing patterns the output's AM/PM text is pinned to "AM"/"PM" so an
                // "a" in defaultDateFormat does not print localized markers.
                formatter = new SimpleDateFormat(searchParamDateFormat);
                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                symbols.setAmPmStrings(new String[]{"AM", "PM"});
                format.setDateFormatSymbols(symbols);
            } else if (searchParamDateFormat.equals("yyyy-MM-dd")) {
                formatter = new SimpleDateFormat(searchParamDateFormat);
            } else if (searchParamDateFormat.equals("MM-dd-yyyy HH:mm")) {
                formatter = new SimpleDateFormat(searchParamDateFormat);
                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                symbols.setAmPmStrings(new String[]{"AM", "PM"});
                format.setDateFormatSymbols(symbols);
            } else if (searchParamDateFormat.equals("yyyy-MM-dd HH:mm")) {
                formatter = new SimpleDateFormat(searchParamDateFormat);
                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                symbols.setAmPmStrings(new String[]{"AM", "PM"});
                format.setDateFormatSymbols(symbols);
            } else if (searchParamDateFormat.equals("yyyy-MM-dd HH:mm")) {
                formatter = new SimpleDateFormat(searchParamDateFormat);
                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                symbols.setAmPmStrings(new String[]{"AM", "PM"});
                format.setDateFormatSymbols(symbols);
            } else {
                // Unlisted patterns parse with the default locale here, unlike convertUTC, which
                // falls back to Locale.US.
                formatter = new SimpleDateFormat(searchParamDateFormat);
            }


            // Pinning the parser to UTC is what makes the input be read as UTC time.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));


            try {
                Date tempDate = formatter.parse(dt);

                // The output zone and calendar come from the current default, so the result
                // follows the device's zone at call time, daylight-saving rules included.
                format.setTimeZone(Calendar.getInstance().getTimeZone());
                format.setCalendar(Calendar.getInstance());
                changedDate = format.format(tempDate);
            } catch (ParseException e) {
                LogUtil.displayException("convertUTC", e);
            }

        } catch (Exception e) {
            LogUtil.displayException("convertUTC", e);
        }
        return changedDate;
    }

    /**
     * Input is a 24-hour "HH:mm" time: "14:05" becomes "02:05 PM", with the marker text taken from
     * the default locale; unparseable input is returned unchanged.
     */
    public static String convert24HoursTo12Hours(String time12) {
        String date24 = time12;
        try {
            SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a");
            Date date = parseFormat.parse(date24);
            System.out.println(parseFormat.format(date) + " = " + displayFormat.format(date));
            date24 = displayFormat.format(date);
        } catch (ParseException e) {
            LogUtil.displayException("convert24HoursTo12Hours", e);
        }
        return date24;
    }

    /**
     * Reads a "hh:mm a" time whose AM/PM marker must match the default locale and returns "HH:mm":
     * "02:05 PM" becomes "14:05"; unparseable input is returned unchanged.
     */
    public static String convert12HoursTo24Hours(String time12) {
        String date24 = time12;
        try {
            SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat parseFormat = new SimpleDateFormat("hh:mm a");
            Date date = parseFormat.parse(time12);
            System.out.println(parseFormat.format(date) + " = " + displayFormat.format(date));
            date24 = displayFormat.format(date);
        } catch (ParseException e) {
            LogUtil.displayException("convert12HoursTo24Hours", e);
        }
        return date24;
    }

    /**
     * Converts an hour of day, expected in 0–23, to a two-digit 12-hour string: 13 gives "01", 9
     * gives "09", 12 stays "12" and 0 gives "00".
     */
    public static String get12hrString(int hour) {
        if (hour > 12) {
            hour -= 12;
        }
        return (hour > 9 ? "" : "0") + hour;
    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel: 10 dp at density 2.75 is 27.5 + 0.5, giving 28. It uses the application context, so
     * no Activity is needed.
     */
    public static int convertDipToPixels(float dips) {
        return (int) (dips * NexxHomeApplication.appContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Looks up help text in the JSON array stored under the "helpInfo" preference, each element
     * holding "ScreenName" and "HelpText"; the first case-insensitive screen match wins, and an
     * empty string comes back when nothing matches or the stored JSON cannot be read.
     */
    public static String getHelpTextByScreenName(String screen) {
        String helpText = "";
        String helpData = AppPreference.getStringPreferences("helpInfo");
        try {
            JSONArray jArray = new JSONArray(helpData);

            for (int i = 0; i < jArray.length(); i++) {

                JSONObject json_data = jArray.getJSONObject(i);

                if (json_data.getString("ScreenName").equalsIgnoreCase(screen)) {
                    helpText = json_data.getString("HelpText");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return helpText;
    }


    /**
     * unixTime is in seconds, so the current time is cut to whole seconds before comparing; a time
     * equal to the current second counts as not expired.
     */
    public static boolean isDateExpired(long unixTime) {
        boolean isDateExpired = false;
        try {
            long curr = System.currentTimeMillis();
            curr = curr / 1000;
            if (unixTime < curr) {
                isDateExpired = true;
            } else {
                isDateExpired = false;
            }

        } catch (Exception ex) {
            LogUtil.displayException("convertUnixTimeToDate", ex);
        }

        return isDateExpired;
    }

    /**
     * unixSeconds is multiplied by 1000 because Date takes milliseconds; the result is formatted
     * in the device's default zone, and an invalid pattern yields an empty string.
     */
    public static String convertUnixTimeToDate(long unixSeconds, String fomat) {
        String curntdate = "";
        try {

            Date date = new Date(unixSeconds * 1000L);

            SimpleDateFormat sdf = new SimpleDateFormat(fomat);
            curntdate = sdf.format(date);
            LogUtil.displayErrorLog("convertUnixTimeToDate date", curntdate);


        } catch (Exception ex) {
            LogUtil.displayException("convertUnixTimeToDate", ex);
        }

        return curntdate;
    }


    /**
     * The drawable is looked up by name in this app's package; getIdentifier returns 0 for an
     * unknown name and getDrawable then throws Resources.NotFoundException, so callers must pass
     * an existing drawable name.
     */
    public static Drawable getDrawableByResourceId(Context context, String resourceName) {
        Resources resources = context.getResources();
        final int resourceId = resources.getIdentifier(resourceName, "drawable", context.getPackageName());
        return resources.getDrawable(resourceId, null);
    }

    /**
     * Returns the current epoch time in milliseconds, the same value System.currentTimeMillis
     * gives; 0 comes back only if an exception is thrown.
     */
    public static long getCurrentMilliSecond() {
        try {
            java.util.Calendar cal = java.util.Calendar.getInstance();
            DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM);

            return cal.getTimeInMillis();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Current instant in UTC as "yyyy-MM-dd HH:mm:ss.SSSS"; the four S letters pad milliseconds to
     * four digits, so 45 ms prints as "0045". saveNetoworkHistory stores this as each entry's
     * date.
     */
    public static String getCurrentLocalDateToUtc() {
        String CurrentDate = "";
        try {
            Date date = new Date();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            CurrentDate = dateFormat.format(date);

        } catch (Exception e) {
            e.printStackTrace();
            return CurrentDate;
        }
        return CurrentDate;
    }

    /**
     * Current time in the device's zone with the caller's pattern; an invalid pattern is logged
     * and gives an empty string. getCurrentDateWithFormat behaves the same way.
     */
    public static String getCurrentTimeWithFormat(String searchParamDateFormat) {
        String changedDate = "";
        try {
            Date tempDate = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat(searchParamDateFormat);
            changedDate = dateFormat.format(tempDate);
        } catch (Exception e) {
            LogUtil.displayException("getCurrentTimeWithFormat", e);
        }
        return changedDate;
    }


    public static String getCurrentDateWithFormat(String searchParamDateFormat) {
        String changedDate = "";
        try {
            Date tempDate = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat(searchParamDateFormat);
            changedDate = dateFormat.format(tempDate);
        } catch (Exception e) {
            LogUtil.displayException("getCurrentDateWithFormat", e);
        }
        return changedDate;
    }

    /**
     * Same as getCurrentTimeWithFormat except that an invalid pattern throws
     * IllegalArgumentException to the caller.
     */
    public static String getLocalDateTime(String dateFormat) {
        return new SimpleDateFormat(dateFormat).format(new Date());
    }

    public static void printDLog(String failure) {
    }

    public static void printELog(String failure) {
    }


    /**
     * Builds a map from an XML resource shaped as a "map" element holding "entry" elements, each
     * with a "key" attribute and its text as the value; linked="true" on the map keeps entry order
     * by using a LinkedHashMap.
     */
    public static Map<String, String> getHashMapResource(Context context, int hashMapResId) {
        Map<String, String> map = null;
        XmlResourceParser parser = context.getResources().getXml(hashMapResId);
        String key = null, value = null;
        try {
            int eventType = parser.getEventType();
            // Pull parsing walks events in order, so key is set at an entry's start tag, value at
            // its text, and the pair is stored at its end tag.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        Log.d("utils", "Start document");
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("map")) {
                            boolean isLinked = parser.getAttributeBooleanValue(null, "linked", false);
                            map = isLinked ? new LinkedHashMap<String, String>() : new HashMap<String, String>();
                        } else if (parser.getName().equals("entry")) {
                            key = parser.getAttributeValue(null, "key");
                            // An entry without a key aborts the whole parse and returns null
                            // instead of a partial map.
                            if (null == key) {
                                parser.close();
                                return null;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("entry")) {
                            // An entry before any "map" start tag finds map still null; the
                            // NullPointerException lands in the catch and null is returned. An
                            // entry with no text stores a null value.
                            map.put(key, value);
                            // Resetting key makes the TEXT case ignore any text between entries.
                            key = null;
                            value = null;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (null != key) {
                            value = parser.getText();
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return map;
    }


    /**
     * Order matters: preferences and the pattern lock are cleared first, then in-memory session
     * state on the application object, then the DBFlow tables, and the foreground service is
     * stopped last. A failure in any step before the table delete skips every later step, since
     * the outer catch only logs.
     */
    public static void logout(Activity mActivity) {
        try {
            AppPreference.setStringPreferences("offline_devices", null);
            AppPreference.setBooleanPreferences("prefKeyIsUserLoggedIn", false);
            AppPreference.setStringPreferences("prefKeyToken", "");
            AppPreference.setStringPreferences("prefUser", "");
            AppPreference.setStringPreferences("userAccount", "");

            AppPreference.setBooleanPreferences("prefPatternEnable", false);
            // Clears the stored lock pattern so the next user is not asked for the previous one.
            SecurityPrefs.setPattern(mActivity, null);

            AppPreference.setBooleanPreferences("prefFingerPrintEnable", false);
            NexxHomeApplication.setLoggedInUser(null);
            NexxHomeApplication.listProductType.clear();
            NexxHomeApplication.listFilterForHistory.clear();

            NexxHomeApplication.currentSelectedDevice = null;
            NexxHomeApplication.AVAILABLE_DEVICE_NUMBER.clear();
            try {
                // Has its own catch so a failed delete still lets the service be stopped.
                Delete.tables(AutoOpenSetting.class, LogTable.class);
            } catch (Exception e) {
                LogUtil.displayException("logout delete table", e);
            }
            mActivity.stopService(new Intent(mActivity, ForgroundService.class));

        } catch (Exception e) {
            LogUtil.displayException("logout", e);
        }

    }

    /**
     * The lint check for the network-state permission is suppressed; the manifest still has to
     * grant ACCESS_NETWORK_STATE. A network that is still connecting counts as connected, unlike
     * in isConnectedWifi and isConnectedMobile.
     */
    @SuppressLint("MissingPermission")
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = null;
        if (cm != null) {
            netInfo = cm.getActiveNetworkInfo();

        }
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Returns null when there is no active network, which both callers in this class check before
     * use.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * True only when fully connected, not merely connecting, over Wi-Fi.
     */
    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() && info
                .getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Returns null when there is no active network at all, an empty string when the network is not
     * connected or Wi-Fi reports no SSID, and otherwise the SSID. Any exception leaves the empty
     * string.
     */
    public static String getCurrentSsid(Context context) {
        String ssid = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null) {
                return null;
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo;
            if (networkInfo.isConnected() && (connectionInfo = wifiManager.getConnectionInfo()) != null
                    && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID();
                System.out.print("freq " + connectionInfo.getFrequency());
            } else {
                ssid = "";
            }
            // Android reports an SSID that decodes as UTF-8 wrapped in double quotes, so quotes
            // are stripped to get the bare name.
            ssid = ssid.replaceAll("\"", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssid;
    }

    /**
     * Follows the same rules as getCurrentSsid, gating on a non-empty SSID; if Wi-Fi returns a
     * null BSSID, replaceAll throws, the catch logs it, and null is returned.
     */
    public static String getCurrentBssid(Context context) {
        String bssid = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null) {
                return null;
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo;
            if (networkInfo.isConnected() && (connectionInfo = wifiManager.getConnectionInfo()) != null
                    && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                bssid = connectionInfo.getBSSID();
            } else {
                bssid = "";
            }
            bssid = bssid.replaceAll("\"", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bssid;
    }


    /**
     * Current time in UTC as "yyyy-MM-dd HH:mm:ss", used for the start, end and timestamp fields
     * of log rows. The Calendar and date1 values only feed the two debug log lines.
     */
    public static String getLogTIme() {
        String currentDate = "";
        try {
            Calendar c = Calendar.getInstance(Locale.US);

            Date date = new Date();
            c.setTime(date);
            long millis = c.getTimeInMillis();
            Date date1 = new Date(millis);
            Log.e("Date", date1.toString());
            Log.e("LocalDate", date.toString());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            currentDate = sdf.format(date);


        } catch (Exception e) {
            LogUtil.displayException("getLogTIme", e);
        }
        return currentDate;


    }

    /**
     * On API 23 and later the active network's capabilities decide; Wi-Fi is checked first, so a
     * network offering both transports reports "WiFi", and anything else reports "Unknown". Older
     * versions check mobile before Wi-Fi and return an empty string when neither is connected, as
     * does any exception.
     */
    public static String networkType(Context context) {
        String connectionType = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && cm != null) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());

                if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return "WiFi";
                } else if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return "Cellular";
                } else {
                    return "Unknown";
                }
            } else {
                if (CommonUtils.isConnectedMobile(context)) {
                    return "Cellular";
                } else if (CommonUtils.isConnectedWifi(context)) {
                    return "WiFi";
                }

            }
        } catch (Exception ex) {

        }

        return "";
    }


    /**
     * Picks len characters uniformly from the 36-symbol DATA alphabet using the shared RANDOM; len
     * 0 gives an empty string and a negative len throws from the StringBuilder constructor.
     */
    public static String randomString(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(DATA.charAt(RANDOM.nextInt(DATA.length())));
        }

        return sb.toString();
    }

    /**
     * Digits then upper-case letters; randomString can draw any position.
     */
    public static final String DATA = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Maps each of five known product codes to its lower-case prefix; any other code falls back to
     * "nxg", and a null product throws NullPointerException from the string switch.
     */
    public static String getPrefixForProduct(String product) {
        String prefix = "nxg";
        switch (product) {
            case "NXG-50":
                prefix = "nxg50";
                break;
            case "NXGT1":
                prefix = "nxgt1";
                break;
            case "NXAL100":
                prefix = "nxal1";
                break;
            case "NXG-200":
                prefix = "nxg200";
                break;
            case "NXG-300":
                prefix = "nxg300";
                break;
            default:
                prefix = "nxg";
                break;
        }
        return prefix;

    }

    /**
     * Message for a failed Bluetooth configuration. BLEManager handles status 0 (done) and 11
     * (still working) itself; any other code means the device could not finish the Wi-Fi set-up,
     * so the message says so and carries the code.
     */
    public static String getConfigurationMessage(String statusCode) {
        return NexxHomeApplication.get_instance().getString(R.string.error_ble_config_status, statusCode);
    }

    /**
     * Groups product codes by set-up method: five codes use BLE, one uses WIFI, three use
     * SMARTCONFIG and any other gets UNKNOWN; a null product throws NullPointerException.
     */
    public static ConfigurationType getConfigurationType(String product) {
        ConfigurationType configurationType;

        switch (product) {
            case "NXG-50":
            case "NXG-200":
            case "NXG-300":
            case "NXGT1":
            case "NXAL100":
                configurationType = ConfigurationType.BLE;
                break;

            case "NGX-100":
                configurationType = ConfigurationType.WIFI;
                break;

            case "NXLC1":
            case "NXOP-100":
            case "NXPG-100":
                configurationType = ConfigurationType.SMARTCONFIG;
                break;

            default:
                configurationType = ConfigurationType.UNKNOWN;
                break;
        }
        return configurationType;
    }

    /**
     * Does nothing unless the "prefKeyIsUserLoggedIn" preference is true. It posts the new and old
     * push tokens with the stored device id and OS version, and records the outcome in a LogTable
     * row whose start time is taken before the request.
     */
    public static void sendRegistrationToServer(final Context context, String token, String old_token) {
        if (!AppPreference.getBooleanPreferences("prefKeyIsUserLoggedIn"))
            return;

        final String startTime = CommonUtils.getLogTIme();
        final LogTable logTable = new LogTable();
        logTable.setActivityName("PushToken");
        logTable.setActivityType("NormalTrace");
        PushTokenRequest request = new PushTokenRequest();
        request.setMobileDeviceType("Android");
        request.setOldToken(old_token);
        request.setToken(token);
        request.setDeviceId(AppPreference.getStringPreferences("deviceId"));
        request.setDeviceInfo("Android " + AppPreference.getStringPreferences("prefOSVersion"));

        DeviceApiClient.postPushToken(request, new ApiResponse() {
            @Override
            public void onSuccess(Object object) {
                try {
                    String endTime = CommonUtils.getLogTIme();
                    TimeElapsed timeElapsed = new TimeElapsed();
                    timeElapsed.setStarttime(startTime);
                    timeElapsed.setEndtime(endTime);
                    logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                    String logTimeStamp = CommonUtils.getLogTIme();
                    logTable.setLogTimeStamp(logTimeStamp);
                    logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                } catch (Exception e) {
                    LogUtil.displayException("Login", e);
                }

                // The callback hands back a Retrofit Response, cast here to the push-token body
                // type.
                Response<PushTokenResponse> mResponse = (Response<PushTokenResponse>) object;
                switch (mResponse.code()) {
                    case 200:
                        if (mResponse.isSuccessful()) {
                            PushTokenResponse userData = mResponse.body();
                            // Only status 0 saves the token as "prefKeyPushToken"; status 1 stores
                            // the server's code and message as remarks.
                            switch (userData.getStatus()) {
                                case 0:
                                    AppPreference.setStringPreferences("prefKeyPushToken", token);
                                    break;
                                case 1:
                                    logTable.setRemarks("Error code: " + userData.getStatusCode() + ", Error message: " + userData.getMessage());
                                    String errorMessg = context.getString(R.string.something_went_wrong);
                                    if (!TextUtils.isEmpty(userData.getMessage())) {
                                        errorMessg = userData.getMessage();
                                    }
                                    break;
                                default:
                                    // other statuses are not logged
                                    return;
                            }

                        } else {
                            String errorMessg = context.getString(R.string.something_went_wrong);
                            if (mResponse.errorBody() != null) {
                                try {
                                    PushTokenResponse _errorData = new Gson().fromJson(mResponse.errorBody().string(), PushTokenResponse.class);

                                    if (!TextUtils.isEmpty(_errorData.getErrorDescription())) {
                                        errorMessg = _errorData.getErrorDescription();
                                    }
                                    logTable.setRemarks(errorMessg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (!TextUtils.isEmpty(mResponse.message())) {
                                    errorMessg = mResponse.message();
                                }

                            }
                            break;
                        }
                        break;
                    // A 401 always records the unauthorized string as remarks, whatever message
                    // the response carried.
                    case 401:
                        String errorMessg = context.getString(R.string.something_went_wrong);
                        if (!TextUtils.isEmpty(mResponse.message())) {
                            errorMessg = mResponse.message();
                        }
                        logTable.setRemarks(context.getString(R.string.error_unauthorized));
                        break;
                    // Any other HTTP code records the response message, or the generic error
                    // string when that is empty.
                    default:
                        String remarks = context.getString(R.string.something_went_wrong);
                        if (!TextUtils.isEmpty(mResponse.message())) {
                            remarks = mResponse.message();
                        }
                        logTable.setRemarks(remarks);
                        break;
                }
                // The DBFlow save is reached on every path except the default status case above,
                // unless something throws first.
                logTable.save();

            }

            @Override
            public void onFailed(Throwable t) {

                // Failures get the same timing fields but are marked as type "Exception"; an
                // IOException, which Retrofit reports for network and timeout errors, adds a
                // timeout remark.
                try {


                    StackTraceElement[] stackTraceElements = t.getStackTrace();
                    StackTraceElement stackTraceElement = stackTraceElements[0];
                    LogUtil.displayErrorLog("ex msg", t.getLocalizedMessage());
                    LogUtil.displayErrorLog("ex class", t.getClass().getName());
                    LogUtil.displayErrorLog("kkkk", stackTraceElement.getClassName() + "/" + stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber());
                    String endTime = CommonUtils.getLogTIme();
                    TimeElapsed timeElapsed = new TimeElapsed();
                    timeElapsed.setStarttime(startTime);
                    timeElapsed.setEndtime(endTime);
                    logTable.setActivityType("Exception");
                    String logTimeStamp = CommonUtils.getLogTIme();
                    logTable.setLogTimeStamp(logTimeStamp);
                    logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                    logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                    if (t instanceof IOException) {
                        logTable.setRemarks("Request time out.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so the row is saved even if filling its fields threw.
                logTable.save();
            }
        });


    }

    /**
     * Reads the network-history JSON from preferences; the TypeToken keeps the list's element type
     * for Gson. A missing or empty string makes Gson return null, which is why saveNetoworkHistory
     * checks the stored string first.
     */
    public static List<NetworkHistory> getNetworkHistory() {
        Type type1 = new TypeToken<List<NetworkHistory>>() {
        }.getType();
        List<NetworkHistory> userout;
        String json_device = AppPreference.getNetwrokHistory();
        Gson gson = new Gson();
        userout = gson.fromJson(json_device, type1);
        return userout;
    }

    /**
     * Keeps at most two entries, newest first. A name different from the latest (compared ignoring
     * case) yields the new entry plus that latest one, so stored [A] then B gives [B, A] and then
     * C gives [C, B]; the same name again keeps the stored list unchanged, old date included.
     */
    public static void saveNetoworkHistory(String networkName) {

        Type type1 = new TypeToken<List<NetworkHistory>>() {
        }.getType();
        List<NetworkHistory> listNetowrk = new ArrayList<>();
        NetworkHistory newtworkHistory = new NetworkHistory();
        newtworkHistory.setName(networkName);
        newtworkHistory.setDate(getCurrentLocalDateToUtc());
        listNetowrk.add(newtworkHistory);

        if (!TextUtils.isEmpty(AppPreference.getNetwrokHistory())) {
            List<NetworkHistory> listHistory = getNetworkHistory();
            if (listHistory.size() > 0) {
                NetworkHistory history = listHistory.get(0);
                if (!networkName.equalsIgnoreCase(history.getName())) {
                    listNetowrk.add(history);
                } else {
                    listNetowrk.clear();
                    listNetowrk.addAll(listHistory);
                }
            }
        }
        String json_user_list = new Gson().toJson(listNetowrk, type1);

        // The JSON is written to the trace log before being stored.
        TraceUtil.saveNormalLog("NetworkTrack", "NetworkChange", "", "", "Payload Network: " + json_user_list);


        AppPreference.setNetwrokHistory(json_user_list);
    }

    /**
     * Decodes base64 and overwrites the file with the bytes. Decoding runs outside the try, so
     * malformed base64 throws IllegalArgumentException to the caller, while I/O failures are only
     * logged.
     */
    public static void saveFile(String base64Data, File file) {
        byte[] data = Base64.decode(base64Data, Base64.NO_WRAP);
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(data);
            outputStream.close();
            Log.e("File", "File Saved");
        } catch (Exception e) {
            Log.e("File", "File error" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared static timer field as it stands, which may be null.
     */
    public static Timer getNotificationTimer() {
        return notificationTimer;
    }

    /**
     * Splits on "?" and reads only the part after the first one as name=value pairs joined by "&":
     * "x?a=1&b&c=3" gives a=1 and c=3. Pairs without a value are dropped, values are not
     * URL-decoded, a later duplicate key overwrites an earlier one, and no "?" gives an empty map.
     */
    public static Map<String, String> getQueryMap(String query) {
        String[] params = query.split("\\?");
        Map<String, String> map = new HashMap<>();
        if (params.length > 1) {
            params = params[1].split("&");
            for (String param : params) {
                String[] name_value = param.split("=");
                if (name_value.length > 1)
                    map.put(name_value[0], name_value[1]);
            }
        }
        return map;
    }

    /**
     * Hides the keyboard using the given view's window token; a null view or missing service is
     * only logged.
     */
    public static void hideKeyboard(Context context, View mEditText) {

        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            LogUtil.displayException("hideKeyboard", e);
        }

    }


    /**
     * Forces font scale 1 on the given configuration and sets scaledDensity to density, so text
     * ignores the user's font-size setting; both the passed configuration and the context's
     * resources are changed.
     */
    public static void adjustFontScale(Context context, Configuration configuration) {
        configuration.fontScale = 1;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        context.getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Compares class names against the running services ActivityManager reports; on newer Android
     * versions that list holds only this app's own services.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("Service already", "running");
                return true;
            }
        }
        Log.i("Service not", "running");
        return false;
    }

    /**
     * SHOW_IMPLICIT requests the keyboard without forcing it; nothing happens when the service is
     * unavailable.
     */
    public static void showSoftKeyboard(Context mContext, View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

}
