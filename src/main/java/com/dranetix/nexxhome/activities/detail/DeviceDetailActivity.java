/*
 * Shows the detail screen for one device passed in the "selectedDevice" intent extra. onCreate
 * reads that device, puts its nickname in the title and places a DoorStatusFragment, given the
 * same device in its arguments, in the status container. The back icon closes the screen, and the
 * settings icon opens DeviceSettingActivity with the device, its nickname and its id, but only
 * after a device was received.
 */
package com.dranetix.nexxhome.activities.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.activities.settings.DeviceSettingActivity;
import com.dranetix.nexxhome.fragments.DoorStatusFragment;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.utils.CommonUtils;

public class DeviceDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String PARAM_DOOR_NAME = "doorNameParam";
    public static final String LIGHT_NAME_PARAM = "lightNameParam";
    public static final String LIGHT_STATUS_PARAM = "lightStatusParam";

    public RelativeLayout containerDeviceDetail;
    public RelativeLayout rlTop;

    private HomeDevice homeDevice;
    /**
     * Stays empty until a device is read from the intent; it is passed on to the settings screen
     * as "deviceName".
     */
    private String deviceName = "";
    private String deviceId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_door_status);
        containerDeviceDetail = findViewById(R.id.containerDeviceDetail);

        rlTop = findViewById(R.id.rlTop);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ivSetting).setOnClickListener(this);
        if (getIntent() != null && getIntent().hasExtra("selectedDevice")) {
            homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
            // The fragment gets the device under the same "selectedDevice" key that this activity
            // received it under.
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectedDevice", homeDevice);
            deviceId = homeDevice.getDeviceId();
            deviceName = homeDevice.getDeviceNickName();
            ((TextView) findViewById(R.id.tvDeviceTitle)).setText(deviceName);
            Fragment fragment = new DoorStatusFragment();
            fragment.setArguments(bundle);
            goToFragment(fragment);
        }
    }


    /**
     * red and green are colour resource ids, and isRed picks which one tints both the top bar and
     * the system status bar. rlTop is only assigned in onCreate, so this works only after onCreate
     * has run.
     */
    public void changeStatusBarColor(boolean isRed, int red, int green) {
        if (isRed) {
            rlTop.setBackgroundColor(getResources().getColor(red, null));
            getWindow().setStatusBarColor(ContextCompat.getColor(this, red));
        } else {
            rlTop.setBackgroundColor(getResources().getColor(green, null));
            getWindow().setStatusBarColor(ContextCompat.getColor(this, green));
        }
    }

    private void goToFragment(Fragment fragment) {
        // replace swaps out any fragment already in the container, and nothing is added to the
        // back stack, so the back button finishes the activity rather than popping the fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.containerDeviceStatus, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivSetting:
                // Without the extra, homeDevice stays null and a tap on the settings icon does
                // nothing.
                if (homeDevice != null) {
                    Intent intent = new Intent(DeviceDetailActivity.this, DeviceSettingActivity.class);
                    intent.putExtra("selectedDevice", homeDevice);
                    intent.putExtra("deviceName", deviceName);
                    intent.putExtra("deviceId", deviceId);
                    startActivity(intent);
                }
                break;
        }
    }
}
