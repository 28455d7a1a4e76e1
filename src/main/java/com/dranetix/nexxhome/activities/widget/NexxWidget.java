/*
 * Drives a home-screen app widget that shows one chosen device's name, status text, last activity
 * and an icon picked by device type and status. On each update, a widget whose id has a saved
 * device JSON under the preference key "WidgetDevice_<id>" gets the detail layout. For those
 * widgets, setDeviceDetail decodes that cached device and asks DeviceApiClient for a fresh copy,
 * and setDefaultView paints whichever copy is chosen. Widgets with no saved device get the setup
 * layout, whose button opens WidgetDeviceListActivity for that id. A CountDownTimer path draws an
 * hours/minutes/seconds countdown on every instance and, when it ends, clears the "WidgetTimer"
 * preference and reruns onUpdate a second later.
 */
package com.dranetix.nexxhome.activities.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.WidgetDeviceListActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.models.DeviceListResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.LogUtil;

import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/*
* Implementation of App Widget functionality.
 */
public class NexxWidget extends AppWidgetProvider {
    private static final String MIN = " Min";
    private static final String HRS = " Hrs";
    /**
     * Used in onFinish to delay the follow-up onUpdate by one second; with the no-argument
     * constructor it posts to the Looper of the thread that created this provider.
     */
    private Handler handler = new Handler();

    /**
     * Maps status codes to labels: 1 Open and 2 Close, the garage and gate codes in
     * setDefaultView; 3 ON and 4 Off, the plug codes. Any other code gives an empty string.
     */
    private String getStatusName(int status){
        switch (status){
            case 1: return "Open";
            case 2: return "Close";
            case 3: return "ON";
            case 4: return "Off";
            default: return "";
        }

    }

    /**
     * Stores null under "WidgetTimer"; onFinish calls this once the countdown has run out.
     */
    private void resetTimer() {
        AppPreference.setStringPreferences("WidgetTimer", null);
    }

