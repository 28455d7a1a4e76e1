/*
 * Acts as the process-wide application object. It starts shared services at launch (font
 * injection, the DBFlow database, Firebase, wearable messaging and connectivity monitoring) and
 * keeps static state such as the logged-in user and a pool of device numbers. The activity
 * lifecycle callbacks track the visible activity in currentActivity and lastActivity, build a new
 * offline bar for each activity, and count visible activities, so that coming back from the
 * background runs checkVersion once. checkVersion and checkFirmwareVersion call the server, and
 * their callbacks show dialogs or NewReleaseVersionActivity on currentActivity. Local connectivity
 * broadcasts drive the offline bar through a polling Timer, an hourly Timer refreshes the access
 * token, and replies to wearable requests are sent from a worker thread.
 */
package com.dranetix.nexxhome;

import static android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION;
import static android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.dranetix.nexxhome.activities.LoginActivity;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.activities.NewReleaseVersionActivity;
import com.dranetix.nexxhome.activities.SplashActivity;
import com.dranetix.nexxhome.activities.useraccounts.FingerprintActivity;
import com.dranetix.nexxhome.activities.useraccounts.VerifyPatternLockActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.apis.UserApiClient;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.models.AppVersion;
import com.dranetix.nexxhome.models.AppVersionResult;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.DeviceFirmwareResponse;
import com.dranetix.nexxhome.models.DeviceInfo;
import com.dranetix.nexxhome.models.DeviceType;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.SubscribedProducts;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.models.User;
import com.dranetix.nexxhome.services.NetworkSchedulerService;
import com.dranetix.nexxhome.snackbar.ConnectivityReceiver;
import com.dranetix.nexxhome.snackbar.Reachability;
import com.dranetix.nexxhome.snackbar.TSnackbar;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.OfflineBar;
import com.dranetix.nexxhome.utils.TraceUtil;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import retrofit2.Response;

public class NexxHomeApplication extends Application implements MessageClient.OnMessageReceivedListener, Application.ActivityLifecycleCallbacks {

