/*
 * Shows one light's on or off state as a full-screen colour theme, lets the user flip that state
 * locally, and opens related screens. onCreate reads the starting state, name and id from the
 * launching Intent into fields, and onClick reads those fields when it opens settings or flips the
 * state. Each flip first saves a LogTable row and then repaints the text, image, both backgrounds
 * and the status bar. History and Schedule get the launching Intent's "selectedDevice" extra
 * passed on unchanged.
 */
package com.dranetix.nexxhome.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.detail.HistoryActivity;
import com.dranetix.nexxhome.activities.detail.ScheduleActivity;
import com.dranetix.nexxhome.activities.settings.DeviceSettingActivity;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.LogUtil;

public class LightStatusActivity extends Activity implements View.OnClickListener {

    /**
     * Extra keys callers use to pass the light's name and initial on/off flag; the device id is
     * read under the literal key "deviceId" instead.
     */
    public static final String LIGHT_NAME_PARAM = "lightNameParam";
    public static final String LIGHT_STATUS_PARAM = "lightStatusParam";
    public static final String LIGHT_ID_PARAM = "lightIdParam";
    private RelativeLayout rlLight, rlTop;
    private TextView tvLightStatus;
    private ImageView ivLightOnOff;
    /**
     * Mirrors what is on screen: set from the status extra in onCreate and inverted on each tap of
     * ivLightOnOff, so it always tells which style to switch to next.
     */
    private boolean isLightOn = true;
    /**
     * Start as empty strings so DeviceSettingActivity receives "" rather than null when the
     * launching Intent lacks these extras.
     */
    private String deviceName = "", deviceId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; requesting a window feature after content is added
        // throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs before the layout is inflated, so any change it makes to the configuration can
        // apply to the new views.
        CommonUtils.adjustFontScale(LightStatusActivity.this, getResources().getConfiguration());
        setContentView(R.layout.activity_light_status);
        rlLight = findViewById(R.id.rlLight);
        rlTop = findViewById(R.id.rlTop);
        ImageView ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        ImageView ivSetting = findViewById(R.id.ivSetting);
        ivSetting.setOnClickListener(this);
        tvLightStatus = findViewById(R.id.tvLightStatus);
        ivLightOnOff = findViewById(R.id.ivLightOnOff);
        ivLightOnOff.setOnClickListener(this);
        if (getIntent() != null) {
            // A missing extra defaults to true, so the screen opens in the On style unless the
            // caller passes false.
            isLightOn = getIntent().getBooleanExtra(LIGHT_STATUS_PARAM, true);
            if (isLightOn) {
                isLightOn = true;
                tvLightStatus.setText(getString(R.string.on));
                ivLightOnOff.setImageResource(R.drawable.rounded_rectangle_on);
                rlLight.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                rlTop.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                // Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices
                // keep their default status bar colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                }
            } else {
                isLightOn = false;
                tvLightStatus.setText(getString(R.string.off));
                ivLightOnOff.setImageResource(R.drawable.rounded_rectangle_off);
                rlLight.setBackgroundColor(getResources().getColor(R.color.light_off_bg));
                rlTop.setBackgroundColor(getResources().getColor(R.color.light_off_bg));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.light_off_bg));
                }
            }
        }
        // The title and deviceName are set only for a non-empty name; otherwise the layout's own
        // title text stays and deviceName remains "".
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra(LIGHT_NAME_PARAM))) {
            deviceName = getIntent().getStringExtra(LIGHT_NAME_PARAM);
            TextView tvDeviceTitle = findViewById(R.id.tvDeviceTitle);
            tvDeviceTitle.setText(getIntent().getStringExtra(LIGHT_NAME_PARAM));
            // The id is read only inside this block, so a device with no name extra also leaves
            // deviceId as "".
            if (getIntent().hasExtra("deviceId") && !TextUtils.isEmpty("deviceId")) {
                deviceId = getIntent().getStringExtra("deviceId");
            }
        }
        LinearLayout llDeviceHistory = findViewById(R.id.llDeviceHistory);
        llDeviceHistory.setOnClickListener(this);
        LinearLayout llDeviceSchedule = findViewById(R.id.llDeviceSchedule);
        llDeviceSchedule.setOnClickListener(this);
        LinearLayout llDeviceTimer = findViewById(R.id.llDeviceTimer);
        llDeviceTimer.setOnClickListener(this);
        LinearLayout llDeviceNotification = findViewById(R.id.llDeviceNotification);
        llDeviceNotification.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ivBack:
                finish();
                break;

            case R.id.ivSetting:
                // Settings gets the name and id captured in onCreate, not values read again from
                // the Intent.
                Intent i = new Intent(LightStatusActivity.this, DeviceSettingActivity.class);
                i.putExtra("deviceName", deviceName);
                i.putExtra("deviceId", deviceId);
                startActivity(i);
                break;

            case R.id.llDeviceHistory:
                // History and Schedule get the device this screen was opened with.
                Intent intent = new Intent(LightStatusActivity.this, HistoryActivity.class);
                // Forwards whatever Serializable the caller supplied; if the extra is absent, null
                // is stored under the same key.
                intent.putExtra("selectedDevice", getIntent().getSerializableExtra("selectedDevice"));
                startActivity(intent);
                break;
            case R.id.llDeviceSchedule:
                Intent intentSchedule = new Intent(LightStatusActivity.this, ScheduleActivity.class);
                intentSchedule.putExtra("selectedDevice", getIntent().getSerializableExtra("selectedDevice"));
                startActivity(intentSchedule);
                break;

            case R.id.llDeviceTimer:
                // Timer and notification rows only show a debug toast and open nothing.
                LogUtil.displayDebugToast(LightStatusActivity.this, getString(R.string.under_development));
                break;

            case R.id.llDeviceNotification:
                LogUtil.displayDebugToast(LightStatusActivity.this, getString(R.string.under_development));
                break;

            case R.id.ivLightOnOff:
                try {
                    // The row is written before isLightOn flips, so it records the state being
                    // switched to: tapping while On logs "Off", and tapping while Off logs "On".
                    LogTable logTable = new LogTable();
                    logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                    logTable.setScreenName("LightDetail");
                    logTable.setActivityName(isLightOn ? "Off" : "On");
                    logTable.setActivityType("NormalTrace");
                    logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                    // The logged id comes from app preferences, not from this screen's deviceId
                    // field.
                    logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                    logTable.save();
                } catch (Exception e) {
                    LogUtil.displayException("Login", e);
                }
                // Repeats the styling of onCreate's two branches; a change to one place's colours,
                // text or drawables needs the same change in the other to keep the first display
                // and later toggles matching.
                if (isLightOn) {
                    isLightOn = false;
                    tvLightStatus.setText(getString(R.string.off));
                    ivLightOnOff.setImageResource(R.drawable.rounded_rectangle_off);
                    rlLight.setBackgroundColor(getResources().getColor(R.color.light_off_bg));
                    rlTop.setBackgroundColor(getResources().getColor(R.color.light_off_bg));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.light_off_bg));
                    }
                } else {
                    isLightOn = true;
                    tvLightStatus.setText(getString(R.string.on));
                    ivLightOnOff.setImageResource(R.drawable.rounded_rectangle_on);
                    rlLight.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    rlTop.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    }
                }
                break;
        }
    }
}
