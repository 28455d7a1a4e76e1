/*
 * Lets the user view and edit a device's temperature and carbon monoxide alert thresholds,
 * notification channels and display unit, then posts them to a server. On creation the activity
 * builds a default settings object, starts an asynchronous fetch and binds the current settings to
 * the form; a successful fetch replaces the shared settings object and binds again. Text watchers
 * on the Normal and Danger fields recompute the read-only Attention fields, which lie between
 * those limits. Saving runs temperature validation, then CO validation, each of which copies
 * parsed field values into the settings object, before checkbox states are copied and the object
 * is sent. Both requests record a LogTable entry with start and end times and remarks.
 */
package com.dranetix.nexxhome.activities.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.models.AllowedNotification;
import com.dranetix.nexxhome.models.Attention;
import com.dranetix.nexxhome.models.COEvent;
import com.dranetix.nexxhome.models.COSetting;
import com.dranetix.nexxhome.models.COTemperatureResponse;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.DeviceCOTemperatureSettings;
import com.dranetix.nexxhome.models.Good;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.TemperatureEvent;
import com.dranetix.nexxhome.models.TemperatureSetting;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.models.Warning;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Screen state lives in two places: the EditText and CheckBox widgets, and the settings object.
 * bindSettingsToViews copies object to widgets; the validators and saveTemperatureSettings copy
 * widgets back to the object just before sending.
 */
public class COTemperatureSettingActivity extends BaseActivity {