    /**
     * Action name of the local broadcast that receiverNetworkChange listens for. Both
     * registerConnectivityReceiver and the end of each onReceive register with a filter on this
     * same action.
     */
    public static final String CONNECTIVITY = "com.dranetix.nexxhome.reachability";
    public static ArrayList<HomeDevice> listFilterForHistory = new ArrayList<>();
    public static HomeDevice currentSelectedDevice;
    public static Context appContext;
    /**
     * Pool of device numbers from 1 to 50, rebuilt by populateDeviceNumberList during onCreate.
     */
    public static ArrayList<Integer> AVAILABLE_DEVICE_NUMBER = new ArrayList<Integer>();
    public static ArrayList<String> bleDeviceList = new ArrayList<String>();
    public static ArrayList<DeviceType> listProductType = new ArrayList<>();
    /**
     * Cached user, read through getLoggedInUser, which restores it from the "prefUser" preference
     * when it is null.
     */
    public static User loggedInUser = null;
    /**
     * Assigned in onCreate, so get_instance returns null until the application object has been
     * created.
     */
    public static NexxHomeApplication _instance;
    /**
     * Activity that hosts dialogs and new screens. It is set to null while the splash, pattern
     * lock or fingerprint screens are shown, so the version and unauthorized checks present
     * nothing over them.
     */
    Activity currentActivity;
    /**
     * Last ordinary activity seen, used only to reach a UI thread from timer callbacks. Unlike
     * currentActivity, it is never set back to null once assigned.
     */
    Activity lastActivity;
    /**
     * Hourly token refresh timer created by addRefreshTimer and cancelled by stopTimer.
     */
    Timer refreshTimer;
    OfflineBar offlineBar;
    TSnackbar.Callback offlineBarCallback = new TSnackbar.Callback() {
        @Override
        public void onDismissed(TSnackbar snackbar, int event) {
            super.onDismissed(snackbar, event);
        }

        @Override
        public void onShown(TSnackbar snackbar) {
            super.onShown(snackbar);

        }
    };
    /**
     * Makes showUnAuthorizedAlert open at most one dialog at a time. It is cleared only when that
     * dialog's Ok button is pressed.
     */
    boolean unauthorizedAlertShown;
    /**
     * Set when the app moves to the background, either through onTrimMemory or when the last
     * counted activity stops. onActivityStarted consumes it and then runs checkVersion once.
     */
    boolean pendingVersionCheck;
    /**
     * Starts at -1. Example with a single activity: started gives 0, resumed gives 1, paused gives
     * 0, and stopped gives -1, and -1 is treated as being in the background.
     */
    private int activityReferences = -1;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Last connectivity state given to the offline bar. Because it starts as false, the first
     * broadcast that finds the network up also toggles the bar.
     */
    boolean internetAvailable = false;
    /**
     * Polling timer used while offline. A cancelled java.util.Timer cannot accept new tasks, so
     * every cancel below is followed by replacing it with a fresh Timer.
     */
    Timer connectivityTimer = new Timer();
    private SubscribedProducts SubscribedProducts = new SubscribedProducts();
    private boolean isActivityChangingConfigurations = false;
    /**
     * Handles the CONNECTIVITY local broadcast. When the network is down, it starts polling every
     * five seconds until the network returns. When the network is up and the last known state was
     * offline, it toggles the offline bar once.
     */
    private BroadcastReceiver receiverNetworkChange = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself on entry and registers again with the same filter as
            // its last step, so it stays registered after each broadcast it handles.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            // Offline branch: it records the lost connection before polling starts, so the first
            // successful poll toggles the bar back.
            if (offlineBar != null && !Reachability.isNetworkingAvailable(getApplicationContext())) {
                internetAvailable = false;
                // The first tick runs after 1 ms, and the following ticks run every 5000 ms until
                // a tick cancels the timer.
                connectivityTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The work is moved to the activity's UI thread because offlineBar belongs
                        // to that activity's views, while TimerTask runs on the timer's own
                        // thread.
                        lastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (offlineBar != null) {
                                    if (!Reachability.isNetworkingAvailable(getApplicationContext())) {
                                        {
                                            // Toggles the bar, then checks the network again. If
                                            // it is still down, the return leaves the timer
                                            // running, so the next tick tries again.
                                            offlineBar.switchConnectivityForInternetConection();
                                            if (Reachability.isNetworkingAvailable(getApplicationContext())) {
                                                internetAvailable = true;
                                                connectivityTimer.cancel();
                                                connectivityTimer = new Timer();
                                            } else {
                                                return;
                                            }
                                        }
                                    } else {
                                        // Already reported as online, so this tick does nothing
                                        // and leaves the timer running.
                                        if (internetAvailable) {
                                            return;
                                        } else {
                                            offlineBar.switchConnectivityForInternetConection();
                                            internetAvailable = true;
                                            connectivityTimer.cancel();
                                            connectivityTimer = new Timer();
                                        }
                                    }
                                } else {
                                    if (!Reachability.isNetworkingAvailable(getApplicationContext())) {
                                        return;
                                    }
                                    if (internetAvailable) {
                                        return;
                                    }
                                    offlineBar.switchConnectivityForInternetConection();
                                    internetAvailable = true;
                                    connectivityTimer.cancel();
                                    connectivityTimer = new Timer();
                                }
                            }
                        });
                    }
                }, 1, 5000);


            } else if (offlineBar != null && Reachability.isNetworkingAvailable(getApplicationContext())) {
                if (!internetAvailable) {
                    offlineBar.switchConnectivityForInternetConection();
                    internetAvailable = true;
                    connectivityTimer.cancel();
                    connectivityTimer = new Timer();
                }
            }

            LocalBroadcastManager.getInstance(context).registerReceiver((receiverNetworkChange), new IntentFilter(CONNECTIVITY));
        }
    };

    /**
     * Creates the receiver once, so every register call uses the same object.
     */
    private ConnectivityReceiver getConnectivityReceiver() {
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
        }
        return connectivityReceiver;
    }

    /**
     * Restores the user from the Gson JSON stored under "prefUser" when there is no cached one. If
     * nothing valid is stored, the field stays null and the restore is tried again on the next
     * call.
     */
    public static User getLoggedInUser() {
        if (loggedInUser == null) {
            setLoggedInUser(new Gson().fromJson(AppPreference.getStringPreferences("prefUser"), User.class));
        }
        return loggedInUser;
    }

    public static NexxHomeApplication get_instance() {
        return _instance;
    }

    /**
     * Clears the list first, so calling this again yields exactly 1 to 50 with no duplicates.
     */
    public static void populateDeviceNumberList() {
        AVAILABLE_DEVICE_NUMBER.clear();
        for (int i = 1; i <= 50; i++) {
            AVAILABLE_DEVICE_NUMBER.add(i);
        }
    }

    /**
     * Requests a new token through UserApiClient and records a LogTable trace entry with the
     * call's start and end times. On a good response, it stores the user and token for the rest of
     * the app.
     */
    private void refreshToken() {

        final LogTable logTable = new LogTable();
        logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
        logTable.setScreenName("Login");
        logTable.setActivityName("RefreshToken");
        final String startTime = CommonUtils.getLogTIme();
        // The response arrives as an untyped Object and is cast to Response<User>. onFailed is
        // empty, so a transport failure saves no log entry and leaves the stored token unchanged.
        UserApiClient.refereshToken(new ApiResponse() {
            @Override
            public void onSuccess(Object apiResponse) {
                Response<User> response = (Response<User>) apiResponse;
                String endTime = CommonUtils.getLogTIme();
                TimeElapsed timeElapsed = new TimeElapsed();
                timeElapsed.setStarttime(startTime);
                timeElapsed.setEndtime(endTime);
                logTable.setActivityType("NormalTrace");
                String timeStamp = CommonUtils.getLogTIme();
                logTable.setLogTimeStamp(timeStamp);
                logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                User user = response.body();

                // A non-2xx status or an empty body saves the log with the generic "something went
                // wrong" text as remarks, and the stored user is left as it was.
                if (!response.isSuccessful() || user == null) {
                    String remarks = getString(R.string.something_went_wrong);
                    if (user != null && !TextUtils.isEmpty(user.getErrorDescription())) {
                        remarks = response.message();
                    }
                    logTable.setRemarks(remarks);
                    logTable.save();
                } else {
                    // Success path: the user JSON, the logged-in flag and the access token are all
                    // written to preferences, where other code reads "prefKeyToken" and
                    // "prefUser".
                    logTable.save();
                    AppPreference.setStringPreferences("prefUser", new Gson().toJson(user));
                    setLoggedInUser(user);
                    AppPreference.setBooleanPreferences("prefKeyIsUserLoggedIn", true);
                    AppPreference.setStringPreferences("prefKeyToken", user.getAccessToken());
                }
            }

            @Override
            public void onFailed(Throwable t) {

            }
        });
    }

    /**
     * Registers the local CONNECTIVITY receiver and then picks a system-level trigger by API
     * level. Any exception is only logged.
     */
    private void registerConnectivityReceiver() {
        try {

            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver((receiverNetworkChange), new IntentFilter(CONNECTIVITY));

            // Below API 24, a receiver is registered at runtime for Wi-Fi, network-state and
            // airplane-mode changes. From API 24 on, NetworkSchedulerService is started through
            // JobScheduler instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(WIFI_STATE_CHANGED_ACTION);
                intentFilter.addAction(NETWORK_STATE_CHANGED_ACTION);
                intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                registerReceiver(getConnectivityReceiver(), intentFilter);
            } else {
                scheduleJob();
            }
        } catch (Exception e) {
            Log.e("", e.getMessage());
        }
    }

    private void scheduleJob() {
        // Job id 0 with a 1000 ms minimum delay, a 2000 ms deadline, any network type, and
        // persistence across reboots. Scheduling again with id 0 replaces the earlier job.
        JobInfo myJob = new JobInfo.Builder(0, new ComponentName(this, NetworkSchedulerService.class))
                .setRequiresCharging(false)
                .setMinimumLatency(1000)
                .setOverrideDeadline(2000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build();

        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.schedule(myJob);
        }

    }

    public static void setLoggedInUser(User loggedInUser){
        NexxHomeApplication.loggedInUser=loggedInUser;
    }

    /**
     * Sends a firmware update for the given serial number through DeviceApiClient and only writes
     * a trace log of the outcome. The caller gets no callback.
     */
    private void updateFirmware(DeviceInfo deviceInfo, String serialNo) {
        final String startTime = CommonUtils.getLogTIme();
        DeviceApiClient.updateFirmaware(deviceInfo, serialNo, new ApiResponse<Response<CommonResponse>>() {
            @Override
            public void onSuccess(Response<CommonResponse> response) {
                TraceUtil.saveNormalLog("DeviceDeviceInfo", "SettingDeviceUpdate", startTime, CommonUtils.getLogTIme(), "Update response " + response);
            }

            @Override
            public void onFailed(Throwable t) {
                TraceUtil.saveExceptionLog("DeviceDeviceInfo", "SettingDeviceUpdate", startTime, CommonUtils.getLogTIme(), "Update response ", "Error : " + t.getMessage());
            }
        });
    }

    /**
     * Runs refreshToken right away and then every 60 * 60 * 1000 = 3,600,000 ms (one hour). Each
     * call creates a new Timer, and stopTimer cancels only the most recent one.
     */
    public void addRefreshTimer() {
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // With no activity seen yet, that tick is skipped, and the next attempt comes an
                // hour later.
                if (lastActivity != null) {
                    lastActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshToken();
                        }
                    });
                }
            }
        }, 0, 60 * 60 * 1000);

    }

    /**
     * Opens NewReleaseVersionActivity only if all of these hold: the server's latest release is
     * newer than the installed version, this release has not been announced before
     * (showMessageScreen), a live activity is available, and release notes exist.
     */
    void showNewReleaseScreen(String curVersion, AppVersion appVersion, boolean showMessageScreen, String latestReleaseDetail) {
        if (isUpdateAvailable(curVersion, appVersion.getLatestRelease()) && showMessageScreen) {
            if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                if (latestReleaseDetail != null) {
                    Intent intent = new Intent(currentActivity, NewReleaseVersionActivity.class);
                    intent.putExtra("version", appVersion.getLatestRelease());
                    intent.putExtra("message", latestReleaseDetail);
                    currentActivity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Asks the server whether new firmware exists for deviceId, then reports a single boolean to
     * the caller through OnDeviceFirmwareResponse.
     */
    public void checkFirmwareVersion(String token, String deviceId, OnDeviceFirmwareResponse firmwareResponse) {

        // The body is {"DeviceId": deviceId}. If the put fails, the exception is ignored and the
        // request is still sent with an empty object.
        JSONObject object = new JSONObject();
        try {
            object.put("DeviceId", deviceId);
        } catch (Exception e) {
        }
        final String startTime = CommonUtils.getLogTIme();

        DeviceApiClient.getDeviceFirmware(token, object, new ApiResponse<Response<DeviceFirmwareResponse>>() {
            @Override
            public void onSuccess(Response<DeviceFirmwareResponse> response) {
                TraceUtil.saveNormalLog("DeviceDeviceInfo", "SettingDeviceUpdate", startTime, CommonUtils.getLogTIme(), "Update response " + response);
                boolean showFirmwareUpdateMessage = false;
                // Only a 2xx response with a body, a non-null firmware section and status 0
                // counts. Any other response leaves the flag false, and so does a valid response
                // that says no update is available.
                if (response != null && response.isSuccessful() && response.body() != null && response.body().getDeviceFirmware() != null && response.body().getStatus() == 0) {
                    DeviceFirmwareResponse deviceFirmware = response.body();
                    if (deviceFirmware.getDeviceFirmware().isFirmwareUpdateAvailable()) {
                        showFirmwareUpdateMessage = true;
                    } else {
                        TraceUtil.saveExceptionLog("DeviceDeviceInfo", "SettingDeviceUpdate", startTime, CommonUtils.getLogTIme(), "Update response ", "Error : " + deviceFirmware.getMessage());
                    }
                }
                // The success path and onFailed each call onResponse exactly once, so the caller
                // always gets an answer.
                firmwareResponse.onResponse(showFirmwareUpdateMessage);
            }

            @Override
            public void onFailed(Throwable t) {
                firmwareResponse.onResponse(false);
                TraceUtil.saveExceptionLog("DeviceDeviceInfo", "SettingDeviceUpdate", startTime, CommonUtils.getLogTIme(), "Update response ", "Error : " + t.getMessage());
            }
        });
    }

    /**
     * Runs only when the logged-in flag is set and a stored user exists. It reads the installed
     * versionName, asks the server for the latest app version, and then may show a firmware dialog
     * followed by the new-release screen.
     */
    public void checkVersion() {
        if (AppPreference.getBooleanPreferences("prefKeyIsUserLoggedIn") && (!TextUtils.isEmpty(AppPreference.getStringPreferences("prefUser")))) {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String curVersion = packageInfo.versionName;
                DeviceApiClient.getAppVersion(new ApiResponse<Response<AppVersionResult>>() {

                    @Override
                    public void onSuccess(Response<AppVersionResult> response) {
                        if (response != null && response.isSuccessful() && response.body() != null && response.body().getResult() != null && response.body().getStatus() == 0) {
                            if (response.body().getResult().size() > 0) {
                                // Only the first entry of the result list is used. An empty list
                                // ends the check silently.
                                AppVersion appVersion = response.body().getResult().get(0);
                                boolean showMessageScreen;
                                // showMessageScreen is true the first time a given release string
                                // is seen, compared case-insensitively. The string is stored at
                                // once, so each release is announced at most once, even if no
                                // screen is actually opened.
                                if (AppPreference.getStringPreferences("_lastUpdatedVersion").isEmpty()) {
                                    AppPreference.setStringPreferences("_lastUpdatedVersion", appVersion.getLatestRelease());
                                    showMessageScreen = true;
                                } else if (!AppPreference.getStringPreferences("_lastUpdatedVersion").equalsIgnoreCase(appVersion.getLatestRelease())) {
                                    AppPreference.setStringPreferences("_lastUpdatedVersion", appVersion.getLatestRelease());
                                    showMessageScreen = true;
                                } else {
                                    showMessageScreen = false;
                                }
                                // Throttles the firmware dialog to once per 24 * 60 * 60 * 1000 =
                                // 86,400,000 ms. Example: last shown 3 hours ago gives no dialog,
                                // while 25 hours ago or 0 (never shown) lets it show.
                                long lastFirmwareUpdateTime = AppPreference.getLongPreferences("_lastFirmwareUpdate");
                                boolean showFirmwareDialog = true;
                                if (System.currentTimeMillis() < (lastFirmwareUpdateTime + (24 * 60 * 60 * 1000)) && lastFirmwareUpdateTime != 0) {
                                    showFirmwareDialog = false;
                                }
                                if (appVersion.isNewFirmwareAvailable() && showFirmwareDialog && currentActivity != null) {
                                    // The timestamp is saved before the dialog is shown, so the
                                    // 24-hour window starts even if the activity is finishing and
                                    // the dialog is skipped.
                                    AppPreference.setLongPreferences("_lastFirmwareUpdate", System.currentTimeMillis());
                                    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                                    builder.setTitle("Firmware Update Available")
                                            .setMessage(appVersion.getNewFirmwareAvailableMessage())
                                            .setCancelable(false)
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    // The release check waits until the non-cancelable
                                                    // firmware dialog is dismissed, so the two prompts
                                                    // appear one after the other rather than together.
                                                    showNewReleaseScreen(curVersion, appVersion, showMessageScreen, appVersion.getLatestReleaseDetail());
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    if (!currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                                        alert.show();
                                    }
                                } else {
                                    showNewReleaseScreen(curVersion, appVersion, showMessageScreen, appVersion.getLatestReleaseDetail());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(Throwable t) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public SubscribedProducts getSubscribedProducts() {
        return SubscribedProducts;
    }

    public void setSubscribedProducts(SubscribedProducts subscribedProducts) {
        SubscribedProducts = subscribedProducts;
    }

    public void hide(View view) {
    }

    public void show(View view) {
    }

    /**
     * Compares dot-separated numeric parts from left to right. Examples: 1.2.3 vs 1.3 returns true
     * at the second part, 1.2 vs 1.2.1 returns true, 1.2.1 vs 1.2 returns false, and equal
     * versions return false. A part that is not a number makes Integer.valueOf throw
     * NumberFormatException.
     */
    public boolean isUpdateAvailable(String currentversion, String latestVersion) {
        String currentVersionNumber[] = currentversion.split("\\.");
        String latestVersionNumber[] = latestVersion.split("\\.");
        boolean value = false;
        int minlength = Math.min(currentVersionNumber.length, latestVersionNumber.length);
        for (int i = 0; i < minlength; i++) {
            if (Integer.valueOf(currentVersionNumber[i]) < Integer.valueOf(latestVersionNumber[i])) {
                return true;
            } else if (Integer.valueOf(currentVersionNumber[i]) > Integer.valueOf(latestVersionNumber[i])) {
                return false;
            }
        }
        // All shared parts are equal here, so the version with more parts counts as newer.
        if (currentVersionNumber.length != latestVersionNumber.length) {
            if (currentVersionNumber.length <= latestVersionNumber.length) {
                return true;
            } else {
                return false;
            }
        }
        return value;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The static references are set before anything else, so code run later in this method and
        // elsewhere can reach the context and the instance.
        appContext=this;
        _instance = this;
        listProductType.clear();
        Log.e("Application","token: "+AppPreference.getStringPreferences("prefKeyPushToken"));
        // Installs Calligraphy through ViewPump, giving views the default font fonts/Avenir.ttc
        // unless they set the fontPath attribute.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Avenir.ttc")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        // DBFlow must be initialized before any model save, such as LogTable.save in refreshToken.
        FlowConfig flowConfig = new FlowConfig.Builder(this).build();
        FlowManager.init(flowConfig);
        FirebaseApp.initializeApp(this);

        populateDeviceNumberList();
        // The listener is removed again in onTerminate.
        Wearable.getMessageClient(this).addListener(this);

        registerActivityLifecycleCallbacks(this);

        registerConnectivityReceiver();

        // Counts process launches: the count rises by one each time the application object is
        // created.
        AppPreference.setIntPreferences("APP_COUNT", AppPreference.getIntPreferences("APP_COUNT") + 1);

    }

    /**
     * Answers wearable requests: "credential" and "authenticate" messages get back the stored
     * email and password with an auth state, or "logout" when no user is logged in. Other messages
     * get no reply.
     */
    @Override
    public void onMessageReceived(@NonNull MessageEvent messageEvent) {
        // The bytes are decoded with the platform default charset. A payload that is not JSON, or
        // has no "message" key, throws JSONException, which is printed and ignored.
        String recieveMessage = new String(messageEvent.getData());
        try {
            Log.d("Mobile", recieveMessage);
            JSONObject jsonObject = new JSONObject(recieveMessage);

            JSONObject dataToSend = new JSONObject();

            // For "credential", the auth value "login" is returned, along with the credentials,
            // when the user is logged in.
            if (jsonObject.getString("message").equalsIgnoreCase("credential")) {
                if (AppPreference.getBooleanPreferences("prefKeyIsUserLoggedIn") && !TextUtils.isEmpty(AppPreference.getStringPreferences("UserEmail")) && !TextUtils.isEmpty(AppPreference.getStringPreferences("UserPassword"))) {
                    String email = AppPreference.getStringPreferences("UserEmail");
                    String password = AppPreference.getStringPreferences("UserPassword");
                    dataToSend.put("password", password);
                    dataToSend.put("email", email);
                    dataToSend.put("auth", "login");
                } else {
                    dataToSend.put("auth", "logout");
                }
            } else if (jsonObject.getString("message").equalsIgnoreCase("authenticate")) {
                if (AppPreference.getBooleanPreferences("prefKeyIsUserLoggedIn") && !TextUtils.isEmpty(AppPreference.getStringPreferences("UserEmail")) && !TextUtils.isEmpty(AppPreference.getStringPreferences("UserPassword"))) {
                    String email = AppPreference.getStringPreferences("UserEmail");
                    String password = AppPreference.getStringPreferences("UserPassword");
                    dataToSend.put("email", email);
                    dataToSend.put("password", password);
                    dataToSend.put("auth", "loggedin");
                } else {
                    dataToSend.put("auth", "logout");
                }
            } else {
                return;
            }
            sendMessage(dataToSend);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Wearable.getMessageClient(this).removeListener(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiverNetworkChange);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Log.e("trim memory", "" + level);
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // The user interface has moved to the background.
            Log.e("background", "" + level);
            pendingVersionCheck = true;
        } else if (level == TRIM_MEMORY_COMPLETE) {

            // The app is on the LRU list and the system is starving for memory.
            Log.e("background", "" + level);
            pendingVersionCheck = true;
        } else {
            Log.e("forgrund", "" + level);
        }
    }

    /**
     * Sends the JSON text on the path "/my_path" to every connected wearable node, using a worker
     * thread.
     */
    public void sendMessage(JSONObject object) {
        new NewThread("/my_path", object.toString()).start();
    }

    /**
     * Worker thread for sendMessage. It waits for the connected nodes and then sends to each one
     * in turn.
     */
    class NewThread extends Thread {
        String path;
        String message;

        NewThread(String p, String m) {
            path = p;
            message = m;
        }

        public void run() {
            Task<List<Node>> tasks = Wearable.getNodeClient(getApplicationContext()).getConnectedNodes();
            try {
                // Tasks.await blocks until the task finishes and must not run on the main thread,
                // which is why this runs on its own Thread.
                List<Node> nodes = Tasks.await(tasks);
                for (Node node : nodes) {
                    Task task = Wearable.getMessageClient(NexxHomeApplication.this).sendMessage(node.getId(), path, message.getBytes());
                    // Errors for a single node are ignored, so the remaining nodes still get the
                    // message.
                    try {
                        Object o = Tasks.await(task);
                    } catch (ExecutionException exception) {

                    } catch (InterruptedException exception) {

                    }
                }
            } catch (ExecutionException exception) {

            } catch (InterruptedException exception) {

            }
        }

    }

    /**
     * Shows one "unauthorized" dialog on the live current activity and returns true only if it was
     * opened by this call. It returns false when no usable activity exists or a dialog is already
     * open.
     */
    public boolean showUnAuthorizedAlert() {
        if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
            if (!unauthorizedAlertShown) {
                unauthorizedAlertShown = true;
                DialogUtil.showOkButtonDialogWithNavigation(currentActivity, "Ok", "LogOut",getString(R.string.unauthorize_alert), new DialogUtil.OnOkOptionSelected() {
                    @Override
                    public void onOkClicked() {
                        unauthorizedAlertShown=false;
                        // Ok logs the user out and starts LoginActivity in a new task that clears
                        // the old one. It then finishes the current activity, so the user cannot
                        // go back to screens that were logged out.
                        CommonUtils.logout(currentActivity);
                        Intent intent = new Intent(currentActivity, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        currentActivity.startActivity(intent);
                        currentActivity.finish();
                    }
                });
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * Splash is ignored, and the lock and fingerprint screens clear currentActivity. Every other
     * activity becomes the current and last activity, gets a new offline bar and raises the
     * visible count. A pending background version check runs here once.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        if (activity instanceof SplashActivity) {
            return;
        } else if (activity instanceof VerifyPatternLockActivity) {
            currentActivity = null;
            return;
        } else if (activity instanceof FingerprintActivity) {
            currentActivity = null;
            return;
        } else {
            try {
                // If building the bar throws, the exception is printed and the bar built for the
                // previous activity stays in offlineBar.
                offlineBar = new OfflineBar(activity, OfflineBar.OfflineBarStyle.RELOAD, offlineBarCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lastActivity = activity;
            currentActivity = activity;
            activityReferences++;
            if (pendingVersionCheck) {
                pendingVersionCheck = false;
                checkVersion();
            }
        }

        Log.e("Forground", activityReferences + " " + isActivityChangingConfigurations + " " + activity);
    }

    /**
     * Mirrors onActivityStarted without the version check: the same exclusions, a new offline bar
     * for the activity, and another increment. The count therefore rises twice for each activity
     * that comes into view.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof SplashActivity) {
            currentActivity = null;
            return;
        } else if (activity instanceof VerifyPatternLockActivity) {
            currentActivity = null;
            return;
        } else if (activity instanceof FingerprintActivity) {
            currentActivity = null;
            return;
        } else {
            currentActivity = activity;
            lastActivity = activity;

            try {
                offlineBar = new OfflineBar(activity, OfflineBar.OfflineBarStyle.RELOAD, offlineBarCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            activityReferences++;
        }
    }

    /**
     * The excluded screens clear currentActivity. For other activities, the count drops by one,
     * matching the increment made in onActivityResumed.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof SplashActivity) {
            currentActivity = null;
            return;
        } else if (activity instanceof VerifyPatternLockActivity) {
            currentActivity = null;
            return;
        } else if (activity instanceof FingerprintActivity) {
            currentActivity = null;
            return;
        } else {
            currentActivity = activity;
            activityReferences--;

        }
    }

    /**
     * Lets the count fall below zero only when no other activity took over. Example: when going
     * from A to B, A pauses (1→0), B starts and resumes (0→2), and A stops (2→1), so nothing
     * happens. When the only activity stops (0→-1), the app is treated as being in the background.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        if (activity instanceof VerifyPatternLockActivity) {
            return;
        } else if (activity instanceof LockPatternActivity) {
            return;
        } else if (activity instanceof FingerprintActivity) {
            return;
        } else if (activity instanceof SplashActivity) {
            return;

        } else {

            currentActivity = activity;
            // Recorded only for the log line below.
            isActivityChangingConfigurations = activity.isChangingConfigurations();

            // Equivalent to activityReferences >= 0. Clearing the flag first means it ends up true
            // only when this stop drops the count below zero.
            if (activityReferences > 0 || activityReferences == 0) {
                activityReferences--;
                pendingVersionCheck = false;
            }

            if (activityReferences < 0) {
                if (activity instanceof MainActivity) {
                    try {

                        // When MainActivity stops as the last visible activity, every activity in
                        // its task with the same affinity is finished.
                        activity.finishAffinity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            if (activityReferences < 0) {
                pendingVersionCheck = true;
            }
        }
        Log.e("background", activityReferences + " " + isActivityChangingConfigurations + " " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Cancels the timer most recently created by addRefreshTimer. It does nothing if none has been
     * created.
     */
    public void stopTimer() {
        if (refreshTimer != null)
            refreshTimer.cancel();
    }

    /**
     * Callback for checkFirmwareVersion. It receives true only when the server reports that a
     * firmware update is available, and false on any failure.
     */
    public interface OnDeviceFirmwareResponse {
        void onResponse(boolean newFirmwareAvailable);
    }
}
