/*
 * Shows and saves a device's integration settings: three toggles, each paired with a pin field,
 * plus an account-linking flow. onCreate needs a HomeDevice in the intent extras and finishes
 * without one. It then starts getSetting, which fills the toggles and pins and keeps the loaded
 * summary in integrationSummery. It also starts getSmartSkillSettings, which sets the link-status
 * label and decides whether the pin row rlAmzonPin is shown. The link button runs getAmznCode on a
 * worker thread and opens HelpActivity under request 4001, and onActivityResult then refreshes the
 * link state. Save validates the pins in onClick, and saveSetting then posts the current widget
 * values.
 */
package com.dranetix.nexxhome.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.internal.LinkedTreeMap;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.activities.HelpActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.errordisplayer.ErrorPopupHelper;
import com.dranetix.nexxhome.models.Account;
import com.dranetix.nexxhome.models.CommonJsonResponse;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.IntegrationResponse;
import com.dranetix.nexxhome.models.IntegrationSummery;
import com.dranetix.nexxhome.models.PostType;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Serves as the click listener for the back, help and save views registered in onCreate; every
 * other view gets a lambda listener.
 */
public class IntegrationSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Root layout that anchors every snackbar and the timer started before each settings request.
     */
    private RelativeLayout containerIntegration;

    private TextView tvIntegrationDeviceName;


    /**
     * Device from the selectedDevice extra; onCreate finishes the activity when it is missing, so
     * later code treats it as non-null.
     */
    private HomeDevice homeDevice;

    /**
     * Last summary loaded by getSetting; null until that call succeeds with status 0. The toggle
     * listeners restore pins from it, and saveSetting uses its presence to set editModeEnable.
     */
    private IntegrationSummery integrationSummery;

    /**
     * Each pin field is editable only while its paired toggle is checked.
     */
    private EditText edtAmazonPinCode, edtGooglePinCode, edtSmartThingsPinCode;


    /**
     * Attaches and clears the validation error popups on pin fields in onClick.
     */
    private ErrorPopupHelper errorPopupHelper;


    /**
     * Name from the deviceName extra, shown in the header and appended to each success log.
     */
    private String deviceName = "";

    private String startTime = "", endTime = "";

    private ToggleButton toggleAmazonAlexaEnable, toggleGoogleAssitantEnable, toggleSmartThingsEnable;

    /**
     * Link-status label; it starts in the not-linked colour and only getSmartSkillSettings changes
     * it.
     */
    private TextView alexaStatus;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before any content is added, so it must stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());

        setContentView(R.layout.activity_integration_setting);

        containerIntegration = findViewById(R.id.containerIntegration);
        errorPopupHelper = new ErrorPopupHelper();

        edtAmazonPinCode = findViewById(R.id.edtAmazonPinCode);
        edtGooglePinCode = findViewById(R.id.edtGooglePinCode);
        edtSmartThingsPinCode = findViewById(R.id.edtSmartThingsCode);
        alexaStatus = findViewById(R.id.amznLinkStatus);

        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ivIntegrationHelp).setOnClickListener(this);
        findViewById(R.id.tvDeviceSettingSave).setOnClickListener(this);

        tvIntegrationDeviceName = findViewById(R.id.tvIntegrationDeviceName);

        toggleAmazonAlexaEnable = findViewById(R.id.toggleAmazonAlexaEnable);
        toggleGoogleAssitantEnable = findViewById(R.id.toggleGoogleAssitantEnable);
        toggleSmartThingsEnable = findViewById(R.id.toggleSmartThingsEnable);
        ((TextView) findViewById(R.id.tvDeviceTitle)).setText(getString(R.string.integration_settings));

        // Fields start disabled; a toggle switching on, including through setChecked in
        // getSetting, enables its field via the listeners below.
        edtAmazonPinCode.setEnabled(false);
        edtGooglePinCode.setEnabled(false);
        edtSmartThingsPinCode.setEnabled(false);

        // Both fetches need the device passed in the intent, so they run only when a non-empty
        // deviceName extra and the selected device are present.
        if (null != getIntent() && !TextUtils.isEmpty(getIntent().getStringExtra("deviceName"))) {
            deviceName = getIntent().getStringExtra("deviceName");
            tvIntegrationDeviceName.setText(deviceName);

            if (null != getIntent().getSerializableExtra("selectedDevice")) {
                homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
                getSetting();
                getSmartSkillSettings(false);
            }
        }
        // Missing extras leave homeDevice null; returning here keeps getDeviceType below and the
        // help listeners from dereferencing it.
        if (null == homeDevice) {
            finish();
            return;
        }
        // The pin row stays hidden until getSmartSkillSettings reports no link or cannot read the
        // flag; onClick validates the first pin only while this row is visible.
        findViewById(R.id.rlAmzonPin).setVisibility(View.GONE);
        // The routing message stays visible only for the NexxGarage device type, compared
        // case-insensitively.
        if (!homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage"))
            findViewById(R.id.tvRoutingMessage).setVisibility(View.GONE);
        alexaStatus.setTextColor(getColor(R.color.c_d41d1d));

        findViewById(R.id.btnAlexaLink).setOnClickListener(view -> {
            getAmznCode();
        });

        // Checking enables the field and refills it from the loaded summary when a pin exists;
        // unchecking disables and clears it. Example: with a loaded pin 1234, off then on shows
        // 1234 again, but before getSetting returns, turning it on leaves the field empty.
        toggleSmartThingsEnable.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                edtSmartThingsPinCode.setEnabled(true);
                if (null != integrationSummery && !TextUtils.isEmpty(integrationSummery.getSmartThingsPin()))
                    edtSmartThingsPinCode.setText(integrationSummery.getSmartThingsPin());
            } else {
                edtSmartThingsPinCode.setEnabled(false);
                edtSmartThingsPinCode.setText("");
            }
        });

        // Same on/off rule for the first pin field, restoring getAmazonAlexaPin from the loaded
        // summary.
        toggleAmazonAlexaEnable.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                edtAmazonPinCode.setEnabled(true);
                if (null != integrationSummery && !TextUtils.isEmpty(integrationSummery.getAmazonAlexaPin()))
                    edtAmazonPinCode.setText(integrationSummery.getAmazonAlexaPin());
            } else {
                edtAmazonPinCode.setEnabled(false);
                edtAmazonPinCode.setText("");
            }

        });

        // Same on/off rule for the second pin field, restoring getGoogleAssistantPin.
        toggleGoogleAssitantEnable.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                edtGooglePinCode.setEnabled(true);
                if (null != integrationSummery && !TextUtils.isEmpty(integrationSummery.getGoogleAssistantPin()))
                    edtGooglePinCode.setText(integrationSummery.getGoogleAssistantPin());
            } else {
                edtGooglePinCode.setEnabled(false);
                edtGooglePinCode.setText("");
            }
        });

        TextView tvHelpGoogle = findViewById(R.id.tvHelpGoogle);
        tvHelpGoogle.setOnClickListener(view -> {
            // The view is disabled for 3000 ms so repeated taps cannot open several help dialogs;
            // the Handler is created on the main thread, so re-enabling runs there.
            tvHelpGoogle.setEnabled(false);
            new Handler().postDelayed(() -> tvHelpGoogle.setEnabled(true), 3_000);
            DialogUtil.showHelpDialog(IntegrationSettingActivity.this, homeDevice.getProductCode(), "http://doc-repo.vendor.example/GoogleNexxSmartSkill/index.pdf", homeDevice.getDeviceId());
        });

        // Same three-second tap guard, showing a different help source.
        TextView view = findViewById(R.id.tvHelpSmartThings);
        view.setOnClickListener(view1 -> {
            view.setEnabled(false);
            new Handler().postDelayed(() -> view.setEnabled(true), 3_000);
            DialogUtil.showHelpDialog(IntegrationSettingActivity.this, homeDevice.getProductCode(), "http://doc-repo.vendor.example/SamsungSmartThings.CompatibleWith/", homeDevice.getDeviceId());
        });
        // Same three-second tap guard for the third help link.
        TextView tvHelpAlexa = findViewById(R.id.tvHelpAlexa);
        tvHelpAlexa.setOnClickListener(view1 -> {
            tvHelpAlexa.setEnabled(false);
            new Handler().postDelayed(() -> tvHelpAlexa.setEnabled(true), 3_000);
            DialogUtil.showHelpDialog(IntegrationSettingActivity.this, homeDevice.getProductCode(), "http://doc-repo.vendor.example/AlexaSmartSkill", homeDevice.getDeviceId());
        });


    }

    /**
     * On a worker thread, requests an authorization code using the stored token and reads the code
     * from the query of the connection's URL once the response arrives. With a code, it opens
     * HelpActivity on a second authorization address under request 4001. Any failure, including a
     * missing code, only dismisses the progress and shows no message.
     */
    private void getAmznCode() {
        showProgress("");
        // Android forbids network I/O on the main thread, so the request runs here and every UI
        // change goes back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String url = "https://identity-api.vendor.example/OAuth/Authorize?client_id=YOUR_CLIENT_ID&scope=alexa&response_type=code&redirect_uri=https://alexa.homehub.example/redirect&state=AAA&codeonly=true";
                    HttpURLConnection conn = null;

                    URL mURL = new URL(url);

                    conn = (HttpURLConnection) mURL.openConnection();
                    conn.setReadTimeout(30000);
                    conn.setRequestMethod("GET");
                    // The bearer header is built from the prefKeyToken preference.
                    conn.setRequestProperty("Authorization", "bearer " + AppPreference.getStringPreferences("prefKeyToken"));
                    conn.addRequestProperty("Content-Type", "application/json");

                    System.out.println("Request URL ... " + url);
                    // getResponseCode performs the request; the code is then read from getURL's
                    // query rather than from the response body.
                    int HttpResult = conn.getResponseCode();
                    System.out.println("Response Code ... " + HttpResult);
                    Uri uri = Uri.parse(conn.getURL().getQuery());
                    // getQueryMap throws on a null query or a pair lacking '=', and the catch
                    // below absorbs that by only dismissing the progress.
                    Map<String, String> queryMap = getQueryMap(conn.getURL().getQuery());
                    System.out.println("Code ... " + (queryMap.containsKey("code") ? "received" : "missing"));
                    if (queryMap.containsKey("code")) {

                        // The received code is passed on as the state parameter of the second
                        // address.
                        String singURL = "https://www.amazon.com/ap/oa?client_id=YOUR_AMAZON_CLIENT_ID&scope=alexa::skills:account_linking&response_type=code&redirect_uri=https://alexa.homehub.example/redirect&state=" + queryMap.get("code");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                                Intent intent = new Intent(IntegrationSettingActivity.this, HelpActivity.class);
                                intent.putExtra("webUrl", singURL);
                                intent.putExtra("pageTitle", "Alexa Linking");
                                // The outcome comes back through onActivityResult under request
                                // 4001.
                                startActivityForResult(intent, 4001);
                            }
                        });


                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        });
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Splits on '&', then each pair on '='. The key is the text before the first '=' and the value
     * is the text up to the next '=', with no URL decoding. Example: "a=1&code=xyz" gives {a=1,
     * code=xyz}, and "x=y=z" maps x to y. A repeated key keeps its last value. A null query or a
     * pair without '=' throws, so callers must catch.
     */
    public static Map<String, String> getQueryMap(String query) {
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<>();
        for (String param : params) {

            map.put(param.split("=")[0], param.split("=")[1]);
        }
        return map;
    }

    /**
     * It will get the integration settings of the device.
     */
    private void getSetting() {

        // Needs a network. The body carries only the device id, and the device type goes to
        // getIntegrationSetting as a separate argument.
        if (NetworkUtil.isOnline(this)) {
            showProgress("");
            // Captured before the call so each log records both the start and the end time of the
            // request.
            final String aTime = CommonUtils.getLogTIme();

            JSONObject postData = new JSONObject();
            try {
                postData.put("DeviceId", homeDevice.getDeviceId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Started here and paired with dismissTimer in both callbacks.
            DialogUtil.startTimer(IntegrationSettingActivity.this, containerIntegration);
            DeviceApiClient.getIntegrationSetting(postData, homeDevice.getDeviceType(), new ApiResponse<Response<IntegrationResponse>>() {

                @Override
                public void onFailed(Throwable error) {
                    try {
                        // dismiss and dismissTimer act on shared progress and timer state, so
                        // whichever request from onCreate finishes first, this one or
                        // getSmartSkillSettings, closes them.
                        dismiss();
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        // IOException (timeouts, connection failures) gets the no-network message;
                        // any other error gets the generic one.
                        if (error instanceof IOException) {
                            TraceUtil.saveExceptionLog("DeviceIntegration", "GetSmartSkillSettings", aTime, CommonUtils.getLogTIme(), "time out", error.getLocalizedMessage());
                            DialogUtil.showErrorSnackBar(IntegrationSettingActivity.this, containerIntegration, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            TraceUtil.saveExceptionLog("DeviceIntegration", "GetSmartSkillSettings", aTime, CommonUtils.getLogTIme(), "server", error.getLocalizedMessage());
                            DialogUtil.showErrorSnackBar(IntegrationSettingActivity.this, containerIntegration, getString(R.string.something_went_wrong));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onSuccess(Response<IntegrationResponse> objResponse) {
                    dismiss();
                    DialogUtil.dismissTimer();
                    TraceUtil.saveNormalLog("DeviceIntegration", "GetSmartSkillSettings", aTime, CommonUtils.getLogTIme(), "Integration setting for Device: " + deviceName);
                    DialogUtil.dismissSnackbar();
                    // Only an HTTP 200 with a body is parsed. Status 0 is success and 1 is a
                    // server error; any other status changes nothing on screen.
                    if (objResponse.code() == 200) {
                        IntegrationResponse response = objResponse.body();
                        if (null != response) {

                            switch (response.getStatus()) {

                                case 0:

                                    try {
                                        if (null != response.getIntegrationSummery()) {
                                            integrationSummery = response.getIntegrationSummery();

                                            if (null != integrationSummery) {
                                                // setChecked fires a toggle's listener only when the
                                                // state changes, which enables or clears the field.
                                                // The pins are then written regardless, so a field
                                                // whose toggle is off can still show its stored pin.
                                                toggleAmazonAlexaEnable.setChecked(integrationSummery.isAmazonAlexaEnabled());
                                                toggleGoogleAssitantEnable.setChecked(integrationSummery.isGoogleAssistantEnabled());
                                                toggleSmartThingsEnable.setChecked(integrationSummery.isSmartThingsEnabled());
                                                // TextUtils.isEmpty also covers null, so a missing
                                                // pin shows as an empty field.
                                                edtAmazonPinCode.setText(TextUtils.isEmpty(integrationSummery.getAmazonAlexaPin()) ? "" : integrationSummery.getAmazonAlexaPin());
                                                edtGooglePinCode.setText(TextUtils.isEmpty(integrationSummery.getGoogleAssistantPin()) ? "" : integrationSummery.getGoogleAssistantPin());
                                                edtSmartThingsPinCode.setText(TextUtils.isEmpty(integrationSummery.getSmartThingsPin()) ? "" : integrationSummery.getSmartThingsPin());
                                            }
                                        }
                                    } catch (Exception e) {
                                        LogUtil.displayException("IntegrationResponse save", e);
                                    }
                                    break;

                                case 1:
                                    String logInfo = "Error code: " + response.getStatusCode() + ", Error message: " + response.getMessage();
                                    String errorMessage = getString(R.string.something_went_wrong);

                                    // A non-empty server message replaces the generic text; the
                                    // status code goes only to the log.
                                    if (!TextUtils.isEmpty(response.getMessage())) {
                                        errorMessage = response.getMessage();
                                    }

                                    TraceUtil.saveExceptionLog("DeviceIntegration", "GetSmartSkillSettings", aTime, CommonUtils.getLogTIme(), errorMessage, logInfo);
                                    DialogUtil.showErrorSnackBar(IntegrationSettingActivity.this, containerIntegration, errorMessage);
                                    break;
                            }

                        } else {
                            // A 200 with no body is only logged; no snackbar appears.
                            String errorMessage = getString(R.string.something_went_wrong);
                            TraceUtil.saveExceptionLog("DeviceIntegration", "GetSmartSkillSettings", aTime, CommonUtils.getLogTIme(), errorMessage, objResponse.message());

                        }
                    } else {
                        // The HTTP reason phrase goes to the log, or the generic text if it is
                        // empty; the user always sees the generic text.
                        String errorMessage = getString(R.string.something_went_wrong);
                        String logMessage = errorMessage;
                        if (!TextUtils.isEmpty(objResponse.message()))
                            logMessage = objResponse.message();

                        TraceUtil.saveExceptionLog("DeviceIntegration", "GetSmartSkillSettings", aTime, CommonUtils.getLogTIme(), errorMessage, logMessage);
                        DialogUtil.showErrorSnackBar(IntegrationSettingActivity.this, containerIntegration, errorMessage);
                    }
                }
            });

        } else {
            DialogUtil.showErrorSnackBar(this, containerIntegration, getString(R.string.error_net_not_found_no_pull));
        }
    }


    /**
     * It will get the smart skill settings.
     */
    private void getSmartSkillSettings(boolean showProgressDialog) {

        // Fetches the account's link state. Passing false (from onCreate) hides most errors, and
        // true (after linking) shows them. When the flag reads true or false, it updates the label
        // and pin row and then calls getSetting again.
        final String aTime = CommonUtils.getLogTIme();

        JSONObject postData = new JSONObject();
        PostType postType = new PostType();
        try {
            // The account is stored as JSON in the userAccount preference; without it or its id,
            // the request body goes out empty.
            Account account= new Gson().fromJson(AppPreference.getStringPreferences("userAccount"), Account.class);

            if (null != account && !TextUtils.isEmpty(account.getAccountId())){
                postData.put("accountId", account.getAccountId());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (showProgressDialog)
            showProgress("");

        // Unlike getSetting, this call makes no online check and starts no timer.
        DeviceApiClient.getSmartSkillEnableSetting(postData
                , new ApiResponse<Response<CommonJsonResponse>>() {

                    @Override
                    public void onFailed(Throwable error) {
                        try {
                            dismiss();
                            DialogUtil.dismissTimer();
                            DialogUtil.dismissSnackbar();
                            if (error instanceof IOException) {
                                TraceUtil.saveExceptionLog("DeviceIntegration", "GetSmartSkillSettings", aTime, CommonUtils.getLogTIme(), "time out", error.getLocalizedMessage());
                                // The log is always written; the snackbar appears only when
                                // showProgressDialog is true.
                                if (showProgressDialog)
                                    DialogUtil.showErrorSnackBar(IntegrationSettingActivity.this, containerIntegration, getString(R.string.error_net_not_found_no_pull));
                            } else {
                                TraceUtil.saveExceptionLog("DeviceIntegration", "GetSmartSkillSettings", aTime, CommonUtils.getLogTIme(), "server error", error.getLocalizedMessage());
                                if (showProgressDialog)
                                    DialogUtil.showErrorSnackBar(IntegrationSettingActivity.this, containerIntegration, getString(R.string.something_went_wrong));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onSuccess(Response<CommonJsonResponse> objResponse) {
                        // Runs even when this call showed no progress, so it may close the one
                        // started by getSetting.
                        dismiss();
                        TraceUtil.saveNormalLog("DeviceIntegration", "GetSmartSkillSettings", aTime, CommonUtils.getLogTIme(), "Integration setting for Device: " + deviceName);
                        if (objResponse.code() == 200) {
                            CommonJsonResponse response = objResponse.body();
                            if (null != response) {

                                switch (response.getStatus()) {

                                    case 0:

                                        try {
                                            if (null != response.getResult()) {
                                                // The result arrives as Gson's generic map, so the
                                                // flag is read by key and converted through
                                                // toJsonTree before reading it as a boolean.
                                                LinkedTreeMap<String, Object> result = (LinkedTreeMap<String, Object>) response.getResult();
                                                JsonElement json = new Gson().toJsonTree(result.get("AlexaSmartSkillEnabled"));
                                                if(json==null){
                                                    findViewById(R.id.rlAmzonPin).setVisibility(View.VISIBLE);
                                                }
                                                else {
                                                    // True marks the account linked and hides the pin
                                                    // row; false shows the row, so onClick will require
                                                    // the first pin.
                                                    if (json.getAsBoolean()) {

                                                        alexaStatus.setText("Linked");
                                                        alexaStatus.setTextColor(getColor(R.color.c_85c442));
                                                        findViewById(R.id.rlAmzonPin).setVisibility(View.GONE);

                                                    } else {
                                                        alexaStatus.setText("Not Linked");
                                                        findViewById(R.id.rlAmzonPin).setVisibility(View.VISIBLE);
                                                        alexaStatus.setTextColor(getColor(R.color.c_d41d1d));

                                                    }
                                                    // This makes a successful link check trigger a
                                                    // second settings fetch after the one from onCreate.
                                                    getSetting();
                                                }
                                            }
                                        } catch (Exception e) {
                                            // An absent flag lands here: Gson turns null into
                                            // JsonNull, whose getAsBoolean throws. Any such
                                            // failure falls back to showing the pin row.
                                            LogUtil.displayException("IntegrationResponse save", e);
                                            findViewById(R.id.rlAmzonPin).setVisibility(View.VISIBLE);

                                        }
                                        break;

                                    case 1:
                                        String logInfo = "Error code: " + response.getStatusCode() + ", Error message: " + response.getMessage();
                                        String errorMessage = getString(R.string.something_went_wrong);

                                        if (!TextUtils.isEmpty(response.getMessage())) {
                                            errorMessage = response.getMessage();
                                        }

                                        TraceUtil.saveExceptionLog("DeviceIntegration", "GetSmartSkillSettings", aTime, CommonUtils.getLogTIme(), errorMessage, logInfo);
                                        if (showProgressDialog)
                                            DialogUtil.showErrorSnackBar(IntegrationSettingActivity.this, containerIntegration, errorMessage);
                                        break;
                                }

                            } else {
                                // Unlike the other error paths here, a null body shows its
                                // snackbar even when showProgressDialog is false.
                                String errorMessage = getString(R.string.something_went_wrong);
                                TraceUtil.saveExceptionLog("DeviceIntegration", "GetSmartSkillSettings", aTime, CommonUtils.getLogTIme(), errorMessage, objResponse.message());
                                DialogUtil.showErrorSnackBar(IntegrationSettingActivity.this, containerIntegration, errorMessage);
                            }
                        } else {
                            String errorMessage = getString(R.string.something_went_wrong);
                            String logMessage = errorMessage;
                            if (!TextUtils.isEmpty(objResponse.message()))
                                logMessage = objResponse.message();

                            TraceUtil.saveExceptionLog("DeviceIntegration", "GetSmartSkillSettings", aTime, CommonUtils.getLogTIme(), errorMessage, logMessage);
                            if (showProgressDialog)
                                DialogUtil.showErrorSnackBar(IntegrationSettingActivity.this, containerIntegration, errorMessage);
                        }
                    }
                });
    }


    /**
     * It will save the integration settings
     */
    private void saveSetting() {

        // Builds a new summary from the widgets instead of editing the loaded one. The local
        // variable shadows the field, so the field keeps the values loaded by getSetting.
        if (NetworkUtil.isOnline(this)) {

            showProgress("");
            final String aTime = CommonUtils.getLogTIme();
            // Ends up true exactly when getSetting loaded a summary, and is passed to
            // saveIntegrationSetting with the device type.
            boolean editModeEnable = true;
            if (null != integrationSummery) {
                editModeEnable = true;
            } else {
                editModeEnable = false;
            }

            IntegrationSummery integrationSummery = new IntegrationSummery();

            integrationSummery.setDeviceId(homeDevice.getDeviceId());
            // Both name fields take the device nickname.
            integrationSummery.setDeviceName(homeDevice.getDeviceNickName());
            integrationSummery.setDeviceNickName(homeDevice.getDeviceNickName());

            integrationSummery.setAmazonAlexaEnabled(toggleAmazonAlexaEnable.isChecked());
            // Pins are sent trimmed, e.g. " 1234 " becomes "1234", matching the trimmed checks in
            // onClick.
            integrationSummery.setAmazonAlexaPin(edtAmazonPinCode.getText().toString().trim());

            integrationSummery.setGoogleAssistantEnabled(toggleGoogleAssitantEnable.isChecked());
            integrationSummery.setGoogleAssistantPin(edtGooglePinCode.getText().toString().trim());

            integrationSummery.setSmartThingsEnabled(toggleSmartThingsEnable.isChecked());
            integrationSummery.setSmartThingsPin(edtSmartThingsPinCode.getText().toString().trim());

            DialogUtil.startTimer(IntegrationSettingActivity.this, containerIntegration);

            DeviceApiClient.saveIntegrationSetting(integrationSummery, homeDevice.getDeviceType(), editModeEnable, new ApiResponse<Response<CommonResponse>>() {

                @Override
                public void onFailed(Throwable error) {
                    try {
                        dismiss();
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        if (error instanceof IOException) {
                            TraceUtil.saveExceptionLog("DeviceIntegration", "SettingIntegration", aTime, CommonUtils.getLogTIme(), "time out", error.getLocalizedMessage());
                            DialogUtil.showErrorSnackBar(IntegrationSettingActivity.this, containerIntegration, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            TraceUtil.saveExceptionLog("DeviceIntegration", "SettingIntegration", aTime, CommonUtils.getLogTIme(), "server", error.getLocalizedMessage());
                            DialogUtil.showErrorSnackBar(IntegrationSettingActivity.this, containerIntegration, getString(R.string.something_went_wrong));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onSuccess(Response<CommonResponse> objResponse) {

                    dismiss();
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();
                    TraceUtil.saveNormalLog("DeviceIntegration", "SettingIntegration", aTime, CommonUtils.getLogTIme(), "Integration setting for Device: " + deviceName);
                    if (objResponse.code() == 200) {
                        CommonResponse response = objResponse.body();
                        if (null != response) {

                            switch (response.getStatus()) {
                                case 0:
                                    try {
                                        // Success shows the server's message and hands the
                                        // activity to finishActivityTimer.
                                        DialogUtil.showSuccessSnackBar(IntegrationSettingActivity.this, containerIntegration, response.getMessage());
                                        DialogUtil.finishActivityTimer(IntegrationSettingActivity.this, false);

                                    } catch (Exception e) {
                                        LogUtil.displayException("IntegrationResponse save", e);
                                    }
                                    break;
                                case 1:

                                    String logInfo = "Error code: " + response.getStatusCode() + ", Error message: " + response.getMessage();
                                    String errorMessage = getString(R.string.something_went_wrong);
                                    if (!TextUtils.isEmpty(response.getMessage())) {
                                        errorMessage = response.getMessage();
                                    }
                                    TraceUtil.saveExceptionLog("DeviceIntegration", "SettingIntegration", aTime, CommonUtils.getLogTIme(), errorMessage, logInfo);
                                    DialogUtil.showErrorSnackBar(IntegrationSettingActivity.this, containerIntegration, errorMessage);
                                    break;
                            }

                        } else {
                            // A null body here is logged with the HTTP reason phrase and shown to
                            // the user as the generic error.
                            String errorMessage = getString(R.string.something_went_wrong);
                            String logMessage = errorMessage;
                            if (!TextUtils.isEmpty(objResponse.message())) {
                                logMessage = objResponse.message();
                            }

                            TraceUtil.saveExceptionLog("DeviceIntegration", "SettingIntegration", aTime, CommonUtils.getLogTIme(), errorMessage, logMessage);
                            DialogUtil.showErrorSnackBar(IntegrationSettingActivity.this, containerIntegration, errorMessage);
                        }
                    } else {

                        String errorMessage = getString(R.string.something_went_wrong);
                        String logMessage = errorMessage;
                        if (!TextUtils.isEmpty(objResponse.message())) {
                            logMessage = objResponse.message();
                        }
                        TraceUtil.saveExceptionLog("DeviceIntegration", "SettingIntegration", aTime, CommonUtils.getLogTIme(), errorMessage, logMessage);
                        DialogUtil.showErrorSnackBar(IntegrationSettingActivity.this, containerIntegration, errorMessage);
                    }
                }
            });

        } else {
            DialogUtil.showErrorSnackBar(this, containerIntegration, getString(R.string.error_net_not_found_no_pull));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 4001, started by getAmznCode, is handled.
        if (requestCode == 4001) {
            // After a successful link, the state is fetched again with errors visible.
            if (resultCode == Activity.RESULT_OK) {
                DialogUtil.showSuccessSnackBar(IntegrationSettingActivity.this, containerIntegration, "Alexa Account successfully linked with HomeHub.");
                getSmartSkillSettings(true);

            } else {
                // A non-OK result carrying a message extra is reported as the request being
                // denied; any other non-OK result gets the contact-support text.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("message")) {
                    DialogUtil.showErrorSnackBar(IntegrationSettingActivity.this, containerIntegration, "Your request has been denied.");
                } else {
                    DialogUtil.showErrorSnackBar(IntegrationSettingActivity.this, containerIntegration, "We are unable to link your Amazon account, please contact support");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Matches the three ids whose click listener was set to this activity in onCreate.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;

            case R.id.tvDeviceSettingSave:
                CommonUtils.hideKeyboard(this, edtAmazonPinCode);

                // The first pin is checked only when its toggle is on and the pin row is visible.
                // The trimmed pin must be non-empty and at least 4 characters: "12" stops with the
                // length error, and "1234" passes.
                if (toggleAmazonAlexaEnable.isChecked()) {

                    if (findViewById(R.id.rlAmzonPin).getVisibility() == View.VISIBLE) {
                        if (TextUtils.isEmpty(edtAmazonPinCode.getText().toString().trim())) {
                            errorPopupHelper.setError(edtAmazonPinCode, getString(R.string.error_empty_amazon_pin));
                            return;
                        } else {
                            errorPopupHelper.setError(edtAmazonPinCode, null);
                        }

                        if (edtAmazonPinCode.getText().toString().trim().length() < 4) {
                            errorPopupHelper.setError(edtAmazonPinCode, getString(R.string.error_invalid_length_pin));
                            return;
                        } else {
                            errorPopupHelper.setError(edtAmazonPinCode, null);
                        }
                    }
                }

                // The second pin gets the same two checks whenever its toggle is on; the third pin
                // is never validated.
                if (toggleGoogleAssitantEnable.isChecked()) {

                    if (TextUtils.isEmpty(edtGooglePinCode.getText().toString().trim())) {
                        errorPopupHelper.setError(edtGooglePinCode, getString(R.string.error_empty_google_pin));
                        return;
                    } else {
                        errorPopupHelper.setError(edtGooglePinCode, null);
                    }
                    if (!TextUtils.isEmpty(edtGooglePinCode.getText().toString().trim()) && edtGooglePinCode.getText().toString().trim().length() < 4) {
                        errorPopupHelper.setError(edtGooglePinCode, getString(R.string.error_invalid_length_pin));
                        return;
                    } else {
                        errorPopupHelper.setError(edtGooglePinCode, null);
                    }
                }

                // Reached only when every check passes; each failed check returns before saving.
                saveSetting();

                break;

            case R.id.ivIntegrationHelp:
                // Opens the general help dialog with the workswith key for this device.
                DialogUtil.showHelpDialog(IntegrationSettingActivity.this, homeDevice.getProductCode(), "workswith", homeDevice.getDeviceId());
                break;
        }

    }

}