    /**
     * Fills the three text fields straight from the device, then picks the icon by
     * case-insensitive device type and status code. When isOnline() is false a type-specific
     * offline drawable is used. At the end the views are pushed to the given widget ids; types
     * other than the four handled get no icon change.
     */
    private void setDefaultView(AppWidgetManager appWidgetManager, RemoteViews views, HomeDevice device, int[] appWidgetIds) {
        views.setTextViewText(R.id.txtViewDeviceName, device.getDeviceNickName());
        views.setTextViewText(R.id.txtViewStatus, device.getDeviceStatusName());
        views.setTextViewText(R.id.txtViewActivity, device.getActivityTimeStamp());
        // The switch is the whole body of this if, so the else-if chain below binds to it.
        if(device.getDeviceType().equalsIgnoreCase("NexxGarage"))
            switch (device.getDeviceStatus()){
                // Status 0 and any code other than 1 or 2 show the unknown icon when online.
                // Offline, every garage status shows the raised offline icon except 2, which has
                // its own lowered one.
                case 0:
                    views.setImageViewResource(R.id.imgDeviceStatus, (device.isOnline())? R.drawable.unknown_list : R.drawable.garageupcomplete_offline_list);
                    break;
                default:
                    views.setImageViewResource(R.id.imgDeviceStatus, (device.isOnline())? R.drawable.unknown_list : R.drawable.garageupcomplete_offline_list);
                    break;
                case 1:
                    views.setImageViewResource(R.id.imgDeviceStatus, (device.isOnline())? R.drawable.garageupcomplete_list : R.drawable.garageupcomplete_offline_list);
                    break;
                case 2:
                    views.setImageViewResource(R.id.imgDeviceStatus, (device.isOnline())? R.drawable.garagedowncomplete_list : R.drawable.garagedowncomplete_offline_list);
            }

        else if (device.getDeviceType().equalsIgnoreCase("NexxPlug")) {
            // Only codes 3, 4 and 0 set an icon; any other plug status leaves whatever image the
            // layout already holds.
            switch (device.getDeviceStatus()) {
                case 3:
                    views.setImageViewResource(R.id.imgDeviceStatus, (device.isOnline()) ? R.drawable.plugswitchedon_list : R.drawable.plug_offline_list);
                    break;

                case 4:
                    views.setImageViewResource(R.id.imgDeviceStatus, (device.isOnline()) ? R.drawable.plugswitchedoff_list : R.drawable.plug_offline_list);
                    break;

                case 0:
                    views.setImageViewResource(R.id.imgDeviceStatus, (device.isOnline()) ? R.drawable.unknown_list : R.drawable.plug_offline_list);
                    break;
            }
        } else if (device.getDeviceType().equalsIgnoreCase("NexxGate")) {
            // Codes 1 and 2 are opened and closed; 0 shows unknown when online and reuses the
            // opened offline icon; other codes set no icon.
            switch (device.getDeviceStatus()) {
                case 1:
                    views.setImageViewResource(R.id.imgDeviceStatus, (device.isOnline())? R.drawable.gateopened_list : R.drawable.gateopened_offline_list);
                    break;

                case 2:
                    views.setImageViewResource(R.id.imgDeviceStatus, (device.isOnline())? R.drawable.gateclosed_list : R.drawable.gateclosed_offline_list);
                    break;

                case 0:
                    views.setImageViewResource(R.id.imgDeviceStatus, (device.isOnline())? R.drawable.unknown_list : R.drawable.gateopened_offline_list);
                    break;
            }
        } else if (device.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
            // Code 6 is disarmed and 7 through 10 share the armed icon. Every other code, 0
            // included, falls to default and shows unknown. Offline always uses the single alarm
            // offline icon.
            switch (device.getDeviceStatus()) {
                case 6:
                    views.setImageViewResource(R.id.imgDeviceStatus, (device.isOnline())? R.drawable.alarm_disarmed_list : R.drawable.alarm_offline_list);
                    break;

                case 7:
                    views.setImageViewResource(R.id.imgDeviceStatus, (device.isOnline())? R.drawable.alarm_armed_list : R.drawable.alarm_offline_list);
                    break;

                case 8:
                    views.setImageViewResource(R.id.imgDeviceStatus, (device.isOnline())? R.drawable.alarm_armed_list : R.drawable.alarm_offline_list);
                    break;

                case 9:
                    views.setImageViewResource(R.id.imgDeviceStatus, (device.isOnline())? R.drawable.alarm_armed_list : R.drawable.alarm_offline_list);
                    break;

                case 10:
                    views.setImageViewResource(R.id.imgDeviceStatus, (device.isOnline())? R.drawable.alarm_armed_list : R.drawable.alarm_offline_list);
                    break;

                default:
                    views.setImageViewResource(R.id.imgDeviceStatus, (device.isOnline())? R.drawable.unknown_list : R.drawable.alarm_offline_list);
            }
        }
        // Called after every setter so the finished RemoteViews reaches the hosts in one update.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * Decodes this widget's cached device from preferences, then requests its current state by id.
     * The server copy is used only when the body has status 0 and a non-empty result list, whose
     * first entry is taken. Every other outcome, a network failure included, falls back to the
     * cached copy so the widget still shows the device. Relies on onUpdate having checked that the
     * preference is non-empty.
     */
    private void setDeviceDetail(AppWidgetManager appWidgetManager, RemoteViews views, int[] appWidgetIds, int appWidgetId) {
        HomeDevice device;
        device = new Gson().fromJson(AppPreference.getStringPreferences("WidgetDevice_" + appWidgetId), HomeDevice.class);
        DeviceApiClient.getDevice(device.getDeviceId(), new ApiResponse<Response<DeviceListResponse>>() {
            @Override
            public void onSuccess(Response<DeviceListResponse> response) {
                // A 200 code already satisfies isSuccessful, so the inner check passes here; any
                // other code renders the cached device.
                if(response.code() == 200) {
                    if (response.isSuccessful()) {
                        DeviceListResponse model = response.body();
                        if (model != null){
                            if(model.getStatus() == 0){
                                if (model.getResult() != null && !model.getResult().isEmpty()){
                                    setDefaultView(appWidgetManager, views, model.getResult().get(0), appWidgetIds);
                                }else
                                    setDefaultView(appWidgetManager, views, device, appWidgetIds);
                            }else {
                                setDefaultView(appWidgetManager, views, device, appWidgetIds);
                            }
                        } else {
                            setDefaultView(appWidgetManager, views, device, appWidgetIds);
                        }
                    }
                } else {
                    setDefaultView(appWidgetManager, views, device, appWidgetIds);
                }
            }

            @Override
            public void onFailed(Throwable t) {
                setDefaultView(appWidgetManager, views, device, appWidgetIds);
            }
        });

    }

    /**
     * Runs for the ids the system passes in and for the delayed call in onFinish. Only the
     * preference lookup decides between the detail and setup layouts.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            if(AppPreference.getStringPreferences("WidgetDevice_"+appWidgetId) != null && !TextUtils.isEmpty(AppPreference.getStringPreferences("WidgetDevice_"+appWidgetId))) {

                // Each widget gets its own RemoteViews and a one-element id array, so the
                // asynchronous callback updates only this widget.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.nexx_widget_detail);
                setDeviceDetail(appWidgetManager, remoteViews, new int[]{appWidgetId}, appWidgetId);
            } else {

                // Construct the RemoteViews object
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.nexx_widget);
                // Shows the device-picker block and hides the countdown block, undoing any
                // countdown state the timer left on screen.
                remoteViews.setViewVisibility(R.id.llOption, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.rlCountdown, View.GONE);

                Intent configIntent = new Intent(context, WidgetDeviceListActivity.class);
                // Extras for WidgetDeviceListActivity: request code 1 and this widget's id.
                configIntent.putExtra("request", 1);
                configIntent.putExtra("widgetId", appWidgetId);
                // The widget's id is the request code, so each widget's button keeps its own extras.
                PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.btnSelectDevice, configPendingIntent);
                // Updates just this id, unlike the timer paths, which update every instance of the
                // component.
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }
    }

    /**
     * No work on first add or last removal; per-widget device state lives in preferences keyed by
     * widget id.
     */
    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Held so onFinish can cancel and drop it; each startTimer call replaces the reference.
     */
    private CountDownTimer countDownTimer;
    /**
     * Counts down from milliSecToFinish in one-second ticks, redrawing the countdown block on
     * every widget instance each tick.
     */
    private void startTimer(long milliSecToFinish) {

        Log.e("Timer Start", TimeUnit.MILLISECONDS.toHours(milliSecToFinish) + "");
        countDownTimer =  new CountDownTimer(milliSecToFinish, 1000) {
            @Override
            @SuppressLint("SetTextI18n")
            public void onTick(long millis) {
                RemoteViews remoteViews = new RemoteViews(NexxHomeApplication.get_instance().getPackageName(), R.layout.nexx_widget);
                remoteViews.setViewVisibility(R.id.llOption, View.GONE);
                remoteViews.setViewVisibility(R.id.rlCountdown, View.VISIBLE);

                remoteViews.setTextViewText(R.id.tvTimerCountHour, (TimeUnit.MILLISECONDS.toHours(millis)) + " hrs");
                // Minutes within the hour: total minutes minus the whole hours in minutes. For
                // 3,725,000 ms (1 h 2 min 5 s) this gives 62 - 60 = 2.
                remoteViews.setTextViewText(R.id.tvTimerCountMinute, (TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis))) + " mins");

                // Seconds within the minute, worked out the same way: 3725 - 3720 = 5 for that
                // example. A remainder of 0 is shown as "1 sec".
                long secCount = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
                remoteViews.setTextViewText(R.id.tvTimerCountSec, (secCount == 0) ? "1 sec" : (secCount + " sec"));

                // Uses the application instance, not a passed Context; addressing the
                // ComponentName updates every placed instance of this widget.
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(NexxHomeApplication.get_instance());
                ComponentName componentName = new ComponentName(NexxHomeApplication.get_instance().getPackageName(), NexxWidget.class.getName());
                widgetManager.updateAppWidget(componentName, remoteViews);
            }

            @Override
            public void onFinish() {
                LogUtil.displayErrorLog("hms===", "onFinish");
                try {
                    // The timer has already stopped when onFinish runs; cancelling and nulling
                    // here just releases the reference.
                    if(countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Fresh layout carrying only the finishing text, pushed to all instances right
                // after the timer preference is cleared.
                RemoteViews remoteViews = new RemoteViews(NexxHomeApplication.get_instance().getPackageName(), R.layout.nexx_widget);
                remoteViews.setTextViewText(R.id.lblTimerCountdown, "Finishing, Please wait...");
                remoteViews.setTextViewText(R.id.tvTimerCountSec, "1 sec");

                resetTimer();

                AppWidgetManager widgetManager = AppWidgetManager.getInstance(NexxHomeApplication.get_instance());
                ComponentName componentName = new ComponentName(NexxHomeApplication.get_instance().getPackageName(), NexxWidget.class.getName());
                widgetManager.updateAppWidget(componentName, remoteViews);

                remoteViews.setViewVisibility(R.id.llOption, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.rlCountdown, View.GONE);

                // After one second, reruns onUpdate for every current widget id, which rebuilds
                // each one as a detail or setup view from preferences.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onUpdate(NexxHomeApplication.get_instance(), widgetManager, widgetManager.getAppWidgetIds(componentName));
                    }
                }, 1000);
            }
        }.start();
    }

}
