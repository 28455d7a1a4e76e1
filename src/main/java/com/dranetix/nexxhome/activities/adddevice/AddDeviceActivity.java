/*
 * Runs the add-device wizard as a ViewPager of step fragments that report back through the
 * listener interfaces this activity implements. Each callback moves the pager to another page and,
 * in the alarm flow, sets the step indicator. The activity keeps the shared state: the chosen
 * DeviceType, the PostDevice being built, the devices returned by Wi-Fi setup, and whether the
 * power and Wi-Fi steps are done. A "NexxAlarm" type uses five pages (model, address, power,
 * Wi-Fi, save); any other type uses power, Wi-Fi and save. Bluetooth is set up on create, and all
 * devices are disconnected on cancel and on destroy.
 */
package com.dranetix.nexxhome.activities.adddevice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.customwidget.NonSwipeableViewPager;
import com.dranetix.nexxhome.fragments.adddevice.AlarmAddressFragment;
import com.dranetix.nexxhome.fragments.adddevice.AlarmModelFragment;
import com.dranetix.nexxhome.fragments.adddevice.AlarmPowerFragment;
import com.dranetix.nexxhome.fragments.adddevice.AlarmRequirementFragment;
import com.dranetix.nexxhome.fragments.adddevice.PowerDeviceFragment;
import com.dranetix.nexxhome.fragments.adddevice.SaveDeviceFragment;
import com.dranetix.nexxhome.fragments.adddevice.SelectDeviceFragment;
import com.dranetix.nexxhome.fragments.adddevice.SelectWiFiFragment;
import com.dranetix.nexxhome.models.AlarmModel;
import com.dranetix.nexxhome.models.DeviceType;
import com.dranetix.nexxhome.models.PostDevice;
import com.dranetix.nexxhome.utils.BLEManager;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.StepperIndicator;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AddDeviceActivity extends FragmentActivity implements View.OnClickListener,
        SelectDeviceFragment.OnDeviceSelectionListener,
        PowerDeviceFragment.OnPowerSelectionListener,
        SelectWiFiFragment.OnWiFiConfigureListener,
        SaveDeviceFragment.OnDeviceSaveListener, AlarmRequirementFragment.OnAlarmRequrementSelectionListener, AlarmPowerFragment.OnAlarmPowerSelectionListener, AlarmModelFragment.OnAlarmModelelectionListener, AlarmAddressFragment.OnAlarmAddressSelectionListener {
    public static final String SELECTED_DEVICE_NAME = "selectedDeviceName";
    private static final String TAG = AddDeviceActivity.class.getSimpleName();
    public String selectedDeviceName = "";
    /**
     * Static, so the value from the power step can be read by other classes without a reference to
     * this activity; it outlives this instance.
     */
    public static boolean isSmartConfig;
    /**
     * Also static; onCreate resets it to an empty string so a Wi-Fi name from an earlier run is
     * not carried over.
     */
    public static String PREVIOUS_WIFI = "";
    /**
     * Filled in onWiFiConfigured with the devices set up on Wi-Fi, each stamped with the Wi-Fi
     * name before the save step.
     */
    public ArrayList<PostDevice> postDevices = new ArrayList<>();
    public DeviceType selectedDeviceType;
    public AlarmModel alarmModel;


    /**
     * Wrapping the base context lets ViewPump intercept view inflation for every view in this
     * activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    private NonSwipeableViewPager stepperPager;
    private TextView tvDeviceSettingBack;
    /**
     * Set by the power step; the indicator's step 2 can be opened only while it is true.
     */
    private boolean isLightGreen;
    /**
     * Set from the smart-config flag in onWiFiConfigured; the indicator's step 3 stays closed
     * until it is true.
     */
    private boolean isWifiConfigured;
    private StepperIndicator indicator = null;
    String[] stepLabels;


    /**
     * Builds the pending device lazily with the same defaults as onDeviceSelected: product code
     * and type from the chosen DeviceType, enabled, signal strength "0" and status 0. It needs
     * selectedDeviceType to be set, which onCreate does from the intent.
     */
    public PostDevice getPostDevice() {
        if (postDevice == null) {
            postDevice = new PostDevice();
            postDevice.setProductCode(selectedDeviceType.getProductCode());
            postDevice.setDeviceType(selectedDeviceType.getDeviceType());
            postDevice.setIsEnabled(true);
            postDevice.setSignalStrength("0");
            postDevice.setDeviceStatus(0);
        }
        return postDevice;
    }

    private PostDevice postDevice;

    public ArrayList<PostDevice> getPostDevices() {
        return postDevices;
    }

    public void setPostDevice(PostDevice postDevice) {
        this.postDevice = postDevice;
    }

    public String getSelectedDeviceName() {
        // Never returns null, so callers can use the result without checking.
        return selectedDeviceName == null ? "" : selectedDeviceName;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and results with null data other than the Bluetooth enable request,
        // are ignored. The Wi-Fi step of a Bluetooth product re-initializes, once its page exists,
        // when the Bluetooth enable request returns RESULT_OK.
        if (resultCode == RESULT_CANCELED || (data == null && requestCode != BLEManager.REQUEST_ENABLE_BT))
            return;
        if (requestCode == BLEManager.REQUEST_ENABLE_BT && resultCode == RESULT_OK
                && CommonUtils.getConfigurationType(selectedDeviceType.getProductCode()) == CommonUtils.ConfigurationType.BLE
                && SelectWiFiFragment.getInstance() != null && SelectWiFiFragment.getInstance().isAdded()) {
            SelectWiFiFragment.getInstance().init();
        }
    }

    /**
     * The address step advances to page 2, the power page, and marks indicator step 1.
     */
    @Override
    public void onAlarmAddressSelected(AlarmModel alarmModel, PostDevice postDevice) {
        this.alarmModel = alarmModel;
        stepperPager.setCurrentItem(2, true);
        indicator.setCurrentStep(1);
    }

    /**
     * The model step advances to page 1, the address page, at indicator step 0.
     */
    @Override
    public void onAlarmModelSelected(AlarmModel alarmModel, PostDevice postDevice) {
        this.alarmModel = alarmModel;
        stepperPager.setCurrentItem(1, true);
        indicator.setCurrentStep(0);

    }

    /**
     * A green light on the alarm's power page jumps to page 3, the Wi-Fi page, at indicator step
     * 2; without it the wizard goes back to the address page.
     */
    @Override
    public void onAlarmPowerSelected(boolean isLightGreen, PostDevice postDevice) {
        this.isLightGreen = isLightGreen;
        if (isLightGreen) {
            stepperPager.setCurrentItem(3, true);
            indicator.setCurrentStep(2);
        } else {
            stepperPager.setCurrentItem(1, true);
        }

    }

    /**
     * Moves straight to the Wi-Fi page, page 3, the same target as a green power light.
     */
    @Override
    public void onAlarmRequirementSelected(PostDevice postDevice) {
        stepperPager.setCurrentItem(3, true);
        indicator.setCurrentStep(2);
    }


    @Override
    public void onClick(View v) {

        // Cancel ends the wizard with RESULT_CANCELED and drops every Bluetooth connection before
        // finishing.
        if (v.getId() == R.id.tvDeviceSettingBack) {
            setResult(Activity.RESULT_CANCELED);
            BLEManager.getInstance().disConnectAllDevice();
            finish();
        }
    }




    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        CommonUtils.adjustFontScale(this, getResources().getConfiguration());

        setContentView(R.layout.activity_add_new_device);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // The wizard depends on this extra: the page count, the labels and the page choice all
        // read its device type.
        selectedDeviceType = (DeviceType) getIntent().getSerializableExtra("DeviceType");
        PREVIOUS_WIFI = "";

        stepperPager = (NonSwipeableViewPager) findViewById(R.id.stepperPager);
        // The shared header's other controls are hidden, and its back text is reused as the Cancel
        // button.
        findViewById(R.id.ivBack).setVisibility(View.GONE);
        findViewById(R.id.tvDeviceTitle).setVisibility(View.GONE);
        findViewById(R.id.tvDeviceSettingSave).setVisibility(View.GONE);
        tvDeviceSettingBack = (TextView) findViewById(R.id.tvDeviceSettingBack);
        tvDeviceSettingBack.setText(getString(R.string.cancel));
        tvDeviceSettingBack.setVisibility(View.VISIBLE);
        tvDeviceSettingBack.setOnClickListener(this);

        // The alarm flow takes its step labels from a separate array; the pager adapter also reads
        // stepLabels, so they must be set before it is created.
        if (selectedDeviceType.getDeviceType().equalsIgnoreCase("NexxAlarm")) {

            stepLabels = getResources().getStringArray(R.array.alarm_steps);

        } else {
            stepLabels = getResources().getStringArray(R.array.default_steps);


        }
        StepperPagerAdapter adapter = new StepperPagerAdapter(getSupportFragmentManager());
        stepperPager.setOffscreenPageLimit(0);
        stepperPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        indicator = (StepperIndicator) findViewById(R.id.stepper_indicator);
        // We keep refering to a custom ViewPager
        indicator.setViewPager(stepperPager, false);
        // The indicator gets one step per label, while the alarm pager has five pages, so the
        // alarm callbacks set the indicator to the page number minus one.
        indicator.setStepCount(stepLabels.length);

        // Bluetooth is set up here for the Wi-Fi step. With location off, a dialog asks the user
        // to enable location and grant permission; on Android 10 and above the wording asks for
        // all-time GPS access. With location on, Bluetooth is enabled unless it is already
        // connected.
        BLEManager bleManager = BLEManager.getInstance();
        bleManager.intializeBLEManager(this, "");

        if (!bleManager.isLocationOn()) {

            String message = "Please enable location service and allow permission.";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                message = "Please enable location service and set permission 'access GPS all time";

            }
            DialogUtil.showBLELocationPermissionButtonDialog(this, "Setting", "Bluetooth", message);
        } else {
            if (!bleManager.isConnected()) {
                bleManager.enableBLE();
            }
        }
        indicator.setLabels(stepLabels);
        // Tapping a step jumps to the page with the same index. Step 2 needs the power step done,
        // and step 3 needs Wi-Fi configured, otherwise a toast asks the user to select Wi-Fi.
        // Going back to step 0 clears the selected device name.
        indicator.addOnStepClickListener(new StepperIndicator.OnStepClickListener() {
            @Override
            public void onStepClicked(int step) {
                switch (step) {
                    case 0:
                        selectedDeviceName = "";
                        stepperPager.setCurrentItem(step, true);
                        break;
                    case 1:
                        stepperPager.setCurrentItem(step, true);
                        break;
                    case 2:
                        if (isLightGreen) {
                            stepperPager.setCurrentItem(step, true);
                        }
                        break;
                    case 3:
                        if (isWifiConfigured) {
                            stepperPager.setCurrentItem(step, true);
                        } else {
                            LogUtil.displayAppToast(AddDeviceActivity.this, getString(R.string.error_select_wifi));

                        }
                        break;
                    case 4:
                        stepperPager.setCurrentItem(step, true);
                        break;
                }
            }
        });

        // Runs the selection callback with the type from the intent, so the first PostDevice is
        // created and added to postDevices at startup.
        this.onDeviceSelected(selectedDeviceType);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("BLE","Destroy");
        // Disconnects on every exit, not only on Cancel.
        BLEManager.getInstance().disConnectAllDevice();
    }

    @Override
    public void onDeviceSaved() {
        // After the save, the wizard stays open for 3000 ms and then finishes with RESULT_OK; the
        // task runs on the Timer's thread.
        final java.util.Timer timer = new java.util.Timer();
        timer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                setResult(Activity.RESULT_OK);
                finish();
            }

        }, 3000);

    }

    @Override
    public void onDeviceSelected(DeviceType deviceType) {
        // A null type changes nothing. Otherwise a fresh PostDevice replaces the pending one and
        // is appended to postDevices, so each call adds one entry. A non-empty name also returns
        // the pager to page 0.
        if (deviceType != null) {
            this.selectedDeviceType = deviceType;
            postDevice = new PostDevice();
            postDevice.setProductCode(selectedDeviceType.getProductCode());
            postDevice.setDeviceType(selectedDeviceType.getDeviceType());
            postDevice.setIsEnabled(true);
            postDevice.setSignalStrength("0");
            postDevice.setDeviceStatus(0);
            postDevices.add(postDevice);


            if (!TextUtils.isEmpty(deviceType.getDeviceName())) {
                selectedDeviceName = deviceType.getDeviceName();
                stepperPager.setCurrentItem(0, true);
            }
        }
    }

    /**
     * Records the power result and the static smart-config flag. A green light moves forward, to
     * page 2 for an alarm or to page 1, the Wi-Fi page, for other types; with no green light the
     * pager returns to page 0.
     */
    @Override
    public void onPowerSelected(boolean isLightGreen, boolean isSmartConfig, PostDevice postDevice) {
        this.isLightGreen = isLightGreen;
        AddDeviceActivity.isSmartConfig = isSmartConfig;
        if (isLightGreen) {
            if (selectedDeviceType.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                stepperPager.setCurrentItem(2, true);
            } else {
                stepperPager.setCurrentItem(1, true);
            }
        } else {
            stepperPager.setCurrentItem(0, true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Builds the step fragment for each page position from the device type. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed, and the others
     * stop at started.
     */
    class StepperPagerAdapter extends FragmentStatePagerAdapter {

        @SuppressLint("WrongConstant")
        public StepperPagerAdapter(FragmentManager fm) {
            super(fm,
                    FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }


        @Override
        public int getCount() {

            // An alarm has five pages whenever there is at least one label; other types get one
            // page per label, and getItem returns null for positions beyond 2.
            if (selectedDeviceType.getDeviceType().equalsIgnoreCase("NexxAlarm") && stepLabels.length > 0) {
                return 5;
            } else {

                return stepLabels.length;
            }

        }

        @Override
        public Fragment getItem(int position) {

            if (selectedDeviceType.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                switch (position) {
                    case 0:
                        return new AlarmModelFragment();
                    case 1:
                        return new AlarmAddressFragment();
                    case 2:
                        return new AlarmPowerFragment();

                    case 3:
                        return new SelectWiFiFragment();
                    case 4:
                        return new SaveDeviceFragment();
                }
            } else {
                switch (position) {
                    case 0:
                        return new PowerDeviceFragment();
                    case 1:
                        return new SelectWiFiFragment();
                    case 2:
                        return new SaveDeviceFragment();
                }
            }
            return null;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {

            if (selectedDeviceType.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                // For an alarm, position 1 reuses the first label, so the model and address pages
                // share a title.
                return stepLabels[position == 1 ? 0 : position];
            } else {
                return stepLabels[position];
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    /**
     * A null list means Wi-Fi setup did not finish, so the wizard goes back to page 0 with
     * postDevices left empty. Otherwise the list is replaced by the new devices. Without smart
     * config the wizard finishes at once, with no result set here. With smart config, each device
     * gets the Wi-Fi name and the pager skips to the save page: page 4 for an alarm, page 2
     * otherwise.
     */
    @Override
    public void onWiFiConfigured(boolean isSmartConfig,  ArrayList<PostDevice> postDevices, String wifiName) {

        this.postDevices.clear();
        if (postDevices == null) {
            stepperPager.setCurrentItem(0, true);
        } else {

            this.postDevices.addAll(postDevices);
            this.isWifiConfigured = isSmartConfig;
            if (!isSmartConfig) {
                finish();
                return;
            }
            for (PostDevice postDevice : this.postDevices) {
                postDevice.setWifiName(wifiName);
            }
            if (selectedDeviceType.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                stepperPager.setCurrentItem(4, true);
            } else {
                stepperPager.setCurrentItem(2, true);
            }
        }
    }
}
