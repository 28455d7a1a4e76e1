/*
 * Routes the app's first screen. A user who is not logged in reaches the login screen after a
 * two-second delay. A logged-in user with a pattern or fingerprint lock enabled goes to that lock
 * screen, unless a passed lock sent this launch. Otherwise the device list is fetched so the main
 * screen can open on one device or on a list. The static lockPassed flag is shared with the lock
 * screens and cleared on each onCreate, so one passed lock is honored only by the next launch.
 */
package com.dranetix.nexxhome.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.useraccounts.FingerprintActivity;
import com.dranetix.nexxhome.activities.useraccounts.VerifyPatternLockActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.models.DeviceListResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.User;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;

import group.pals.android.lib.ui.lockpattern.prefs.SecurityPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set by the pattern and fingerprint screens once they pass. Only then does a "validate" extra
     * skip the locks; this screen can be started by other apps, which may set any extra.
     */
    public static boolean lockPassed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        // Optional id of one device to open directly; it is forwarded to the lock screen, or used
        // below to fetch that single device.
        String deviceId = getIntent().getStringExtra("deviceId");

        // Records the app's version name and the SDK level in preferences; getPackageInfo can
        // throw if the package lookup fails, which is only logged so startup goes on.
        try {
            AppPreference.setStringPreferences("prefAppVersion", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            AppPreference.setStringPreferences("prefOSVersion", Build.VERSION.SDK_INT + "");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // True only when a lock screen has just passed and this launch carries "validate" set to
        // true; in any other case the locks stay in force.
        boolean backFromSetting = false;

        if (lockPassed && getIntent().getExtras() != null && getIntent().getExtras().containsKey("validate")) {
            backFromSetting = getIntent().getExtras().getBoolean("validate");
        }
        // Cleared right away so the flag from one passed lock cannot let a later launch skip the
        // locks.
        lockPassed = false;

        // A session needs both the logged-in flag and a non-empty stored user JSON, which
        // openMainActivity later parses into the current user.
        if (AppPreference.getBooleanPreferences("prefKeyIsUserLoggedIn") && !TextUtils.isEmpty(AppPreference.getStringPreferences("prefUser"))) {

            Intent intent = null;

            // The pattern lock takes priority over fingerprint, and it also needs a saved pattern.
            // A "validate" extra of true from a passed lock screen skips both lock screens.
            if (!backFromSetting && AppPreference.getBooleanPreferences("prefPatternEnable") && SecurityPrefs.getPattern(this) != null) {
                intent = new Intent(this, VerifyPatternLockActivity.class);
            } else if (!backFromSetting && AppPreference.getBooleanPreferences("prefFingerPrintEnable")) {
                intent = new Intent(this, FingerprintActivity.class);
            } else {
                if (!TextUtils.isEmpty(deviceId)) {
                    // A 200 reply with a non-empty result opens the main screen on the first
                    // returned device; any other reply, or a failure, opens it with neither a
                    // device nor a list.
                    DeviceApiClient.getDevice(deviceId, new ApiResponse<Response<DeviceListResponse>>() {
                        @Override
                        public void onFailed(Throwable e) {
                            openMainActivity(null, null);
                        }

                        @Override
                        public void onSuccess(Response<DeviceListResponse> deviceResult) {
                            HomeDevice receivedDevice = null;
                            if (deviceResult.code() == 200 && deviceResult.body() != null && deviceResult.body().getResult() != null && !deviceResult.body().getResult().isEmpty()) {
                                receivedDevice = deviceResult.body().getResult().get(0);
                            }

                            openMainActivity(receivedDevice, null);

                        }
                    });
                } else {
                    // No device was requested, so the full list decides what MainActivity shows.
                    loadDevices();
                }



                // On this branch intent stays null, so returning here keeps it from reaching the
                // putExtra call below; the device callbacks start the next screen instead.
                return;
            }

            // Passing the device id on keeps the requested device available after the lock screen.
            intent.putExtra("deviceId", deviceId);
            startActivity(intent);
            finish();
        } else {
            // The login screen opens after 2000 ms, from the Timer's own thread, and this activity
            // is then finished.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 2000);

        }
    }

    /**
     * Fetches every device and picks what MainActivity opens on. A 200 reply with status 0 and at
     * least one device is cached as JSON under "offline_devices". The first device marked favorite
     * is then opened alone; with no favorite the whole list is passed. Status 505 shows a dialog
     * instead. Other replies, including an empty list, and any failure open the main screen with
     * nothing.
     */
    void loadDevices() {

        LogTable logTable = new LogTable();

        logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
        CommonUtils.getLogTIme();
        logTable.setScreenName("Home");
        logTable.setActivityName("Favorite");
        DeviceApiClient.getDevices(true, new ApiResponse<Response<DeviceListResponse>>() {
            @Override
            public void onFailed(Throwable e) {

                openMainActivity(null,null);

            }

            @Override
            public void onSuccess(final Response<DeviceListResponse> deviceListResponseResponse) {

                if (deviceListResponseResponse.code() == 200) {
                    if (deviceListResponseResponse.isSuccessful()) {
                        DeviceListResponse deviceListResponse = deviceListResponseResponse.body();
                        if (deviceListResponse != null && deviceListResponse.getStatus() == 0) {

                            if (deviceListResponse != null && deviceListResponse.getResult() != null && !deviceListResponse.getResult().isEmpty()) {

                                // Saved before the choice below so the 505 branch can later
                                // rebuild the list from this copy.
                                AppPreference.setStringPreferences("offline_devices", new Gson().toJson(deviceListResponse));
                                CommonUtils.checkProUser(deviceListResponse);
                                boolean found = false;
                                // Only the first favorite in list order is used; the break keeps
                                // later favorites from starting MainActivity again.
                                for (HomeDevice d : deviceListResponse.getResult()) {
                                    if (d.isFavorite()) {
                                        found = true;
                                        openMainActivity(d,null);
                                        break;
                                    }
                                }

                                if (!found) {
                                    openMainActivity(null,new ArrayList<>(deviceListResponse.getResult()));
                                }

                                return;
                            }
                        }

                    }

                } else if (deviceListResponseResponse.code() == 505) {

                    // The dialog touches views, so it is built on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            DialogUtil.showTwoButtonDialog(SplashActivity.this, "Alert!", getString(R.string.error_time_out_list), "Retry", "Cancel", new DialogUtil.OnAlertOptionSelection() {
                                @Override
                                public void onNegativeButtonSelected() {
                                    // The negative choice falls back to the list cached by an
                                    // earlier successful load, parsing it and checking the pro
                                    // status from it before opening the main screen with that
                                    // list.
                                    String listingLocalData = AppPreference.getStringPreferences("offline_devices");
                                    if (!TextUtils.isEmpty(listingLocalData)) {

                                        DeviceListResponse deviceListResponse = new Gson().fromJson(listingLocalData, DeviceListResponse.class);
                                        CommonUtils.checkProUser(deviceListResponse);
                                        if (deviceListResponse.getResult() != null && !deviceListResponse.getResult().isEmpty()) {
                                            AppPreference.setStringPreferences("offline_devices", new Gson().toJson(deviceListResponse));
                                            openMainActivity(null,deviceListResponse.getResult());
                                        }
                                    }
                                }

                                @Override
                                public void onPositiveButtonSelected() {
                                    openMainActivity(null,null);
                                }
                            });
                        }
                    });
                    // Returning here keeps the shared fallback below from opening MainActivity
                    // while the dialog waits for a choice.
                    return;
                }

                openMainActivity(null,null);

            }
        });
    }


    /**
     * Restores the logged-in user from the stored JSON into the application, then starts
     * MainActivity and finishes this screen. When device is given, "isFavorite" is true; when
     * devices is given, it is false. If both were given, the list's false would win; callers here
     * pass at most one of them.
     */
    void openMainActivity(HomeDevice device,List<HomeDevice> devices) {
        NexxHomeApplication.setLoggedInUser(new Gson().fromJson(AppPreference.getStringPreferences("prefUser"), User.class));
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK removes every activity in the task, so back from MainActivity
        // does not return to the splash or lock screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

        if (device != null) {
            intent.putExtra("device", device);
            intent.putExtra("isFavorite", true);
        }

        if(devices != null) {
            // Copied into an ArrayList because a plain List cannot be passed as a Serializable
            // extra.
            intent.putExtra("devices", new ArrayList<>(devices));
            intent.putExtra("isFavorite", false);
        }

        startActivity(intent);
        finish();
    }
}
