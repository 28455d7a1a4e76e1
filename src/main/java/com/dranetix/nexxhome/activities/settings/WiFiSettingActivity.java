/*
 * Shows the Wi-Fi network name the server holds for one home device and lets the user clear it so
 * the device can be set up again. Each time the screen resumes, getWiFiInfo posts the device id
 * and fills a read-only field from the reply. The change button confirms with wording picked by
 * configuration type or device type, then deleteWiFi posts the id and the shown name. A successful
 * delete stores the returned device configuration and hands off to showLightMsg, which opens
 * ResetWiFiActivity directly or after an LED question. Both requests share the startTime field,
 * write a LogTable row, and run a progress indicator and request timer that every callback
 * dismisses.
 */
package com.dranetix.nexxhome.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.DeleteWiFiResponse;
import com.dranetix.nexxhome.models.DeviceType;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.ResetWiFiRequest;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.models.WiFiInfo;
import com.dranetix.nexxhome.models.WiFiInfoResponse;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * One onClick method handles the back, change and help views; onCreate registers the activity
 * itself as their listener.
 */
public class WiFiSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivWiFISettingsHelp;
    private Button btnChangeWifiSetting;

    /**
     * Save label that onCreate hides right after looking it up; a click listener is still attached
     * to it.
     */
    private TextView tvDeviceSettingSave;
    /**
     * Read-only name field: onCreate disables it, so its text comes only from getWiFiInfo, and
     * deleteWiFi sends that same text back to the server.
     */
    private EditText edtWifiName;
    /**
     * Root layout used as the anchor for every snackbar and for the request timer, both here and
     * in the callbacks.
     */
    private RelativeLayout containerWiFiSetting;
    private TextView tvWiFiDeviceName;
    /**
     * Device read from the "selectedDevice" extra; both requests read its id, type, product code
     * and nickname, and it is forwarded to ResetWiFiActivity.
     */
    private HomeDevice homeDevice;
    /**
     * Filled only by a status 0 delete reply, just before showLightMsg runs, and passed on as the
     * "deviceConfig" extra.
     */
    private DeviceType deviceType;
    /**
     * Stays empty unless the launching intent carries a non-empty "deviceName" extra.
     */
    private String deviceName = "";

    /**
     * Last Wi-Fi info from the server; replaced only when a fetch returns status 0 with non-null
     * info.
     */
    private WiFiInfo wiFiInfo;

    /**
     * Set when either request starts and read by that request's callbacks for the elapsed-time
     * log, so a second request started before the first answers overwrites the first one's start
     * time.
     */
    private String startTime = "";
    private String endTime = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //* Adjust default font size configuration
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());
        // All findViewById lookups below depend on this layout, so they must come after it.
        setContentView(R.layout.activity_wifi_setting);
        containerWiFiSetting = (RelativeLayout) findViewById(R.id.containerWiFiSetting);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        tvDeviceSettingSave = (TextView) findViewById(R.id.tvDeviceSettingSave);
        // Hidden for this screen; the title and the change button are the visible controls.
        tvDeviceSettingSave.setVisibility(View.GONE);
        tvDeviceSettingSave.setOnClickListener(this);

        btnChangeWifiSetting = findViewById(R.id.btnChangeWifiSetting);
        btnChangeWifiSetting.setOnClickListener(this);

        ivWiFISettingsHelp = findViewById(R.id.ivWiFISettingsHelp);
        ivWiFISettingsHelp.setOnClickListener(this);
        tvWiFiDeviceName = findViewById(R.id.tvWiFiDeviceName);
        edtWifiName = findViewById(R.id.edtWifiName);
        // Disabling the field keeps the user from typing a name, so the change flow always works
        // on the server-provided value.
        edtWifiName.setEnabled(false);

        TextView textView = findViewById(R.id.tvDeviceTitle);
        textView.setText(getString(R.string.wifi_settings));

        // Both the null check on the intent and the emptiness check must pass; otherwise the name
        // label keeps its layout text.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("deviceName"))) {
            deviceName = getIntent().getStringExtra("deviceName");
            tvWiFiDeviceName.setText(deviceName);
        }

        // The device arrives as a Serializable extra and is only assigned when that extra is
        // present.
        if(getIntent() != null && getIntent().hasExtra("selectedDevice"))
            homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");

    }

    /**
     * Fetching here rather than in onCreate refreshes the name every time the screen comes back,
     * for example after returning from ResetWiFiActivity.
     */
    @Override
    protected void onResume() {
        // The superclass call runs first, as Android requires for lifecycle overrides.
        super.onResume();
        getWiFiInfo();
    }

    /**
     * Fetches the device's stored Wi-Fi info: builds a log row, posts the device id, then reports
     * the outcome through onFailed or onSuccess.
     */
    private void getWiFiInfo() {
        // Offline, only the no-network snackbar is shown; no request is sent and no log row is
        // saved.
        if (NetworkUtil.isOnline(this)) {
            // The progress indicator shown here is dismissed in each callback.
            showProgress("");
            startTime = CommonUtils.getLogTIme();
            // Final so the anonymous callbacks can update and save it; its type starts as
            // NormalTrace and becomes Exception on failure.
            final LogTable userLogTable = new LogTable();
            userLogTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            userLogTable.setScreenName("DeviceWifi");
            userLogTable.setActivityName("SettingDeviceWifi");
            userLogTable.setActivityType("NormalTrace");
            userLogTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
            String milliSecond = CommonUtils.getLogTIme();
            userLogTable.setLogTimeStamp(milliSecond);

            JSONObject jsonObject = new JSONObject();
            try {
                // JSONObject.put declares JSONException; if it is thrown the trace is printed and
                // the request still goes out with the object as built.
                jsonObject.put("DeviceId", homeDevice.getDeviceId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            /*** start request timer ***/
            DialogUtil.startTimer(this, containerWiFiSetting);
            // The device type travels with the body; the answer comes back through the callbacks
            // below.
            DeviceApiClient.getDeviceWifi(jsonObject, homeDevice.getDeviceType(), new ApiResponse() {
                @Override
                public void onFailed(Throwable throwable) {
                    try {
                        // Progress, timer and any visible snackbar are cleared first so the error
                        // snackbar below is the only one on screen.
                        dismiss();
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        //+++++++++++++++++++++++ Log exception details +++++++++++++++++++++++
                        StackTraceElement element = throwable.getStackTrace()[0];
                        // The throwable's message, class and top stack frame go to the error log
                        // before the row is filled in.
                        LogUtil.displayErrorLog("ex msg", throwable.getLocalizedMessage());
                        LogUtil.displayErrorLog("ex class", throwable.getClass().getName());
                        LogUtil.displayErrorLog("kkkk", element.getClassName() + "/" + element.getMethodName() + ":" + element.getLineNumber());

                        // endTime is written only on this failure path; success callbacks compute
                        // their end time inline.
                        endTime = CommonUtils.getLogTIme();
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(startTime);
                        timeElapsed.setEndtime(endTime);
                        userLogTable.setActivityType("Exception");

                        String milliSecond = CommonUtils.getLogTIme();
                        userLogTable.setLogTimeStamp(milliSecond);
                        userLogTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                        userLogTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));


                        // IOExceptions get the no-network message and the remark "Request time
                        // out."; any other throwable gets the generic message and no remark.
                        if (throwable instanceof IOException) {
                            /*handle network (IO) errors specifically*/
                            userLogTable.setRemarks("Request time out.");
                            DialogUtil.showErrorSnackBar(WiFiSettingActivity.this, containerWiFiSetting, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            /*if error is not IOException show something went wrong message*/
                            DialogUtil.showErrorSnackBar(WiFiSettingActivity.this, containerWiFiSetting, getString(R.string.something_went_wrong));

                        }
                    } catch (Exception e) {
                        // Any exception while logging or showing the snackbar is printed and
                        // swallowed so the save below still runs.
                        e.printStackTrace();
                    }
                    // Saved outside the try block, so the row is written even when the steps above
                    // throw.
                    userLogTable.save();

                }

                // Receives the HTTP response whatever its status code; the code is checked only
                // after the log row is saved.
                @Override
                public void onSuccess(Object object) {
                    /*cancel timer*/
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();
                    dismiss();
                    // The row is saved here for every response and may be saved again below with
                    // remarks added.
                    try {
                        if (!TextUtils.isEmpty(homeDevice.getDeviceNickName())) {
                            userLogTable.setRemarks("WiFiSetting setting for Device " + homeDevice.getDeviceNickName());
                        }
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(startTime);
                        timeElapsed.setEndtime(CommonUtils.getLogTIme());
                        userLogTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                        String milliSecond = CommonUtils.getLogTIme();
                        userLogTable.setLogTimeStamp(milliSecond);
                        userLogTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        userLogTable.save();
                    } catch (Exception e) {
                        // Logging failures are caught so response handling below still runs.
                        LogUtil.displayException("Login", e);
                    }

                    // The callback hands over a plain Object; it is cast to a Retrofit Response to
                    // read the code and body.
                    Response<?> response = (Response<?>) object;
                    if (response.code() == 200) {
                        if (response.isSuccessful()) {
                            WiFiInfoResponse wiFiInfoResponse = (WiFiInfoResponse) response.body();
                            DialogUtil.dismissSnackbar();
                            // Status 0 fills the name field and status 1 shows the server's
                            // message; any other status leaves the screen unchanged.
                            switch (wiFiInfoResponse.getStatus()) {
                                case 0:
                                        if (wiFiInfoResponse.getWiFiInfo() != null) {
                                            wiFiInfo = wiFiInfoResponse.getWiFiInfo();
                                            // An empty name clears the field, so a later change
                                            // tap shows the failure dialog instead of sending a
                                            // request.
                                            if (!TextUtils.isEmpty(wiFiInfo.getWifiName()))
                                                edtWifiName.setText(wiFiInfo.getWifiName());
                                            else
                                                edtWifiName.setText("");
                                        }
                                    break;
                                case 1:
                                    // Generic text is the fallback; the server message replaces it
                                    // when non-empty, and both code and message go into the
                                    // remarks.
                                    String strErrMessage = getString(R.string.something_went_wrong);
                                    userLogTable.setRemarks("Error code: " + wiFiInfoResponse.getStatusCode() + ", Error message: " + wiFiInfoResponse.getMessage());
                                    if (!TextUtils.isEmpty(wiFiInfoResponse.getMessage())) {
                                        strErrMessage = wiFiInfoResponse.getMessage();
                                    }
                                    userLogTable.save();
                                    DialogUtil.showErrorSnackBar(WiFiSettingActivity.this, containerWiFiSetting, strErrMessage);
                                    break;
                            }
                        } else {
                            // The error body is parsed with Gson to read an error description; a
                            // parse failure is printed and the generic message is kept.
                            String message = getString(R.string.something_went_wrong);
                            if (response.errorBody() != null) {
                                try {
                                    Gson gson = new Gson();
                                    WiFiInfoResponse commonResponse = gson.fromJson(response.errorBody().string(), WiFiInfoResponse.class);
                                    if (!TextUtils.isEmpty(commonResponse.getErrorDescription())) {
                                        message = commonResponse.getErrorDescription();
                                    }
                                    userLogTable.setRemarks(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (!TextUtils.isEmpty(response.message())) {
                                message = response.message();
                            }
                            userLogTable.save();
                            DialogUtil.showErrorSnackBar(WiFiSettingActivity.this, containerWiFiSetting, message);
                        }
                    } else if (response.code() == 401) {
                        // On 401 the user sees the unauthorized text and finishActivityTimer is
                        // called with true, which leaves the screen.
                        String message = getString(R.string.something_went_wrong);
                        if (!TextUtils.isEmpty(response.message()))
                            message = response.message();
                        userLogTable.setRemarks(getString(R.string.error_unauthorized));
                        userLogTable.save();
                        DialogUtil.showErrorSnackBar(WiFiSettingActivity.this, containerWiFiSetting, getString(R.string.error_unauthorized));
                        DialogUtil.finishActivityTimer(WiFiSettingActivity.this, true);
                    } else {
                        // Other codes show the generic message while the remarks keep the HTTP
                        // reason phrase; for example, a 500 with "Internal Server Error" logs that
                        // phrase but shows the generic text.
                        String message = getString(R.string.something_went_wrong);
                        String remarks = message;
                        if (!TextUtils.isEmpty(response.message()))
                            remarks = response.message();
                        userLogTable.setRemarks(remarks);
                        userLogTable.save();
                        DialogUtil.showErrorSnackBar(WiFiSettingActivity.this, containerWiFiSetting, message);
                    }
                }
            });
        } else {
            // Same offline handling as deleteWiFi: a snackbar and no request.
            DialogUtil.showErrorSnackBar(this, containerWiFiSetting, getString(R.string.error_net_not_found_no_pull));
        }
    }


    @Override
    public void onClick(View v) {
        // Views are told apart by resource id; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.ivBack:
                // Back only closes this screen; no request is made.
                finish();
                break;

            case R.id.btnChangeWifiSetting:
                // The name is trimmed before the check, so a field holding only spaces counts as
                // empty and gets the failure dialog instead of a confirmation.
                if (TextUtils.isEmpty(edtWifiName.getText().toString().trim())) {
                    DialogUtil.showOkButtonDialog(this, getString(R.string.ok), "", getString(R.string.device_reset_failed));
                } else {
                    String msg = "";
                    String positiveButtonText = "";
                    String negativeButtonText = "";
                    // The BLE check comes first, so a BLE device of the plug type gets the BLE
                    // wording; the three branches differ only in their message, and each Yes calls
                    // deleteWiFi while No only closes the dialog.
                    if(CommonUtils.getConfigurationType(homeDevice.getProductCode()) == CommonUtils.ConfigurationType.BLE) {
                        msg = getString(R.string.msg_change_ble_network);
                        positiveButtonText = getString(R.string.yes);
                        negativeButtonText = getString(R.string.no);
                        DialogUtil.showTwoButtonDialog(WiFiSettingActivity.this, "", msg, positiveButtonText, negativeButtonText, new DialogUtil.OnAlertOptionSelection() {
                            @Override
                            public void onPositiveButtonSelected() {
                                deleteWiFi();
                            }

                            @Override
                            public void onNegativeButtonSelected() {

                            }
                        });
                    } else if("NexxPlug".equalsIgnoreCase(homeDevice.getDeviceType())) {
                        msg = getString(R.string.msg_change_wifi_network_plug);
                        positiveButtonText = getString(R.string.yes);
                        negativeButtonText = getString(R.string.no);
                        DialogUtil.showTwoButtonDialog(WiFiSettingActivity.this, "", msg, positiveButtonText, negativeButtonText, new DialogUtil.OnAlertOptionSelection() {
                            @Override
                            public void onPositiveButtonSelected() {
                                deleteWiFi();
                            }

                            @Override
                            public void onNegativeButtonSelected() {

                            }
                        });
                    } else {
                        msg = getString(R.string.msg_change_wifi_network);
                        positiveButtonText = getString(R.string.yes);
                        negativeButtonText = getString(R.string.no);
                        DialogUtil.showTwoButtonDialog(WiFiSettingActivity.this, "", msg, positiveButtonText, negativeButtonText, new DialogUtil.OnAlertOptionSelection() {
                            @Override
                            public void onPositiveButtonSelected() {
                                deleteWiFi();
                            }

                            @Override
                            public void onNegativeButtonSelected() {

                            }
                        });
                    }
                }
                break;

            case R.id.ivWiFISettingsHelp:
                // The help dialog receives the product code, the "wifi" topic and the device id.
                DialogUtil.showHelpDialog(this, homeDevice.getProductCode(),"wifi", homeDevice.getDeviceId());
                break;
        }
    }

    /**
     * Asks the server to remove the stored network: sends the device id and the shown name, and on
     * status 0 moves on to showLightMsg.
     */
    private void deleteWiFi() {
        // Offline, only the snackbar is shown and nothing is sent or logged.
        if (NetworkUtil.isOnline(this)) {
            showProgress("");
            startTime = CommonUtils.getLogTIme();
            // A new row per attempt, named "WifiChangeSave" so delete attempts can be told apart
            // from fetches in the log.
            final LogTable userLogTable = new LogTable();
            userLogTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            userLogTable.setScreenName("DeviceWifi");
            userLogTable.setActivityName("WifiChangeSave");
            userLogTable.setActivityType("NormalTrace");
            userLogTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
            String milliSecond = CommonUtils.getLogTIme();
            userLogTable.setLogTimeStamp(milliSecond);

            ResetWiFiRequest resetWiFiRequest = new ResetWiFiRequest();
            resetWiFiRequest.setDeviceId(homeDevice.getDeviceId());
            // The trimmed field text is sent; because the field is disabled, this is the name the
            // last fetch returned.
            resetWiFiRequest.setWifiName(edtWifiName.getText().toString().trim());
            /*** start request timer ***/
            DialogUtil.startTimer(this, containerWiFiSetting);
            // The delete request also carries the device type; both callbacks dismiss the timer
            // and progress before reporting.
            DeviceApiClient.deleteDeviceWifi(resetWiFiRequest, homeDevice.getDeviceType(), new ApiResponse() {
                @Override
                public void onFailed(Throwable throwable) {
                    try {
                        // Clearing progress, timer and snackbar first leaves room for the error
                        // snackbar below.
                        dismiss();
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        //+++++++++++++++++++++++ Log exception details +++++++++++++++++++++++
                        StackTraceElement element = throwable.getStackTrace()[0];
                        LogUtil.displayErrorLog("ex msg", throwable.getLocalizedMessage());
                        LogUtil.displayErrorLog("ex class", throwable.getClass().getName());
                        LogUtil.displayErrorLog("kkkk", element.getClassName() + "/" + element.getMethodName() + ":" + element.getLineNumber());

                        endTime = CommonUtils.getLogTIme();
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(startTime);
                        timeElapsed.setEndtime(endTime);
                        userLogTable.setActivityType("Exception");

                        String milliSecond = CommonUtils.getLogTIme();
                        userLogTable.setLogTimeStamp(milliSecond);
                        userLogTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                        userLogTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));


                        // IOExceptions map to the no-network message and the "Request time out."
                        // remark; other errors show the generic message.
                        if (throwable instanceof IOException) {
                            /*handle network (IO) errors specifically*/
                            userLogTable.setRemarks("Request time out.");
                            DialogUtil.showErrorSnackBar(WiFiSettingActivity.this, containerWiFiSetting, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            /*if error is not IOException show something went wrong message*/
                            DialogUtil.showErrorSnackBar(WiFiSettingActivity.this, containerWiFiSetting, getString(R.string.something_went_wrong));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Saved after the try block, so the failure row is written even if logging or
                    // display threw.
                    userLogTable.save();

                }

                @Override
                public void onSuccess(Object object) {
                    /*cancel timer*/
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();
                    dismiss();
                    try {
                        // The remark is only added when the device has a non-empty nickname.
                        if (!TextUtils.isEmpty(homeDevice.getDeviceNickName())) {
                            userLogTable.setRemarks("Delete WiFI for Device " + homeDevice.getDeviceNickName());
                        }
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(startTime);
                        timeElapsed.setEndtime(CommonUtils.getLogTIme());
                        userLogTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                        String milliSecond = CommonUtils.getLogTIme();
                        userLogTable.setLogTimeStamp(milliSecond);
                        userLogTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        userLogTable.save();
                    } catch (Exception e) {
                        // Logging errors are caught so the response is still examined.
                        LogUtil.displayException("Login", e);
                    }

                    Response<?> response = (Response<?>) object;
                    if (response.code() == 200) {
                        if (response.isSuccessful()) {
                            // The success body is a DeleteWiFiResponse, which carries the message
                            // and the device configuration.
                            DeleteWiFiResponse wiFiInfoResponse = (DeleteWiFiResponse) response.body();
                            DialogUtil.dismissSnackbar();
                            switch (wiFiInfoResponse.getStatus()) {
                                case 0:
                                    try {
                                        // On status 0 the row is saved, the server message is
                                        // shown, the configuration is stored, and the next step
                                        // starts.
                                        userLogTable.save();
                                        DialogUtil.showSuccessSnackBar(WiFiSettingActivity.this, containerWiFiSetting, wiFiInfoResponse.getMessage());
                                        // Must be assigned before showLightMsg, which puts this
                                        // value into the intent.
                                        deviceType = wiFiInfoResponse.getDeviceType();
                                        showLightMsg();
                                    } catch (Exception e) {
                                        // An exception in this success block is logged and the
                                        // user stays on this screen.
                                        LogUtil.displayException("IntegrationResponse save", e);
                                    }
                                    break;
                                case 1:
                                    // Server-reported failure: its message replaces the generic
                                    // text when non-empty, and code and message are logged.
                                    String strErrMessage = getString(R.string.something_went_wrong);
                                    userLogTable.setRemarks("Error code: " + wiFiInfoResponse.getStatusCode() + ", Error message: " + wiFiInfoResponse.getMessage());
                                    if (!TextUtils.isEmpty(wiFiInfoResponse.getMessage())) {
                                        strErrMessage = wiFiInfoResponse.getMessage();
                                    }
                                    userLogTable.save();
                                    DialogUtil.showErrorSnackBar(WiFiSettingActivity.this, containerWiFiSetting, strErrMessage);
                                    break;
                            }
                        } else {
                            String message = getString(R.string.something_went_wrong);
                            if (response.errorBody() != null) {
                                try {
                                    Gson gson = new Gson();
                                    // Unlike the fetch, the delete error body is parsed as
                                    // CommonResponse; a parse failure keeps the generic message.
                                    CommonResponse commonResponse = gson.fromJson(response.errorBody().string(), CommonResponse.class);
                                    if (!TextUtils.isEmpty(commonResponse.getErrorDescription())) {
                                        message = commonResponse.getErrorDescription();
                                    }
                                    userLogTable.setRemarks(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (!TextUtils.isEmpty(response.message())) {
                                message = response.message();
                            }
                            userLogTable.save();
                            DialogUtil.showErrorSnackBar(WiFiSettingActivity.this, containerWiFiSetting, message);
                        }
                    } else if (response.code() == 401) {
                        // On 401 the unauthorized text is shown and logged, and
                        // finishActivityTimer is started to leave the screen.
                        String message = getString(R.string.something_went_wrong);
                        if (!TextUtils.isEmpty(response.message()))
                            message = response.message();
                        userLogTable.setRemarks(getString(R.string.error_unauthorized));
                        userLogTable.save();
                        DialogUtil.showErrorSnackBar(WiFiSettingActivity.this, containerWiFiSetting, getString(R.string.error_unauthorized));
                        DialogUtil.finishActivityTimer(WiFiSettingActivity.this, true);
                    } else {
                        // For other codes the user sees the generic text and the log keeps the
                        // HTTP reason phrase when there is one.
                        String message = getString(R.string.something_went_wrong);
                        String remarks = message;
                        if (!TextUtils.isEmpty(response.message()))
                            remarks = response.message();
                        userLogTable.setRemarks(remarks);
                        userLogTable.save();
                        DialogUtil.showErrorSnackBar(WiFiSettingActivity.this, containerWiFiSetting, message);
                    }
                }
            });
        } else {
            // No request without a connection; the user is told through a snackbar.
            DialogUtil.showErrorSnackBar(this, containerWiFiSetting, getString(R.string.error_net_not_found_no_pull));
        }
    }



    /****  Display light msg as per the product ***/
    private void showLightMsg() {

        // BLE devices go straight to ResetWiFiActivity; other devices must first confirm the LED
        // state in a dialog.
        if(CommonUtils.getConfigurationType(homeDevice.getProductCode()) == CommonUtils.ConfigurationType.BLE) {
            Intent intent = new Intent(this, ResetWiFiActivity.class);
            intent.putExtra("selectedDevice", homeDevice);
            intent.putExtra("deviceConfig", deviceType);
            // Only the BLE path adds the device's connection info to the intent.
            intent.putExtra("connectionInfo", homeDevice.getConnectionInfo());
            startActivity(intent);
        } else {
            // The plug type gets its own power message and button labels; every other non-BLE
            // device gets the general ones.
            if ("NexxPlug".equalsIgnoreCase(homeDevice.getDeviceType())) {
                String msg = getString(R.string.power_device_plug_info);
                String positiveMsg = getString(R.string.msg_yes_led_steady_blue);
                String negativeMsg = getString(R.string.msg_no_led_steady_blue);
                // Yes opens ResetWiFiActivity with the device and its configuration; No closes the
                // dialog and leaves the user here.
                DialogUtil.showTwoButtonDialog(this, "", msg, positiveMsg, negativeMsg, new DialogUtil.OnAlertOptionSelection() {
                    @Override
                    public void onPositiveButtonSelected() {
                        Intent intent = new Intent(WiFiSettingActivity.this, ResetWiFiActivity.class);
                        intent.putExtra("selectedDevice", homeDevice);
                        intent.putExtra("deviceConfig", deviceType);
                        startActivity(intent);
                    }

                    @Override
                    public void onNegativeButtonSelected() {

                    }
                });
            } else {
                // Same flow as the plug branch, but with the general power message and button
                // labels.
                String msg = getString(R.string.power_device_info);
                String positiveMsg = getString(R.string.msg_yes_led_steady_green);
                String negativeMsg = getString(R.string.msg_no_led_steady_green);
                // Only Yes continues to ResetWiFiActivity, passing the device and the
                // configuration from the delete reply.
                DialogUtil.showTwoButtonDialog(this, "", msg, positiveMsg, negativeMsg, new DialogUtil.OnAlertOptionSelection() {
                    @Override
                    public void onPositiveButtonSelected() {
                        Intent intent = new Intent(WiFiSettingActivity.this, ResetWiFiActivity.class);
                        intent.putExtra("selectedDevice", homeDevice);
                        intent.putExtra("deviceConfig", deviceType);
                        startActivity(intent);
                    }

                    @Override
                    public void onNegativeButtonSelected() {

                    }
                });
            }
        }

    }
}
