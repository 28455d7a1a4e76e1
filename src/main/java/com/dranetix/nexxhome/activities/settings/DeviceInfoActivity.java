/*
 * Shows a device's details in read-only fields. onCreate fills the model, id and firmware from the
 * HomeDevice passed in the intent, then getDeviceInfo posts the device id to the device info
 * endpoint. When the reply arrives and the screen is still open, each non-empty field of the
 * DeviceInfo overwrites the matching text, so the model and firmware taken from the intent are
 * replaced by the server's values. Offline, a snackbar shows and no request is sent; a null reply
 * is logged and shown as an error.
 */
package com.dranetix.nexxhome.activities.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.models.DeviceInfo;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only device details, opened from the device settings summary with the "selectedDevice"
 * and "deviceName" extras. What the device itself carries (model, id, firmware) shows at once;
 * the device info request then fills in the rest (MAC and IP address, latest firmware, app
 * version).
 */
public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout containerDeviceInfo;
    private TextView tvInfoModel, tvInfoDeviceId, tvInfoMac, tvInfoIp, tvInfoFirmware, tvInfoFirmwareUpdate, tvInfoAppVer;
    /**
     * Read from the intent in onCreate. It must be set before getDeviceInfo, which reads its id
     * and type.
     */
    private HomeDevice homeDevice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_device_info);
        containerDeviceInfo = findViewById(R.id.containerDeviceInfo);
        findViewById(R.id.ivBack).setOnClickListener(this);
        tvInfoModel = findViewById(R.id.tvInfoModel);
        tvInfoDeviceId = findViewById(R.id.tvInfoDeviceId);
        tvInfoMac = findViewById(R.id.tvInfoMac);
        tvInfoIp = findViewById(R.id.tvInfoIp);
        tvInfoFirmware = findViewById(R.id.tvInfoFirmware);
        tvInfoFirmwareUpdate = findViewById(R.id.tvInfoFirmwareUpdate);
        tvInfoAppVer = findViewById(R.id.tvInfoAppVer);

        // Without a non-empty name, tvInfoDeviceName keeps the text the layout gives it.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("deviceName"))) {
            ((TextView) findViewById(R.id.tvInfoDeviceName)).setText(getIntent().getStringExtra("deviceName"));
        }
        // The extra is required: without selectedDevice this is null and the getters below throw.
        homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
        tvInfoModel.setText(homeDevice.getProductCode());
        tvInfoDeviceId.setText(homeDevice.getDeviceId());
        tvInfoFirmware.setText(homeDevice.getFirmwareVer());
        getDeviceInfo();
    }

    /**
     * The request answers with the DeviceInfo, or null when the server refused it.
     */
    private void getDeviceInfo() {
        // When offline, the fields keep the values that were filled in from the intent.
        if (!NetworkUtil.isOnline(this)) {
            DialogUtil.showErrorSnackBar(this, containerDeviceInfo, getString(R.string.error_net_not_found_no_pull));
            return;
        }
        // Start time for the trace log that is written once the reply arrives.
        final String startTime = CommonUtils.getLogTIme();
        JSONObject jsonObject = new JSONObject();
        // With a literal key and a string value put does not fail; the catch is there only because
        // JSONException is checked.
        try {
            jsonObject.put("DeviceId", homeDevice.getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The device type travels beside the body, and the answer reaches onSuccess already parsed
        // as a DeviceInfo.
        DeviceApiClient.getDeviceInfo(jsonObject, homeDevice.getDeviceType(), new ApiResponse<DeviceInfo>() {
            @Override
            public void onSuccess(DeviceInfo deviceInfo) {
                // The reply can arrive after the user has left; a finishing screen skips both the
                // logging and the view updates.
                if (isFinishing()) {
                    return;
                }
                if (deviceInfo == null) {
                    TraceUtil.saveExceptionLog("DeviceInfo", "SettingDeviceInfo", startTime, CommonUtils.getLogTIme(), "Device info ", "no result");
                    DialogUtil.showErrorSnackBar(DeviceInfoActivity.this, containerDeviceInfo, getString(R.string.error_wifi_get_info));
                    return;
                }
                TraceUtil.saveNormalLog("DeviceInfo", "SettingDeviceInfo", startTime, CommonUtils.getLogTIme(), "Device info received");
                // A field is replaced only by a non-empty value. For example, an empty MAC leaves
                // the layout's text, while a model of X replaces the product code shown earlier.
                setIfPresent(tvInfoModel, deviceInfo.getModel());
                setIfPresent(tvInfoMac, deviceInfo.getMacAddress());
                setIfPresent(tvInfoIp, deviceInfo.getDeviceIpAddress());
                setIfPresent(tvInfoFirmware, deviceInfo.getCurrentFirmwareVer());
                setIfPresent(tvInfoFirmwareUpdate, deviceInfo.getUpdatedFirmwareVer());
                setIfPresent(tvInfoAppVer, deviceInfo.getAppVer());
            }

            @Override
            public void onFailed(Throwable t) {
            }
        });
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either value leaves the text unchanged.
     */
    private static void setIfPresent(TextView textView, String value) {
        if (!TextUtils.isEmpty(value)) {
            textView.setText(value);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivBack) {
            finish();
        }
    }
}
