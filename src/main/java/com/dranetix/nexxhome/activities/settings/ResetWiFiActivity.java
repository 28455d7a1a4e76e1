/*
 * Lets the user move an already added device to another WiFi network. onCreate copies the selected
 * device, its device type and its connection info from the launching intent into fields, most of
 * them static. When location permission allows, it records the phone's current SSID, then hosts a
 * SelectWiFiFragment in edit mode. The fragment returns the chosen network name through onReset,
 * which, when online, sends the device id and trimmed name through DeviceApiClient.saveDeviceWifi
 * while a progress view and a timer run on the container. The callbacks dismiss those, write a
 * LogTable trace with start and end times, and show a success or error snackbar; back navigation
 * asks for confirmation and clears the static device before finishing.
 */
package com.dranetix.nexxhome.activities.settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.fragments.adddevice.SelectWiFiFragment;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.DeviceType;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.ResetWiFiRequest;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

public class ResetWiFiActivity extends BaseActivity implements View.OnClickListener, SelectWiFiFragment.OnResetWiFiListener {

    /**
     * Product code of the device being reset. onCreate sets it only when the intent supplies a
     * device; otherwise the previous static value remains.
     */
    public static String RESET_WIFI_PRODUCT_CODE = "";
    /**
     * Read from the deviceConfig extra. onBackPressed uses its product code to pick the cancel
     * message, and it is forwarded to the fragment.
     */
    public static DeviceType deviceType = null;
    /**
     * Copied from the intent's connectionInfo extra and passed unchanged to the fragment; stays
     * empty when the extra is absent.
     */
    String connectionInfo = "";
    /**
     * Static device under edit. onReset reads its id and type, and every confirmed cancel sets it
     * back to null.
     */
    public static HomeDevice homeDevice;
    /**
     * onRequestPermissionsResult does not compare this code; it re-reads the permission state
     * instead.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;
    private RelativeLayout containerResetWiFi;
    /**
     * SSID the phone was on before the change. Being static, once filled it makes later onCreate
     * calls in the same process skip the permission check.
     */
    public static String PREVIOUS_WIFI = "";
    /**
     * Log timestamp taken when onReset starts the request; both API callbacks copy it into the
     * TimeElapsed start time.
     */
    public static String startTime = "";

    @Override
    public void onBackPressed() {
        String mess = "";
        String positiveString = "", negativeString = "";
        DialogUtil.OnAlertOptionSelection onAlertOptionSelection = null;

        if (CommonUtils.getConfigurationType(deviceType.getProductCode()) == CommonUtils.ConfigurationType.BLE) {
            mess = "Do you want to cancel WiFi Change?";
            positiveString = getString(R.string.yes);
            negativeString = getString(R.string.no);
            onAlertOptionSelection = new DialogUtil.OnAlertOptionSelection() {
                @Override
                public void onPositiveButtonSelected() {
                    // onCreate only overwrites homeDevice when the intent carries one, so clearing
                    // it here stops a later launch from picking up this device.
                    homeDevice = null;
                    finish();
                }

                @Override
                public void onNegativeButtonSelected() {
                }
            };
        } else {
            mess = getString(R.string.device_reset_cancel_confim);
            positiveString = getString(R.string.yes);
            negativeString = getString(R.string.no);
            onAlertOptionSelection = new DialogUtil.OnAlertOptionSelection() {
                @Override
                public void onPositiveButtonSelected() {
                    homeDevice = null;
                    finish();
                }

                @Override
                public void onNegativeButtonSelected() {

                }
            };
        }
        // Both branches share this title; only the message differs.
        DialogUtil.showTwoButtonDialog(this, "Are you sure?", mess,
                positiveString, negativeString,
                onAlertOptionSelection);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivBack:

                DialogUtil.showTwoButtonDialog(this, "", getString(R.string.device_reset_cancel_confim),
                        getString(R.string.yes), getString(R.string.no),
                        new DialogUtil.OnAlertOptionSelection() {
                            @Override
                            public void onPositiveButtonSelected() {
                                homeDevice = null;
                                finish();
                            }

                            @Override
                            public void onNegativeButtonSelected() {
                            }
                        });

                break;
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_reset_wifi);