    /**
     * Same instance as the activity; used as the context for the validation dialogs.
     */
    private Context mContext;
    /**
     * Lower temperature Attention band. Disabled in onCreate and filled only by
     * updateTempAttentionRanges or from stored settings.
     */
    private EditText mEditTextTempAttFrom, mEditTextTempAttTo;
    /**
     * Upper temperature Attention band, stored as the second entry of the attention list.
     */
    private EditText mEditTextTempAttFrom1, mEditTextTempAttTo1;
    private EditText mEditTextTempGoodFrom, mEditTextTempGoodTo;
    private EditText mEditTextTempWarnAbove, mEditTextTempWarnBelow;
    private LinearLayout containerDeviceSetting;
    private EditText mEditTextCOAttFrom, mEditTextCOAttTo;
    private EditText mEditTextCOWarnAbove;
    private EditText mEditTextCOGoodBelow;
    private CheckBox mCheckNotifyEmail, mCheckTempAtt;
    private CheckBox mCheckNotifyText, mCheckTempWarn;
    private CheckBox mCheckNotifyPush, mCheckCOAtt;
    private CheckBox mCheckCOWarn;
    private ImageView imgCelsius, imgFahrenheit;
    /**
     * Device passed in through the "selectedDevice" extra; its id and type are used for every
     * request, so the extra is required.
     */
    private HomeDevice homeDevice;
    /**
     * Shared settings object; replaced by initDefaultSettings and by a successful fetch, and
     * filled from the form during validation before it is posted.
     */
    private DeviceCOTemperatureSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coteperature_setting);
        mContext = COTemperatureSettingActivity.this;

        // Without this extra homeDevice stays null and the setDeviceId call below throws, so
        // callers must always pass it.
        if (getIntent() != null && getIntent().hasExtra("selectedDevice")) {
            homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
        }

        // Temporary object, replaced almost at once by initDefaultSettings.
        settings = new DeviceCOTemperatureSettings();
        settings.setDeviceId(homeDevice.getDeviceId());

        mEditTextTempGoodFrom = (EditText) findViewById(R.id.editTextTempGoodFrom);
        mEditTextTempGoodTo = (EditText) findViewById(R.id.editTextTempGoodTo);

        // Attention fields are derived values, so the user cannot type into them.
        mEditTextTempAttFrom = (EditText) findViewById(R.id.editTextTempAttFrom);
        mEditTextTempAttFrom.setEnabled(false);
        mEditTextTempAttTo = (EditText) findViewById(R.id.editTextTempAttTo);
        mEditTextTempAttTo.setEnabled(false);
        mEditTextTempAttFrom1 = (EditText) findViewById(R.id.editTextTempAttFrom1);
        mEditTextTempAttFrom1.setEnabled(false);
        mEditTextTempAttTo1 = (EditText) findViewById(R.id.editTextTempAttTo1);
        mEditTextTempAttTo1.setEnabled(false);

        mEditTextTempWarnBelow = (EditText) findViewById(R.id.editTextTempWarnBelow);
        mEditTextTempWarnAbove = (EditText) findViewById(R.id.editTextTempWarnAbove);

        containerDeviceSetting = (LinearLayout) findViewById(R.id.containerLayout);

        mEditTextCOAttFrom = (EditText) findViewById(R.id.editTextCOAttFrom);
        mEditTextCOAttFrom.setEnabled(false);
        mEditTextCOAttTo = (EditText) findViewById(R.id.editTextCOAttTo);
        mEditTextCOAttTo.setEnabled(false);
        mEditTextCOGoodBelow = (EditText) findViewById(R.id.editTextCOGoodBelow);
        mEditTextCOWarnAbove = (EditText) findViewById(R.id.editTextCOWarnAbove);


        // Both unit icons share onClickListener, which updates the icons and converts the shown
        // temperatures.
        imgCelsius = (ImageView) findViewById(R.id.imgCelsius);
        imgFahrenheit = (ImageView) findViewById(R.id.imgFahrenheit);
        imgCelsius.setOnClickListener(onClickListener);
        imgFahrenheit.setOnClickListener(onClickListener);

        // Notification checkboxes are read directly when saving; the shared listener only ignores
        // non-user changes.
        mCheckNotifyEmail = (CheckBox) findViewById(R.id.checkcNotifyEmail);
        mCheckNotifyEmail.setOnCheckedChangeListener(onCheckedChangeListener);
        mCheckNotifyText = (CheckBox) findViewById(R.id.checkcNotifyText);
        mCheckNotifyText.setOnCheckedChangeListener(onCheckedChangeListener);

        mCheckNotifyPush = (CheckBox) findViewById(R.id.checkcNotifyPush);
        mCheckNotifyPush.setOnCheckedChangeListener(onCheckedChangeListener);

        mCheckTempAtt = (CheckBox) findViewById(R.id.checkcTempAtt);
        mCheckTempAtt.setOnCheckedChangeListener(onCheckedChangeListener);
        mCheckTempWarn = (CheckBox) findViewById(R.id.checkcTempWarn);
        mCheckTempWarn.setOnCheckedChangeListener(onCheckedChangeListener);
        mCheckCOAtt = (CheckBox) findViewById(R.id.checkcCOAtt);
        mCheckCOAtt.setOnCheckedChangeListener(onCheckedChangeListener);
        mCheckCOWarn = (CheckBox) findViewById(R.id.checkcCOWarn);
        mCheckCOWarn.setOnCheckedChangeListener(onCheckedChangeListener);

        ((ImageView) findViewById(R.id.ivDeviceSettingBack)).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.tvDeviceSettingSave)).setOnClickListener(onClickListener);

        // Defaults must exist before binding, because bindSettingsToViews dereferences the nested
        // setting objects without null checks.
        initDefaultSettings();

        // The fetch is asynchronous, so binding runs right away with defaults; a successful
        // response binds again with server data.
        fetchTemperatureSettings();
        bindSettingsToViews();
    }

    /**
     * Replaces settings with a fresh object and makes sure every nested part the form reads or
     * writes exists: temperature and CO settings with their Good, Warning and Attention parts, and
     * both event objects. Because the object is new, each check finds null and creates the part.
     * Any previously fetched or edited values are discarded. The device id is set last so the
     * object can be posted as is.
     */
    void initDefaultSettings() {
        settings = new DeviceCOTemperatureSettings();

        if (settings.getTemperatureSetting() == null)
            settings.setTemperatureSetting(new TemperatureSetting());

        if (settings.getCOEvent() == null)
            settings.setCOEvent(new COEvent());
        if (settings.getCOSetting() == null)
            settings.setCOSetting(new COSetting());
        if (settings.getCOSetting().getAttention() == null)
            settings.getCOSetting().setAttention(new Attention());
        if (settings.getCOSetting().getGood() == null)
            settings.getCOSetting().setGood(new Good());
        if (settings.getCOSetting().getWarning() == null)
            settings.getCOSetting().setWarning(new Warning());

        if (settings.getTemperatureEvent() == null)
            settings.setTemperatureEvent(new TemperatureEvent());
        if (settings.getTemperatureSetting().getGood() == null)
            settings.getTemperatureSetting().setGood(new Good());
        // Temperature attention is a list, not a single range; it is filled with two entries only
        // when validateTemperatureSettings runs.
        if (settings.getTemperatureSetting().getAttention() == null)
            settings.getTemperatureSetting().setAttention(new ArrayList<>());
        if (settings.getTemperatureSetting().getWarning() == null)
            settings.getTemperatureSetting().setWarning(new Warning());

        if (settings.getTemperatureEvent() == null)
            settings.setTemperatureEvent(new TemperatureEvent());

        settings.setDeviceId(homeDevice.getDeviceId());
    }

    /**
     * Handles the unit icons, Save and Back. For a unit icon, the icons always switch, but fields
     * are converted only when the unit actually changes, so tapping the active unit twice does not
     * convert twice.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgCelsius:
                    imgFahrenheit.setImageResource(R.drawable.fahrenheit_gry);
                    imgCelsius.setImageResource(R.drawable.celsius_blue);
                    TemperatureSetting temperatureSetting = settings.getTemperatureSetting();
                    if ("C".equalsIgnoreCase(temperatureSetting.getPreferredUnit())) {
                        break;
                    }
                    // The new unit must be set before convertTemperatureFields, which reads it to
                    // pick the direction of conversion.
                    temperatureSetting.setPreferredUnit("C");
                    settings.setTemperatureSetting(temperatureSetting);
                    convertTemperatureFields();
                    break;

                case R.id.imgFahrenheit:
                    imgFahrenheit.setImageResource(R.drawable.fahrenheit);
                    imgCelsius.setImageResource(R.drawable.celsius);
                    temperatureSetting = settings.getTemperatureSetting();
                    if ("F".equalsIgnoreCase(temperatureSetting.getPreferredUnit())) {
                        break;
                    }
                    temperatureSetting.setPreferredUnit("F");
                    settings.setTemperatureSetting(temperatureSetting);
                    convertTemperatureFields();
                    break;

                // Save validates, fills settings from the form and posts it; see
                // saveTemperatureSettings.
                case R.id.tvDeviceSettingSave:
                    saveTemperatureSettings();
                    break;

                case R.id.ivDeviceSettingBack:
                    onBackPressed();
                    break;
            }
        }
    };

    /**
     * Attached in bindSettingsToViews to the six editable threshold fields only, never to the
     * Attention fields it writes, so updating them does not retrigger it.
     */
    private TextWatcher onTextChanger = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any change to a Normal or Danger field recomputes both temperature Attention bands
            // and the CO band.
            updateTempAttentionRanges();
            updateCoAttentionRange();
        }
    };

    /**
     * Only a user press passes this check; setChecked calls from bindSettingsToViews return here.
     * Checkbox states take effect only when saveTemperatureSettings reads them.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> {
        if (!buttonView.isPressed()) {
            return;
        }
    };

    /**
     * Converts the four editable temperature fields to the unit just chosen. When the unit is now
     * F the shown values are treated as Celsius and converted, otherwise they are treated as
     * Fahrenheit. The Attention fields are not converted; they are recomputed from the converted
     * limits at the end.
     */
    void convertTemperatureFields() {

        // Empty fields and a lone minus sign, which the user may be midway through typing, are
        // left alone because they cannot be parsed as a number.
        if (!mEditTextTempGoodFrom.getText().toString().isEmpty() && !mEditTextTempGoodFrom.getText().toString().equals("-")) {
            float temperatureGoodFrom = Float.parseFloat(mEditTextTempGoodFrom.getText().toString());
            if (settings.getTemperatureSetting().getPreferredUnit().equalsIgnoreCase("F")) {
                temperatureGoodFrom = CommonUtils.celsiusToFahrenheit(temperatureGoodFrom);
                // The cast truncates toward zero, so 71.6 becomes "71" and -3.8 becomes "-3";
                // whole numbers keep the field parseable by Integer.parseInt elsewhere.
                mEditTextTempGoodFrom.setText("" + (int) temperatureGoodFrom);
            } else {
                temperatureGoodFrom = CommonUtils.fahrenheitToCelsius(temperatureGoodFrom);
                mEditTextTempGoodFrom.setText("" + (int) temperatureGoodFrom);
            }
        }

        if (!mEditTextTempGoodTo.getText().toString().isEmpty() && !mEditTextTempGoodTo.getText().toString().equals("-")) {
            float temperatureoodTo = Float.parseFloat(mEditTextTempGoodTo.getText().toString());
            if (settings.getTemperatureSetting().getPreferredUnit().equalsIgnoreCase("F")) {
                temperatureoodTo = CommonUtils.celsiusToFahrenheit(temperatureoodTo);
                mEditTextTempGoodTo.setText("" + (int) temperatureoodTo);
            } else {
                temperatureoodTo = CommonUtils.fahrenheitToCelsius(temperatureoodTo);
                mEditTextTempGoodTo.setText("" + (int) temperatureoodTo);
            }
        }

        if (!mEditTextTempWarnBelow.getText().toString().isEmpty() && !mEditTextTempWarnBelow.getText().toString().equals("-")) {
            float temperatureWarnBelow = Float.parseFloat(mEditTextTempWarnBelow.getText().toString());
            if (settings.getTemperatureSetting().getPreferredUnit().equalsIgnoreCase("F")) {
                temperatureWarnBelow = CommonUtils.celsiusToFahrenheit(temperatureWarnBelow);
                mEditTextTempWarnBelow.setText("" + (int) temperatureWarnBelow);
            } else {
                temperatureWarnBelow = CommonUtils.fahrenheitToCelsius(temperatureWarnBelow);
                mEditTextTempWarnBelow.setText("" + (int) temperatureWarnBelow);
            }
        }

        if (!mEditTextTempWarnAbove.getText().toString().isEmpty() && !mEditTextTempWarnAbove.getText().toString().equals("-")) {
            float temperatureWarnAbove = Float.parseFloat(mEditTextTempWarnAbove.getText().toString());
            if (settings.getTemperatureSetting().getPreferredUnit().equalsIgnoreCase("F")) {
                temperatureWarnAbove = CommonUtils.celsiusToFahrenheit(temperatureWarnAbove);
                mEditTextTempWarnAbove.setText("" + (int) temperatureWarnAbove);
            } else {
                temperatureWarnAbove = CommonUtils.fahrenheitToCelsius(temperatureWarnAbove);
                mEditTextTempWarnAbove.setText("" + (int) temperatureWarnAbove);
            }
        }

        // Each setText above may already have triggered the watcher; this final call makes sure
        // the bands reflect all four converted values together.
        updateTempAttentionRanges();
    }

    /**
     * Derives the two temperature Attention bands from the Normal and Danger limits, one between
     * Danger-below and Normal-from and one between Normal-to and Danger-above.
     */
    void updateTempAttentionRanges() {

        double tempGoodFrom, tempGoodTo, tempWarnBelow, tempWarnAbove = 0;

        // Empty text and a lone "-" count as 0. Values must be whole numbers for Integer.parseInt.
        tempGoodFrom = TextUtils.isEmpty(mEditTextTempGoodFrom.getText().toString()) || mEditTextTempGoodFrom.getText().toString().equalsIgnoreCase("-") ? 0 : Integer.parseInt(mEditTextTempGoodFrom.getText().toString());
        tempGoodTo = TextUtils.isEmpty(mEditTextTempGoodTo.getText().toString()) || mEditTextTempGoodTo.getText().toString().equalsIgnoreCase("-") ? 0 : Integer.parseInt(mEditTextTempGoodTo.getText().toString());
        tempWarnBelow = TextUtils.isEmpty(mEditTextTempWarnBelow.getText().toString()) || mEditTextTempWarnBelow.getText().toString().equalsIgnoreCase("-") ? 0 : Integer.parseInt(mEditTextTempWarnBelow.getText().toString());
        tempWarnAbove = TextUtils.isEmpty(mEditTextTempWarnAbove.getText().toString()) || mEditTextTempWarnAbove.getText().toString().equalsIgnoreCase("-") ? 0 : Integer.parseInt(mEditTextTempWarnAbove.getText().toString());

        // A lone "-" has length 1 and so passes this check, entering the range logic as 0.
        if (mEditTextTempGoodFrom.getText().toString().length() > 0 && mEditTextTempGoodTo.getText().toString().length() > 0 &&
                mEditTextTempWarnBelow.getText().toString().length() > 0 && mEditTextTempWarnAbove.getText().toString().length() > 0) {
            // When the four limits are out of order the Attention fields keep their previous text
            // rather than being cleared.
            if (tempGoodFrom < tempGoodTo && tempWarnBelow <= tempGoodFrom && tempWarnAbove >= tempGoodTo && tempWarnBelow <= tempWarnAbove) {
                // Example: Normal 18..24, Danger below 10 and above 30 give besideNormal 17 and
                // besideDanger 11, so the lower band is 11..17.
                double besideNormal = tempGoodFrom - 1;
                double besideDanger = tempWarnBelow + 1;

                // min and max keep the band ordered when the limits touch: Danger below 18 and
                // Normal from 18 give 17 and 19, shown as 17..19.
                mEditTextTempAttFrom.setText(String.format("%.0f", Math.min(besideNormal, besideDanger)));
                mEditTextTempAttTo.setText(String.format("%.0f", Math.max(besideNormal, besideDanger)));

                // Continuing the example, Normal to 24 and Danger above 30 give 25 and 29, so the
                // upper band is 25..29.
                besideNormal = tempGoodTo + 1;
                besideDanger = tempWarnAbove - 1;

                mEditTextTempAttFrom1.setText(String.format("%.0f", Math.min(besideNormal, besideDanger)));
                mEditTextTempAttTo1.setText(String.format("%.0f", Math.max(besideNormal, besideDanger)));
            }
        } else {
            // If any of the four limits is empty both bands are cleared, and
            // validateTemperatureSettings later reads the empty bands as 0.
            mEditTextTempAttFrom.setText("");
            mEditTextTempAttTo.setText("");
            mEditTextTempAttFrom1.setText("");
            mEditTextTempAttTo1.setText("");
        }
    }

    /**
     * Derives the single CO Attention band from the CO Normal-below and Danger-above limits.
     */
    void updateCoAttentionRange() {

        double goodBelow, warningAbove = 0;

        // Same parsing rule as the temperature fields: empty or "-" gives 0, otherwise a whole
        // number is expected.
        goodBelow = TextUtils.isEmpty(mEditTextCOGoodBelow.getText().toString()) || mEditTextCOGoodBelow.getText().toString().equalsIgnoreCase("-") ? 0 : Integer.parseInt(mEditTextCOGoodBelow.getText().toString());
        warningAbove = TextUtils.isEmpty(mEditTextCOWarnAbove.getText().toString()) || mEditTextCOWarnAbove.getText().toString().equalsIgnoreCase("-") ? 0 : Integer.parseInt(mEditTextCOWarnAbove.getText().toString());

        // The CO attention band lies between the normal and danger limits. Example: normal below 9
        // and danger above 50 give 10..49. A zero, negative or inverted pair clears both fields,
        // and validateCoSettings then refuses the empty attention values.
        if (goodBelow > 0 && warningAbove > 0 && warningAbove > goodBelow) {
            // Adjacent limits such as 9 and 10 give besideNormal 10 and besideDanger 9; min and
            // max turn that into the band 9..10.
            double besideNormal = goodBelow + 1;
            double besideDanger = warningAbove - 1;

            mEditTextCOAttFrom.setText(String.format("%.0f", Math.min(besideNormal, besideDanger)));
            mEditTextCOAttTo.setText(String.format("%.0f", Math.max(besideNormal, besideDanger)));
        } else {
            mEditTextCOAttFrom.setText("");
            mEditTextCOAttTo.setText("");
        }
    }

    /**
     * Loads the device's stored settings. It does nothing when offline, so the defaults bound in
     * onCreate stay on screen. The progress indicator, timer and snackbar are cleared at the start
     * of both callbacks.
     */
    void fetchTemperatureSettings() {

        if (NetworkUtil.isOnline(COTemperatureSettingActivity.this)) {
            showProgress("");
            String logStartTime = CommonUtils.getLogTIme();
            LogTable logTable = new LogTable();
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setScreenName("COTemperatureSetting");
            logTable.setActivityName("COTemperatureSettingGet");
            logTable.setActivityType("NormalTrace");

            // The request body carries only the device id; the device type is passed separately to
            // choose the call.
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("DeviceId", homeDevice.getDeviceId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Started before the request and dismissed in both callbacks, so every path through
            // them ends the timer.
            DialogUtil.startTimer(COTemperatureSettingActivity.this, containerDeviceSetting);
            DeviceApiClient.getCOTemperatureSettings(jsonData, homeDevice.getDeviceType(), new ApiResponse() {

                @Override
                public void onSuccess(Object object) {
                    // The log entry is saved here before the response is examined, so even an
                    // ignored status leaves a timed record.
                    dismiss();
                    DialogUtil.dismissTimer();
                    DialogUtil.dismissSnackbar();
                    String msg = "";
                    try {
                        if (!TextUtils.isEmpty(homeDevice.getDeviceNickName())) {
                            logTable.setRemarks("Device setting for: " + homeDevice.getDeviceNickName());
                        }
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(logStartTime);
                        timeElapsed.setEndtime(CommonUtils.getLogTIme());
                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        logTable.save();
                    } catch (Exception ex) {
                        LogUtil.displayException("Login", ex);
                    }
                    // The cast relies on getCOTemperatureSettings delivering a Retrofit Response
                    // of COTemperatureResponse.
                    Response<COTemperatureResponse> response = (Response<COTemperatureResponse>) object;
                    switch (response.code()) {
                        case 200:
                            if (response.isSuccessful()) {
                                DialogUtil.dismissSnackbar();
                                COTemperatureResponse result = response.body();

                                // Status 0 carries settings, status 1 carries an error message,
                                // and any other status returns with no message shown.
                                switch (result.getStatus()) {
                                    case 0:
                                        // The server object replaces the defaults entirely; if it
                                        // lacks the temperature part, initDefaultSettings replaces
                                        // it again with a full default object.
                                        settings = result.getSettings();
                                        if (settings == null || settings.getTemperatureSetting() == null) {
                                            initDefaultSettings();
                                        }

                                        if (settings != null) {
                                            try {
                                                // The device id is set again in case the server
                                                // object omits it, since the same object is later
                                                // posted on save.
                                                settings.setDeviceId(homeDevice.getDeviceId());
                                                bindSettingsToViews();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        } else {
                                            DialogUtil.showErrorSnackBar(COTemperatureSettingActivity.this, containerDeviceSetting, getString(R.string.something_went_wrong));
                                        }
                                        // Returning skips the shared error logging and snackbar at
                                        // the end of the method.
                                        return;

                                    case 1:
                                        msg = getString(R.string.something_went_wrong);
                                        // This remark is saved by the second logTable.save call
                                        // below, creating a further record with the error details.
                                        logTable.setRemarks("Error code: " + result.getStatusCode() + ", Error message: " + result.getMessage());
                                        if (!TextUtils.isEmpty(result.getMessage())) {
                                            msg = result.getMessage();
                                        }
                                        break;

                                    default:
                                        return;
                                }
                            } else {
                                // The error body is parsed but only the generic message is logged;
                                // a plain status message replaces it when there is no error body.
                                msg = getString(R.string.something_went_wrong);
                                if (response.errorBody() != null) {
                                    try {
                                        COTemperatureResponse errorResponse = new Gson().fromJson(response.errorBody().string(), COTemperatureResponse.class);
                                        logTable.setRemarks(msg);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else if (!TextUtils.isEmpty(response.message())) {
                                    msg = response.message();
                                }
                            }
                            break;

                        // Unauthorized responses are logged, shown, and followed by
                        // DialogUtil.finishActivityTimer, and return before the shared error
                        // handling.
                        case 401:
                            msg = getString(R.string.something_went_wrong);
                            if (!TextUtils.isEmpty(response.message())) {
                                msg = response.message();
                            }
                            logTable.setRemarks(getString(R.string.error_unauthorized));
                            logTable.save();
                            DialogUtil.showErrorSnackBar(COTemperatureSettingActivity.this, containerDeviceSetting, getString(R.string.error_unauthorized));
                            DialogUtil.finishActivityTimer(COTemperatureSettingActivity.this, true);
                            return;

                        // Any other HTTP code shows the generic message but logs the server status
                        // message when present.
                        default:
                            msg = getString(R.string.something_went_wrong);
                            logTable.setRemarks(TextUtils.isEmpty(response.message()) ? msg : response.message());
                            break;
                    }

                    // Reached by status 1 and by non-200, non-401 codes; the entry is saved with
                    // the remark set above.
                    logTable.save();
                    DialogUtil.showErrorSnackBar(COTemperatureSettingActivity.this, containerDeviceSetting, msg);
                }

                // Network failure: resets settings to defaults, logs the top stack frame and shows
                // a connection message for an IOException or a generic one otherwise.
                @Override
                public void onFailed(Throwable throwable) {
                    try {
                        dismiss();
                        // The settings object is reset, but the form is not bound again here, so
                        // the fields keep the defaults bound in onCreate.
                        initDefaultSettings();
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        // Assumes the throwable has at least one stack frame; if reading it
                        // throws, the catch below skips the remaining remarks but the entry is
                        // still saved.
                        StackTraceElement e = throwable.getStackTrace()[0];
                        LogUtil.displayErrorLog("ex msg", throwable.getLocalizedMessage());
                        LogUtil.displayErrorLog("ex class", throwable.getClass().getName());
                        LogUtil.displayErrorLog("kkkk", e.getClassName() + "/" + e.getMethodName() + ":" + e.getLineNumber());
                        String logEndTime = CommonUtils.getLogTIme();
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(logStartTime);
                        timeElapsed.setEndtime(logEndTime);
                        logTable.setActivityType("Exception");
                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        if (throwable instanceof IOException) {
                            logTable.setRemarks("Request time out.");
                            DialogUtil.showErrorSnackBar(COTemperatureSettingActivity.this, containerDeviceSetting, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            DialogUtil.showErrorSnackBar(COTemperatureSettingActivity.this, containerDeviceSetting, getString(R.string.something_went_wrong));
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Saved outside the try so a failure inside it still leaves a log record.
                    logTable.save();
                }
            });
        }
    }

    /**
     * Order matters: both validators must pass first, because they copy the threshold values into
     * settings and the request sends that object as is.
     */
    void saveTemperatureSettings() {
        // Short-circuit: CO validation runs only after temperature validation passes. If CO fails,
        // the temperature values already copied into settings stay there.
        if (!validateTemperatureSettings() || !validateCoSettings()) {
            return;
        }

        // The notification and event objects come from settings and must be non-null; the checkbox
        // states are written into them just before sending.
        AllowedNotification allowedNotification = settings.getAllowedNotification();
        allowedNotification.setEmail(mCheckNotifyEmail.isChecked());
        allowedNotification.setPush(mCheckNotifyPush.isChecked());
        allowedNotification.setSms(mCheckNotifyText.isChecked());
        settings.setAllowedNotification(allowedNotification);

        TemperatureEvent temperatureEvent = settings.getTemperatureEvent();
        temperatureEvent.setAttentionLevel(mCheckTempAtt.isChecked());
        temperatureEvent.setWarningLevel(mCheckTempWarn.isChecked());
        settings.setTemperatureEvent(temperatureEvent);

        COEvent coEvent = settings.getCOEvent();
        coEvent.setAttentionLevel(mCheckCOAtt.isChecked());
        coEvent.setWarningLevel(mCheckCOWarn.isChecked());
        settings.setCOEvent(coEvent);

        // When offline the method returns without a request or a message.
        if (NetworkUtil.isOnline(this)) {
            // A non-cancelable dialog blocks further taps, including a second Save, until a
            // callback dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
            String logStartTime = CommonUtils.getLogTIme();
            LogTable logTable = new LogTable();
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setScreenName("COTemperatureSetting");
            logTable.setActivityName("COTemperatureSettingPost");
            logTable.setActivityType("NormalTrace");

            if (!TextUtils.isEmpty(homeDevice.getDeviceNickName())) {
                logTable.setRemarks("Device setting saved for: " + homeDevice.getDeviceNickName());
            }
            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));

            // Same timer pattern as the fetch: started here and dismissed in both callbacks.
            DialogUtil.startTimer(COTemperatureSettingActivity.this, containerDeviceSetting);
            DeviceApiClient.saveCOTemperatureSettings(settings, homeDevice.getDeviceType(), new ApiResponse() {

                @Override
                public void onSuccess(Object object) {
                    // The dialog is dismissed only while the activity is still alive and the
                    // dialog is showing, which avoids touching a dialog whose window is gone.
                    if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DialogUtil.dismissTimer();
                    String msg = "";
                    try {
                        String logEndTime = CommonUtils.getLogTIme();
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(logStartTime);
                        timeElapsed.setEndtime(logEndTime);
                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        logTable.save();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The cast relies on saveCOTemperatureSettings delivering a Retrofit Response
                    // of CommonResponse.
                    Response<CommonResponse> response = (Response<CommonResponse>) object;
                    switch (response.code()) {
                        case 200:
                            if (response.isSuccessful()) {
                                DialogUtil.dismissSnackbar();
                                CommonResponse result = response.body();

                                // Status 0 means saved, status 1 carries an error message, any
                                // other status returns silently.
                                switch (result.getStatus()) {
                                    case 0:
                                        msg = getString(R.string.msg_device_setting_success);
                                        if (!TextUtils.isEmpty(result.getMessage())) {
                                            msg = result.getMessage();
                                        }
                                        // The success snackbar shows the server message as
                                        // received, even when it is empty.
                                        DialogUtil.showSuccessSnackBar(COTemperatureSettingActivity.this, containerDeviceSetting, result.getMessage());

                                        // The screen closes after a 3000 ms delay so the user can
                                        // see the confirmation. finish runs on the Timer's
                                        // background thread, not the main thread.
                                        Timer myTimer = new Timer();
                                        myTimer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, 3000);
                                        return;

                                    // The error code and message are kept in the log remarks, and
                                    // the user sees the server message when there is one.
                                    case 1:
                                        msg = getString(R.string.something_went_wrong);
                                        logTable.setRemarks("Error code: " + result.getStatusCode() + ", Error message: " + result.getMessage());
                                        if (!TextUtils.isEmpty(result.getMessage())) {
                                            msg = result.getMessage();
                                        }
                                        break;

                                    default:
                                        return;
                                }
                            } else {
                                // For a failed response the error body's description replaces the
                                // generic message when present and is also logged.
                                msg = getString(R.string.something_went_wrong);
                                if (response.errorBody() != null) {
                                    try {
                                        CommonResponse errorResponse = new Gson().fromJson(response.errorBody().string(), CommonResponse.class);
                                        if (!TextUtils.isEmpty(errorResponse.getErrorDescription())) {
                                            msg = errorResponse.getErrorDescription();
                                        }
                                        logTable.setRemarks(msg);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else if (!TextUtils.isEmpty(response.message())) {
                                    msg = response.message();
                                }
                            }
                            break;

                        // Same unauthorized handling as the fetch: log, show, schedule the close,
                        // and return early.
                        case 401:
                            msg = getString(R.string.something_went_wrong);
                            if (!TextUtils.isEmpty(response.message())) {
                                msg = response.message();
                            }
                            logTable.setRemarks(getString(R.string.error_unauthorized));
                            logTable.save();
                            DialogUtil.showErrorSnackBar(COTemperatureSettingActivity.this, containerDeviceSetting, getString(R.string.error_unauthorized));
                            DialogUtil.finishActivityTimer(COTemperatureSettingActivity.this, true);
                            return;

                        default:
                            msg = getString(R.string.something_went_wrong);
                            logTable.setRemarks(TextUtils.isEmpty(response.message()) ? msg : response.message());
                            break;
                    }
                    // Reached for status 1 and for non-200, non-401 codes; the message chosen
                    // above is logged and shown.
                    logTable.save();
                    DialogUtil.showErrorSnackBar(COTemperatureSettingActivity.this, containerDeviceSetting, msg);
                }

                // Mirrors the fetch failure handling but keeps the edited settings; only the UI
                // and log are updated.
                @Override
                public void onFailed(Throwable throwable) {
                    try {
                        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        StackTraceElement e = throwable.getStackTrace()[0];
                        LogUtil.displayErrorLog("ex msg", throwable.getLocalizedMessage());
                        LogUtil.displayErrorLog("ex class", throwable.getClass().getName());
                        LogUtil.displayErrorLog("kkkk", e.getClassName() + "/" + e.getMethodName() + ":" + e.getLineNumber());
                        String logEndTime = CommonUtils.getLogTIme();
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(logStartTime);
                        timeElapsed.setEndtime(logEndTime);
                        logTable.setActivityType("Exception");
                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        // An IOException is reported as a network problem and logged as a timeout;
                        // any other throwable gets the generic message.
                        if (throwable instanceof IOException) {
                            logTable.setRemarks("Request time out.");
                            DialogUtil.showErrorSnackBar(COTemperatureSettingActivity.this, containerDeviceSetting, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            DialogUtil.showErrorSnackBar(COTemperatureSettingActivity.this, containerDeviceSetting, getString(R.string.something_went_wrong));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Saved outside the try, so the log entry survives an error while building it.
                    logTable.save();
                }
            });
        }
    }

    /**
     * Copies settings into the form. Watchers are attached first so each setText of a limit
     * recomputes the Attention bands, and the order of the steps below decides which values end up
     * shown.
     */
    void bindSettingsToViews() {
        mEditTextTempGoodFrom.addTextChangedListener(onTextChanger);
        mEditTextTempGoodTo.addTextChangedListener(onTextChanger);
        mEditTextTempWarnBelow.addTextChangedListener(onTextChanger);
        mEditTextTempWarnAbove.addTextChangedListener(onTextChanger);
        mEditTextCOWarnAbove.addTextChangedListener(onTextChanger);
        mEditTextCOGoodBelow.addTextChangedListener(onTextChanger);

        // Both parts are always present after initDefaultSettings; a server object missing CO
        // settings leaves the form unchanged.
        if (settings.getTemperatureSetting() != null && settings.getCOSetting() != null) {

            // Numbers are shown with Integer-to-String conversion, so the fields hold whole
            // numbers as the parsers expect.
            if (settings.getTemperatureSetting().getGood().getFrom() != null) {
                mEditTextTempGoodFrom.setText(settings.getTemperatureSetting().getGood().getFrom() + "");
            }

            if (settings.getTemperatureSetting().getGood().getTo() != null) {
                mEditTextTempGoodTo.setText(settings.getTemperatureSetting().getGood().getTo() + "");
            }

            // A non-empty list must hold at least two entries, since entry 1 is read below; the
            // lower band is entry 0 and the upper band is entry 1, the order
            // validateTemperatureSettings writes.
            if (settings.getTemperatureSetting().getAttention() != null &&
                    settings.getTemperatureSetting().getAttention().size() > 0) {
                if (settings.getTemperatureSetting().getAttention().get(0).getFrom() != null) {
                    mEditTextTempAttFrom.setText(settings.getTemperatureSetting().getAttention().get(0).getFrom() + "");
                }
                if (settings.getTemperatureSetting().getAttention().get(0).getTo() != null) {
                    mEditTextTempAttTo.setText(settings.getTemperatureSetting().getAttention().get(0).getTo() + "");
                }
                if (settings.getTemperatureSetting().getAttention().get(1).getFrom() != null) {
                    mEditTextTempAttFrom1.setText(settings.getTemperatureSetting().getAttention().get(1).getFrom() + "");
                }
                if (settings.getTemperatureSetting().getAttention().get(1).getTo() != null) {
                    mEditTextTempAttTo1.setText(settings.getTemperatureSetting().getAttention().get(1).getTo() + "");
                }
            }

            // Setting the Danger limits after the stored Attention values fires the watcher with
            // all four limits filled; when they are in order the computed bands overwrite the
            // stored ones.
            if (settings.getTemperatureSetting().getWarning().getBelow() != null) {
                mEditTextTempWarnBelow.setText(settings.getTemperatureSetting().getWarning().getBelow() + "");
            }

            if (settings.getTemperatureSetting().getWarning().getAbove() != null) {
                mEditTextTempWarnAbove.setText(settings.getTemperatureSetting().getWarning().getAbove() + "");
            }

            // CO limits are set before the stored CO Attention values, so the values applied
            // afterwards stay in the fields even after the watcher computes a band.
            if (settings.getCOSetting().getGood().getBelow() != null) {
                mEditTextCOGoodBelow.setText(settings.getCOSetting().getGood().getBelow() + "");
            }

            if (settings.getCOSetting().getWarning().getAbove() != null) {
                mEditTextCOWarnAbove.setText(settings.getCOSetting().getWarning().getAbove() + "");
            }

            if (settings.getCOSetting().getAttention().getTo() != null) {
                mEditTextCOAttTo.setText(settings.getCOSetting().getAttention().getTo() + "");
            }

            if (settings.getCOSetting().getAttention().getFrom() != null) {
                mEditTextCOAttFrom.setText(settings.getCOSetting().getAttention().getFrom() + "");
            }

            // These setChecked calls are not user presses, so onCheckedChangeListener ignores
            // them.
            mCheckNotifyEmail.setChecked(settings.getAllowedNotification().getEmail());
            mCheckNotifyPush.setChecked(settings.getAllowedNotification().getPush());
            mCheckNotifyText.setChecked(settings.getAllowedNotification().getSms());
            mCheckTempWarn.setChecked(settings.getTemperatureEvent().getWarningLevel());
            mCheckTempAtt.setChecked(settings.getTemperatureEvent().getAttentionLevel());
            mCheckCOAtt.setChecked(settings.getCOEvent().getAttentionLevel());
            mCheckCOWarn.setChecked(settings.getCOEvent().getWarningLevel());

            // The unit is read without a null check; values other than F or C fall into the last
            // branch.
            if (settings.getTemperatureSetting().getPreferredUnit().equalsIgnoreCase("F")) {
                imgFahrenheit.setImageResource(R.drawable.fahrenheit);
                imgCelsius.setImageResource(R.drawable.celsius);
            } else if (settings.getTemperatureSetting().getPreferredUnit().equalsIgnoreCase("C")) {
                imgFahrenheit.setImageResource(R.drawable.fahrenheit_gry);
                imgCelsius.setImageResource(R.drawable.celsius_blue);
            } else {
                // An unknown unit becomes F, and the icons are set to the same images as for F.
                imgCelsius.setImageResource(R.drawable.celsius);
                imgFahrenheit.setImageResource(R.drawable.fahrenheit);
                settings.getTemperatureSetting().setPreferredUnit("F");
            }
        }
    }

    /**
     * Checks that both CO limits are present, numeric and ordered, and that the derived Attention
     * band exists, then writes all four values into settings. Returns false after showing a dialog
     * at the first failed rule.
     */
    boolean validateCoSettings() {
        // A lone "-" is refused separately from empty so the user gets a different message.
        if (TextUtils.isEmpty(mEditTextCOGoodBelow.getText().toString())) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Please enter Carbon Monoxide Normal level values.");
            return false;
        } else if (mEditTextCOGoodBelow.getText().toString().equalsIgnoreCase("-")) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Please enter valid Carbon Monoxide Normal level values.");
            return false;
        } else if (TextUtils.isEmpty(mEditTextCOWarnAbove.getText().toString()) || mEditTextCOWarnAbove.getText().toString().equalsIgnoreCase("-")) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Please enter valid Carbon Monoxide Danger level values.");
            return false;
        }

        // The emptiness tests here can no longer be true after the checks above, so both values
        // come from Integer.parseInt.
        double goodBelow = TextUtils.isEmpty(mEditTextCOGoodBelow.getText().toString()) || mEditTextCOGoodBelow.getText().toString().equalsIgnoreCase("-") ? 0 : Integer.parseInt(mEditTextCOGoodBelow.getText().toString());
        double warningAbove = TextUtils.isEmpty(mEditTextCOWarnAbove.getText().toString()) || mEditTextCOWarnAbove.getText().toString().equalsIgnoreCase("-") ? 0 : Integer.parseInt(mEditTextCOWarnAbove.getText().toString());

        // Equal values are rejected too, leaving room for the attention band between them. An
        // empty danger field is refused above.
        if (goodBelow >= warningAbove) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Below level should not be greater than above level.");
            return false;
        }

        // The Attention band is empty whenever updateCoAttentionRange found a zero, negative or
        // inverted pair, so this also refuses non-positive limits; for example, Normal below 0 and
        // Danger above 5 leave it empty.
        if (TextUtils.isEmpty(mEditTextCOAttFrom.getText().toString()) || TextUtils.isEmpty(mEditTextCOAttTo.getText().toString())) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Please enter valid Carbon Monoxide Normal level values.");
            return false;
        }

        // The nested Warning, Good and Attention objects are updated in place, so settings holds
        // the new values even before the setters run.
        COSetting coSetting = settings.getCOSetting();
        Warning warning = coSetting.getWarning();
        warning.setAbove(Integer.parseInt(mEditTextCOWarnAbove.getText().toString()));
        coSetting.setWarning(warning);

        Good good = coSetting.getGood();
        good.setBelow(Integer.parseInt(mEditTextCOGoodBelow.getText().toString()));
        coSetting.setGood(good);

        Attention attention = coSetting.getAttention();
        attention.setFrom(Integer.parseInt(mEditTextCOAttFrom.getText().toString()));
        attention.setTo(Integer.parseInt(mEditTextCOAttTo.getText().toString()));
        coSetting.setAttention(attention);

        settings.setCOSetting(coSetting);

        return true;
    }

    /**
     * Checks that the four editable temperature limits are present and numeric, that all eight
     * values lie in the range for the current unit, and that the limits are in order, then writes
     * them into settings. The first failed rule shows a dialog and returns false.
     */
    boolean validateTemperatureSettings() {
        // Empty is checked before "-", so a pair with one empty and one "-" field reports the
        // missing value first.
        if (TextUtils.isEmpty(mEditTextTempGoodFrom.getText().toString())
                || TextUtils.isEmpty(mEditTextTempGoodTo.getText().toString())) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Please enter Temperature Normal level values.");
            return false;
        } else if (mEditTextTempGoodFrom.getText().toString().equalsIgnoreCase("-")
                || mEditTextTempGoodTo.getText().toString().equalsIgnoreCase("-")) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Please enter valid Temperature Normal level values.");
            return false;
        } else if (TextUtils.isEmpty(mEditTextTempWarnBelow.getText().toString()) || TextUtils.isEmpty(mEditTextTempWarnAbove.getText().toString())) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Please enter Temperature Danger level values.");
            return false;
        } else if (mEditTextTempWarnBelow.getText().toString().equalsIgnoreCase("-")
                || mEditTextTempWarnAbove.getText().toString().equalsIgnoreCase("-")) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Please enter valid Temperature Danger level values.");
            return false;
        }

        // The four Attention fields are not checked for "-" because they are disabled and only
        // filled by computed or stored numbers.
        double tempGoodFrom, tempGoodTo, tempAttFrom, tempAttTo, tempAttFrom1, tempAttTo1, tempWarnBelow, tempWarnAbove = 0;

        tempGoodFrom = TextUtils.isEmpty(mEditTextTempGoodFrom.getText().toString()) || mEditTextTempGoodFrom.getText().toString().equalsIgnoreCase("-") ? 0 : Integer.parseInt(mEditTextTempGoodFrom.getText().toString());
        tempGoodTo = TextUtils.isEmpty(mEditTextTempGoodTo.getText().toString()) || mEditTextTempGoodTo.getText().toString().equalsIgnoreCase("-") ? 0 : Integer.parseInt(mEditTextTempGoodTo.getText().toString());
        // An empty Attention field counts as 0 here, which lies inside both unit ranges and passes
        // the range checks.
        tempAttFrom = TextUtils.isEmpty(mEditTextTempAttFrom.getText().toString()) ? 0 : Integer.parseInt(mEditTextTempAttFrom.getText().toString());
        tempAttTo = TextUtils.isEmpty(mEditTextTempAttTo.getText().toString()) ? 0 : Integer.parseInt(mEditTextTempAttTo.getText().toString());
        tempAttFrom1 = TextUtils.isEmpty(mEditTextTempAttFrom1.getText().toString()) ? 0 : Integer.parseInt(mEditTextTempAttFrom1.getText().toString());
        tempAttTo1 = TextUtils.isEmpty(mEditTextTempAttTo1.getText().toString()) ? 0 : Integer.parseInt(mEditTextTempAttTo1.getText().toString());
        tempWarnBelow = TextUtils.isEmpty(mEditTextTempWarnBelow.getText().toString()) || mEditTextTempWarnBelow.getText().toString().equalsIgnoreCase("-") ? 0 : Integer.parseInt(mEditTextTempWarnBelow.getText().toString());
        tempWarnAbove = TextUtils.isEmpty(mEditTextTempWarnAbove.getText().toString()) || mEditTextTempWarnAbove.getText().toString().equalsIgnoreCase("-") ? 0 : Integer.parseInt(mEditTextTempWarnAbove.getText().toString());

        // validation range -67 - 212 F  -55 - 100 C

        String preferredUnit = settings.getTemperatureSetting().getPreferredUnit();
        // The Celsius range is the default; only an F unit, compared ignoring case, switches to
        // the Fahrenheit range.
        int minvalue = -55;
        int maxvalue = 100;

        if (preferredUnit.equalsIgnoreCase("F")) {
            minvalue = -67;
            maxvalue = 212;
        }

        // Example in F: 213 is refused and 212 accepted, since the bounds themselves are allowed.
        if (tempGoodFrom < minvalue || tempGoodFrom > maxvalue) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Normal Temperature level value cannot be less than " + minvalue + " or greater than " + maxvalue);
            return false;
        }

        if (tempGoodTo < minvalue || tempGoodTo > maxvalue) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Normal Temperature level value cannot be less than " + minvalue + " or greater than " + maxvalue);
            return false;
        }

        // Attention values are range checked too, because values read from stored settings may lie
        // outside the range.
        if (tempAttFrom < minvalue || tempAttFrom > maxvalue) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Warning Temperature level value cannot be less than " + minvalue + " or greater than " + maxvalue);
            return false;
        }

        if (tempAttTo < minvalue || tempAttTo > maxvalue) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Warning Temperature level value cannot be less than " + minvalue + " or greater than " + maxvalue);
            return false;
        }

        if (tempAttFrom1 < minvalue || tempAttFrom1 > maxvalue) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Warning Temperature level value cannot be less than " + minvalue + " or greater than " + maxvalue);
            return false;
        }

        if (tempAttTo1 < minvalue || tempAttTo1 > maxvalue) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Warning Temperature level value cannot be less than " + minvalue + " or greater than " + maxvalue);
            return false;
        }

        if (tempWarnBelow < minvalue || tempWarnBelow > maxvalue) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Danger Temperature level value cannot be less than " + minvalue + " or greater than " + maxvalue);
            return false;
        }

        if (tempWarnAbove < minvalue || tempWarnAbove > maxvalue) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Danger Temperature level value cannot be less thna " + minvalue + " or greater than " + maxvalue);
            return false;
        }


        // Normal must be a real range; 24 to 24 is refused.
        if (tempGoodFrom >= tempGoodTo) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Please enter valid range for Temperature Normal Level.");
            return false;
        }

        // These rules are stricter than updateTempAttentionRanges, which accepts Danger-below
        // equal to Normal-from. Example: Danger below 18 with Normal from 18 is refused here.
        if (tempWarnBelow >= tempGoodFrom) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Please enter valid range for Temperature Below Warning Level.");
            return false;
        }

        // With the other rules already passed this cannot fail, since Danger-below lies under
        // Normal-from, which lies under Normal-to, which lies under Danger-above.
        if (tempWarnBelow >= tempWarnAbove) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Please enter valid range for Temperature Below Warning Level.");
            return false;
        }

        // Danger-above must be strictly above Normal-to; Normal to 24 and Danger above 24 is
        // refused.
        if (tempWarnAbove <= tempGoodTo) {
            DialogUtil.showOkButtonDialog(mContext, "Ok", "Validation", "Please enter valid range for Temperature Above Warning Level.");
            return false;
        }

        // Values are parsed again from the text because the doubles above were only for
        // comparison; the model stores Integers.
        TemperatureSetting temperatureSetting = settings.getTemperatureSetting();
        Good good = temperatureSetting.getGood();
        good.setTo(Integer.parseInt(mEditTextTempGoodTo.getText().toString()));
        good.setFrom(Integer.parseInt(mEditTextTempGoodFrom.getText().toString()));
        temperatureSetting.setGood(good);

        Warning warning = temperatureSetting.getWarning();
        warning.setAbove(Integer.parseInt(mEditTextTempWarnAbove.getText().toString()));
        warning.setBelow(Integer.parseInt(mEditTextTempWarnBelow.getText().toString()));
        temperatureSetting.setWarning(warning);

        // A new two-entry list replaces the stored one each time: lower band first, upper band
        // second, the order bindSettingsToViews reads back.
        ArrayList<Attention> attentionArrayList = new ArrayList<>();
        Attention attention = new Attention();
        attention.setFrom(Integer.parseInt(mEditTextTempAttFrom.getText().toString()));
        attention.setTo(Integer.parseInt(mEditTextTempAttTo.getText().toString()));
        attentionArrayList.add(attention);

        attention = new Attention();
        attention.setFrom(Integer.parseInt(mEditTextTempAttFrom1.getText().toString()));
        attention.setTo(Integer.parseInt(mEditTextTempAttTo1.getText().toString()));
        attentionArrayList.add(attention);

        // The nested objects were changed in place, so these setter calls keep the same objects in
        // settings.
        temperatureSetting.setAttention(attentionArrayList);

        settings.setTemperatureSetting(temperatureSetting);

        return true;
    }
}