        containerResetWiFi = findViewById(R.id.containerResetWiFi);
        TextView tvDeviceTitle = findViewById(R.id.tvDeviceTitle);
        TextView tvDeviceSettingSave = findViewById(R.id.tvDeviceSettingSave);
        tvDeviceTitle.setText(getString(R.string.wifi_settings));
        tvDeviceSettingSave.setVisibility(View.GONE);
        ImageView ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        // Extras are read inside a try block, so a failing cast only prints a stack trace and
        // leaves the previous static values in place.
        try {
            if (getIntent() != null && getIntent().hasExtra("selectedDevice")) {
                if (getIntent().getSerializableExtra("selectedDevice") != null)
                    homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");

                if (homeDevice != null)
                    RESET_WIFI_PRODUCT_CODE = homeDevice.getProductCode();

                if (getIntent().hasExtra("deviceConfig")) {
                    deviceType = (DeviceType) getIntent().getSerializableExtra("deviceConfig");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The current SSID is looked up only while PREVIOUS_WIFI is still empty, so at most once
        // per process.
        if (TextUtils.isEmpty(PREVIOUS_WIFI))
            checkPermissions();

        if (getIntent().getExtras().containsKey("connectionInfo"))
            connectionInfo = getIntent().getExtras().getString("connectionInfo");

        try {
            // Builds SelectWiFiFragment with the device type, the connection info and isEdit set
            // to true, and replaces the contents of resetFrame with it.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = new SelectWiFiFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectedDevice", "selectedDevice");
            bundle.putSerializable("deviceConfig", deviceType);
            bundle.putString("connectionInfo", connectionInfo);
            bundle.putBoolean("isEdit", true);
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.resetFrame, fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void checkPermissions() {
        // If fine location is missing, it asks for it and the SSID is read later in
        // onRequestPermissionsResult. If it is already granted, the SSID is read at once.
        try {
            int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
                if (!listPermissionsNeeded.isEmpty()) {
                    ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                }
            } else {
                PREVIOUS_WIFI = CommonUtils.getCurrentSsid(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {

            int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

            if (locationPermission == PackageManager.PERMISSION_GRANTED)
                PREVIOUS_WIFI = CommonUtils.getCurrentSsid(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onReset(String wifiName) {

        if (NetworkUtil.isOnline(ResetWiFiActivity.this)) {
            showProgress("");
            startTime = CommonUtils.getLogTIme();
            // Final so both callbacks can set remarks, timing and type on the same entry before
            // saving it.
            final LogTable logTable = new LogTable();
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setScreenName("ResetDeviceWifi");
            logTable.setActivityName("WifiChange");
            logTable.setActivityType("NormalTrace");
            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
            logTable.setLogTimeStamp(CommonUtils.getLogTIme());
            ResetWiFiRequest resetWiFiRequest = new ResetWiFiRequest();
            resetWiFiRequest.setDeviceId(homeDevice.getDeviceId());
            resetWiFiRequest.setWifiName(wifiName.trim());
            DialogUtil.startTimer(this, containerResetWiFi);
            DeviceApiClient.saveDeviceWifi(resetWiFiRequest, homeDevice.getDeviceType(), new ApiResponse() {
                @Override
                public void onFailed(Throwable throwable) {
                    // IOExceptions are logged as a request time out and shown as no network; every
                    // other failure shows a generic error. save is called after the try, so the
                    // entry is written even if building the remarks throws.
                    try {
                        dismiss();
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        // The top frame of the throwable's stack gives the class, method and line
                        // where it was thrown, for the error log.
                        StackTraceElement stackTraceElement = throwable.getStackTrace()[0];
                        LogUtil.displayErrorLog("ex msg", throwable.getLocalizedMessage());
                        LogUtil.displayErrorLog("ex class", throwable.getClass().getName());
                        LogUtil.displayErrorLog("kkkk", stackTraceElement.getClassName() + "/" + stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber());

                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(startTime);
                        timeElapsed.setEndtime(CommonUtils.getLogTIme());
                        // Failures are recorded with type Exception instead of the NormalTrace set
                        // at creation.
                        logTable.setActivityType("Exception");
                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        if (throwable instanceof IOException) {
                            logTable.setRemarks("Request time out.");
                            DialogUtil.showErrorSnackBar(ResetWiFiActivity.this, containerResetWiFi, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            DialogUtil.showErrorSnackBar(ResetWiFiActivity.this, containerResetWiFi, getString(R.string.something_went_wrong));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    logTable.save();

                }

                @Override
                public void onSuccess(Object resultObj) {
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();
                    dismiss();
                    try {
                        if (!TextUtils.isEmpty(homeDevice.getDeviceNickName())) {
                            logTable.setRemarks("Sharing setting for Device " + homeDevice.getDeviceNickName());
                        }
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(startTime);
                        timeElapsed.setEndtime(CommonUtils.getLogTIme());
                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        logTable.save();

                    } catch (Exception e) {
                        LogUtil.displayException("Login", e);
                    }

                    // resultObj is cast to a Retrofit Response. message starts as the generic
                    // error and is replaced when the server supplies text.
                    Response response = (Response) resultObj;

                    String message = getString(R.string.something_went_wrong);
                    switch (response.code()) {
                        // A 401 shows the unauthorized error and passes the activity to
                        // finishActivityTimer. It returns before the shared error snackbar at the
                        // end.
                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                            if (!TextUtils.isEmpty(response.message()))
                                message = response.message();

                            logTable.setRemarks(getString(R.string.error_unauthorized));
                            logTable.save();
                            DialogUtil.showErrorSnackBar(ResetWiFiActivity.this, containerResetWiFi, getString(R.string.error_unauthorized));
                            DialogUtil.finishActivityTimer(ResetWiFiActivity.this, true);
                            return;
                        case HttpURLConnection.HTTP_OK:
                            if (response.isSuccessful()) {
                                CommonResponse apiResponse = (CommonResponse) response.body();
                                DialogUtil.dismissSnackbar();
                                // In a 200 body, status 1 is an API-level error that breaks out to
                                // the shared error snackbar with the server message. Status 0 is
                                // success, and any other status returns without showing anything.
                                switch (apiResponse.getStatus()) {
                                    case 1:

                                        message = getString(R.string.something_went_wrong);
                                        if (!TextUtils.isEmpty(apiResponse.getMessage())) {
                                            message = apiResponse.getMessage();
                                        }
                                        logTable.setRemarks("Error code: " + apiResponse.getStatusCode() + ", Error message: " + apiResponse.getMessage());
                                        break;

                                    case 0:
                                        try {
                                            logTable.save();
                                            DialogUtil.showSuccessSnackBar(ResetWiFiActivity.this, containerResetWiFi, apiResponse.getMessage());
                                            // Finishes the activity 3000 ms after the success
                                            // snackbar appears, so the message stays visible
                                            // before the screen closes. The TimerTask runs on the
                                            // Timer's own thread.
                                            Timer timer = new Timer();
                                            timer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            }, 3000);

                                        } catch (Exception e) {
                                            LogUtil.displayException("IntegrationResponse save", e);
                                        }
                                        return;

                                    default:
                                        return;
                                }

                            } else {
                                // For an unsuccessful response, the error body is parsed as
                                // CommonResponse and its error description is used when non-empty;
                                // if parsing throws, the generic message is kept.
                                message = getString(R.string.something_went_wrong);
                                if (response.errorBody() != null) {
                                    try {
                                        CommonResponse apiResponse = new Gson().fromJson(response.errorBody().string(), CommonResponse.class);
                                        if (!TextUtils.isEmpty(apiResponse.getErrorDescription()))
                                            message = apiResponse.getErrorDescription();
                                        logTable.setRemarks(message);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(response.message()))
                                        message = response.message();
                                }
                            }
                            break;
                        default:
                            // Any other HTTP code records the status message, or the generic error
                            // when there is none, as remarks. The snackbar still shows the generic
                            // message.
                            logTable.setRemarks(TextUtils.isEmpty(response.message()) ? message : response.message());
                            break;
                    }
                    // Shared exit for every path that reached a break: save the entry and show the
                    // chosen message.
                    logTable.save();
                    DialogUtil.showErrorSnackBar(ResetWiFiActivity.this, containerResetWiFi, message);
                }
            });
        } else {
            // Offline: no request is sent and no log entry is written.
            DialogUtil.showErrorSnackBar(this, containerResetWiFi, getString(R.string.error_net_not_found_no_pull));

        }

    }


}
