/*
 * Lets the user view and edit a device's location-triggered open and close settings, fetching them
 * from the server, editing them through toggles, time pickers, a location fix and a radius screen,
 * and posting them back. onCreate picks a layout by device type, shows the values carried in the
 * intent, then calls getAutoOpenSetting, whose response replaces autoOpen and redraws through
 * updateUI. User edits land in autoOpen, the time text views, userRadius and the static
 * coordinates; saveSetting reads all of these into a new request and, on success, mirrors them
 * into a local AutoOpenSetting row and starts or stops ForgroundService. Enabling on a non-plug
 * device requires the disclaimer dialog to set complianceStatements and a matching agreedBy first.
 */
package com.dranetix.nexxhome.activities.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.dranetix.nexxhome.BKLocationManager;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.database.AutoOpenSetting;
import com.dranetix.nexxhome.database.AutoOpenSetting_Table;
import com.dranetix.nexxhome.models.AutoOpen;
import com.dranetix.nexxhome.models.AutoOpenResponse;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.services.ForgroundService;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.Constant;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.TraceUtil;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Acts as click listener for every button and segment, and as the time picker's callback, which
 * writes into whichever time field isStartTime selects; toggles go through onCheckedChangeListener
 * instead.
 */
public class AutoOpenSettingActivity extends BaseActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {

    /**
     * REQUEST_CHECK_SETTINGS_GPS and REQUEST_RADIUS are matched in onActivityResult;
     * REQUEST_ID_MULTIPLE_PERMISSIONS goes with the fine-location request in checkPermissions.
     */
    private static final int REQUEST_CHECK_SETTINGS_GPS = 0x1;
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;
    private static final int REQUEST_RADIUS = 4;
    /**
     * Supplies permission checks, one-shot location fixes through the callback set in onCreate,
     * and geofence removal after a save that disables auto-open.
     */
    BKLocationManager locationManager;
    /**
     * Static, so it outlives this screen; it is cleared on back and after a successful save, and
     * onResume only logs the radius while it is set.
     */
    public static boolean IS_RADIUS_SET_BY_USER = false;
    private RelativeLayout containerAutoOpenSetting;
    private ToggleButton toggleAOActiveTime, toggleTestMode, toggleAOEnable, toggleAOEnableClose, toggleExitOn, toggleExitOff, toggleEnterOn, toggleEnterOff;
    private TextView tvAOStartTime, tvAOEndTime, tvInternet, tvBoth, tvBluetooth;
    /**
     * Radius sent as PreferredRadius and stored locally; starts at 100, is overwritten from the
     * server value in updateUI and by the radius screen's result.
     */
    private int userRadius = 100;
    /**
     * agreedBy and agreedOn record who accepted the disclaimer and when; they are filled from the
     * server or the disclaimer dialog and sent with every save.
     */
    private String deviceName = "", agreedBy = "", agreedOn = "";
    /**
     * Static device coordinates shared by every instance; 0 is read as not set, so the radius
     * button refuses to open while CURRENT_LAT is 0. Both are sent as strings in the save request.
     */
    public static double CURRENT_LAT, CURRENT_LONGI;
    /**
     * isStartTime tells showTimePicker and onTimeSet which field is being edited; isAllAccepted
     * becomes true once the server returns non-empty compliance statements and then locks the
     * disclaimer checkboxes.
     */
    private boolean isStartTime = true, isAllAccepted;
    private HomeDevice homeDevice;
    /**
     * Working copy of the settings: seeded from the device extra, replaced by the server response,
     * and changed by the segments and plug toggles before saveSetting copies fields from it.
     */
    private AutoOpen autoOpen;
    private Location currentLocation;
    /**
     * Empty or null means the disclaimer has not been accepted; saveSetting refuses to enable
     * auto-open on a non-plug device until it holds the joined option texts.
     */
    private String complianceStatements;

    boolean allDisclaimersAccepted = false;
    /**
     * Limits the plug disclaimer popup in actionOnOffEvent to the first toggle switched on during
     * this screen's lifetime.
     */
    private boolean disclaimerShowed = false;
    private Constant.ActivationOptions activationOptions = Constant.ActivationOptions.INTERNET;

    /**
     * Views from the layout not chosen stay null, so every later access to the plug toggles, or to
     * the enable toggles and segments, is guarded by a device type check.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());

        // Both extras are optional; without selectedDevice homeDevice stays null, no layout is set
        // here, and the device-specific setup and server fetch below are skipped.
        if (getIntent().getSerializableExtra("selectedDevice") != null) {
            homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
            if (!TextUtils.isEmpty(getIntent().getStringExtra("deviceName"))) {
                deviceName = getIntent().getStringExtra("deviceName");
            }
        }

        // The "NexxPlug" layout offers separate on and off choices for entering and leaving the
        // area; other device types get open and close enable toggles plus three activation mode
        // segments.
        if(homeDevice != null){
            if (homeDevice.getDeviceType().equalsIgnoreCase("NexxPlug")) {
                setContentView(R.layout.activity_auto_open_setting_plug);

                toggleEnterOff = findViewById(R.id.toggleEnterOff);
                toggleEnterOn = findViewById(R.id.toggleEnterOn);

                toggleExitOff = findViewById(R.id.toggleExitOff);
                toggleExitOn = findViewById(R.id.toggleExitOn);

                toggleEnterOff.setOnCheckedChangeListener(onCheckedChangeListener);
                toggleEnterOn.setOnCheckedChangeListener(onCheckedChangeListener);
                toggleExitOn.setOnCheckedChangeListener(onCheckedChangeListener);
                toggleExitOff.setOnCheckedChangeListener(onCheckedChangeListener);
            } else {
                setContentView(R.layout.activity_auto_open_setting);
                toggleAOEnable = findViewById(R.id.toggleAOEnable);
                toggleAOEnableClose = findViewById(R.id.toggleAOEnableClose);
                toggleAOEnable.setOnCheckedChangeListener(onCheckedChangeListener);
                toggleAOEnableClose.setOnCheckedChangeListener(onCheckedChangeListener);
                tvInternet = findViewById(R.id.tvInternetSegment);
                tvBoth = findViewById(R.id.tvEnhanceSegment);
                tvBluetooth = findViewById(R.id.tvBTSegment);

                tvInternet.setOnClickListener(this);
                tvBoth.setOnClickListener(this);
                tvBluetooth.setOnClickListener(this);
            }
        }

        containerAutoOpenSetting = findViewById(R.id.containerAutoOpenSetting);


        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ivAOStartClock).setOnClickListener(this);
        findViewById(R.id.ivAOEndClock).setOnClickListener(this);
        findViewById(R.id.tvDeviceSettingSave).setOnClickListener(this);
        findViewById(R.id.btnAODeviceLocation).setOnClickListener(this);
        findViewById(R.id.btnAOSetTriggerRadius).setOnClickListener(this);

        toggleTestMode = findViewById(R.id.toggleTestMode);
        toggleAOActiveTime = findViewById(R.id.toggleAOActiveTime);
        tvAOStartTime = findViewById(R.id.tvAOStartTime);
        tvAOEndTime = findViewById(R.id.tvAOEndTime);
        TextView tvDeviceName = findViewById(R.id.tvAODeviceName);

        ((TextView) findViewById(R.id.tvDeviceTitle)).setText(getString(R.string.just_drive_settings));
        findViewById(R.id.ivAutoOpenHelp).setOnClickListener(this);
        // The test-mode row is hidden, but the toggle still mirrors the isTestMode preference and
        // writes it when tapped.
        findViewById(R.id.rlToggleTestMode).setVisibility(View.GONE);
        toggleTestMode.setChecked(AppPreference.getBooleanPreferences("isTestMode"));
        toggleTestMode.setOnCheckedChangeListener(onCheckedChangeListener);
        toggleAOActiveTime.setOnCheckedChangeListener(onCheckedChangeListener);


        locationManager = new BKLocationManager(this);

        // Each fix stops further updates, so one call to setUpGClient yields one fix.
        locationManager.setmLocationCallback(new BKLocationManager.LocationMangerCallBack() {
            @Override
            public void onLocationUpdate(Location location) {
                locationManager.stopLocationUpdates();
                // An existing currentLocation is kept; the device location button clears it before
                // asking for a new fix so that the new position wins.
                if (currentLocation == null) {
                    currentLocation = location;
                }
                dismissAndSaveLocation();
            }

            @Override
            public void onLocationFailed(String message) {

            }
        });


        tvDeviceName.setText(deviceName);

        if (homeDevice != null) {

            if (homeDevice.getDeviceJustDrive() != null) {
                autoOpen = homeDevice.getDeviceJustDrive();
                if (autoOpen != null) {
                    // Empty coordinate strings become 0, the value the radius button treats as no
                    // location.
                    CURRENT_LAT = TextUtils.isEmpty(autoOpen.getLatitude()) ? 0 : Double.parseDouble(autoOpen.getLatitude());
                    CURRENT_LONGI = TextUtils.isEmpty(autoOpen.getLongitude()) ? 0 : Double.parseDouble(autoOpen.getLongitude());
                }
            }

            try {
                // Only the owner, found by comparing the logged-in user name to the owner email
                // ignoring case, sees the device location button; if this lookup throws, the
                // button keeps its layout visibility.
                if (!NexxHomeApplication.getLoggedInUser().getUserName().equalsIgnoreCase(homeDevice.getOwnerEmail())) {
                    findViewById(R.id.btnAODeviceLocation).setVisibility(View.GONE);
                } else
                    findViewById(R.id.btnAODeviceLocation).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The intent's copy is shown first so the screen is filled at once; the fetch then
            // overwrites autoOpen and redraws when the server answers with status 0.
            updateUI();
            getAutoOpenSetting(true);
        }

        // Runs for every device, including when no device extra was given, and only warns; the
        // permission request itself happens when a toggle is switched on.
        if (!locationManager.checkPermissions()) {
            DialogUtil.showWarningSnackBar(this, "Your Just Drive is saved but will only be activated once you grant Always allow to access the device location.");
        }
    }

    /**
     * Shared listener for every toggle; it forwards to onToggleCheckedChanged.
     */
    private ToggleButton.OnCheckedChangeListener onCheckedChangeListener = (compoundButton, isChecked) -> onToggleCheckedChanged(compoundButton, isChecked);

    /**
     * isPressed filters out changes made by setChecked in code, so updateUI, checkPlugEventType
     * and actionOnOffEvent can set toggles without re-entering this method.
     */
    private void onToggleCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.isPressed()) {
            switch (compoundButton.getId()) {
                // Turning the active-time window on restores the saved start and end times;
                // turning it off blanks both fields, which saveSetting then sends as empty
                // strings.
                case R.id.toggleAOActiveTime:
                    if (isChecked && autoOpen != null) {
                        tvAOStartTime.setText(!TextUtils.isEmpty(autoOpen.getStartTime()) ? autoOpen.getStartTime() : "");
                        tvAOEndTime.setText(!TextUtils.isEmpty(autoOpen.getEndTime()) ? autoOpen.getEndTime() : "");
                    } else {
                        tvAOStartTime.setText("");
                        tvAOEndTime.setText("");
                    }
                    break;
                // Switching auto-open on opens the disclaimer and asks for location permission at
                // once; switching it off forgets the accepted statements and date and returns
                // before any permission check.
                case R.id.toggleAOEnable:
                    if (isChecked) {
                        showDisclaimerBox();
                    } else {
                        complianceStatements = null;
                        agreedOn = "";
                        return;
                    }
                    checkLocationPermission();
                    break;
                // Auto-close reuses the auto-open acceptance: with no statements yet it opens the
                // disclaimer and stops there, otherwise it only checks permission. Switching it
                // off does nothing further.
                case R.id.toggleAOEnableClose:
                    if (isChecked) {
                        if(TextUtils.isEmpty(complianceStatements)){
                            showDisclaimerBox();
                            return;
                        }
                    } else {
                        return;
                    }
                    checkLocationPermission();
                    break;
                case R.id.toggleTestMode:
                    AppPreference.setBooleanPreferences("isTestMode", toggleTestMode.isChecked());
                    break;
                // Each of the four plug toggles asks for location permission when turned on and
                // then updates its on/off pair through actionOnOffEvent.
                case R.id.toggleEnterOn:
                    if (isChecked) checkLocationPermission();
                    actionOnOffEvent(toggleEnterOn);
                    break;
                case R.id.toggleEnterOff:
                    if (isChecked) checkLocationPermission();
                    actionOnOffEvent(toggleEnterOff);
                    break;
                case R.id.toggleExitOn:
                    if (isChecked) checkLocationPermission();
                    actionOnOffEvent(toggleExitOn);
                    break;
                case R.id.toggleExitOff:
                    if (isChecked) checkLocationPermission();
                    actionOnOffEvent(toggleExitOff);
                    break;


            }
        }
    }

    /**
     * Keeps each enter and exit pair mutually exclusive and writes the choice into autoOpen as
     * "ON", "OFF", or "" when neither is checked. It reads autoOpen directly, so autoOpen must
     * have been set by onCreate or the fetch. Example: with enter On checked, pressing enter Off
     * sets the enter type to "OFF", unchecks enter On and leaves isEnabled true.
     */
    private void actionOnOffEvent(ToggleButton currentToggleButton) {
        if (toggleEnterOn.isChecked() || toggleEnterOff.isChecked()) {
            if (currentToggleButton.equals(toggleEnterOn) && toggleEnterOn.isChecked()) {
                autoOpen.setOnEnterActivationType("ON");
                // Unchecking the partner in code does not loop back, because
                // onToggleCheckedChanged ignores changes that are not pressed.
                toggleEnterOff.setChecked(false);
            } else if (currentToggleButton.equals(toggleEnterOff) && toggleEnterOff.isChecked()) {
                autoOpen.setOnEnterActivationType("OFF");
                toggleEnterOn.setChecked(false);
            }
        } else {
            autoOpen.setOnEnterActivationType("");
        }

        if (toggleExitOn.isChecked() || toggleExitOff.isChecked()) {
            if (currentToggleButton.equals(toggleExitOn) && toggleExitOn.isChecked()) {
                autoOpen.setOnExitActivationType("ON");
                toggleExitOff.setChecked(false);
            } else if (currentToggleButton.equals(toggleExitOff) && toggleExitOff.isChecked()) {
                autoOpen.setOnExitActivationType("OFF");
                toggleExitOn.setChecked(false);
            }
        } else {
            autoOpen.setOnExitActivationType("");

        }
        // For plugs, enabled means any enter choice and auto-close enabled means any exit choice,
        // whether ON or OFF.
        autoOpen.setIsEnabled(toggleEnterOn.isChecked() || toggleEnterOff.isChecked());
        autoOpen.setAutoCloseEnabled(toggleExitOn.isChecked() || toggleExitOff.isChecked());


        // Only a button being switched on shows the popup, and only once per screen instance.
        if (!disclaimerShowed && currentToggleButton.isChecked()) {
            disclaimerShowed = true;
            DialogUtil.showOkButtonDialog(this, "Ok", "Just Drive Disclaimer", getString(R.string.just_drive_disclaimer));
        }
    }

    /**
     * Inverse of actionOnOffEvent: reads the stored enter and exit types, ignoring case, into the
     * toggle pairs, with null or any other value clearing both. It does nothing for other device
     * types, whose layout lacks these toggles.
     */
    private void checkPlugEventType() {
        if (homeDevice.getDeviceType().equalsIgnoreCase("NexxPlug")) {
            if (autoOpen.getOnEnterActivationType() != null && autoOpen.getOnEnterActivationType().equalsIgnoreCase("ON")) {
                toggleEnterOn.setChecked(true);
                toggleEnterOff.setChecked(false);
            } else if (autoOpen.getOnEnterActivationType() != null && autoOpen.getOnEnterActivationType().equalsIgnoreCase("OFF")) {
                toggleEnterOn.setChecked(false);
                toggleEnterOff.setChecked(true);
            } else {
                toggleEnterOn.setChecked(false);
                toggleEnterOff.setChecked(false);
            }

            if (autoOpen.getOnExitActivationType() != null && autoOpen.getOnExitActivationType().equalsIgnoreCase("ON")) {
                toggleExitOn.setChecked(true);
                toggleExitOff.setChecked(false);
            } else if (autoOpen.getOnExitActivationType() != null && autoOpen.getOnExitActivationType().equalsIgnoreCase("OFF")) {
                toggleExitOn.setChecked(false);
                toggleExitOff.setChecked(true);
            } else {
                toggleExitOn.setChecked(false);
                toggleExitOff.setChecked(false);
            }
            // Recomputes the flags from the toggles, so a stored type other than ON or OFF also
            // turns the matching flag off.
            autoOpen.setIsEnabled(toggleEnterOn.isChecked() || toggleEnterOff.isChecked());
            autoOpen.setAutoCloseEnabled(toggleExitOn.isChecked() || toggleExitOff.isChecked());

        }
    }

    /**
     * Asks for permission only when BKLocationManager reports it missing; the answer comes back
     * through onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        if (!locationManager.checkPermissions()) {
            locationManager.requestPermissions();
        }
    }

    /**
     * Pushes autoOpen into the views and derived fields and does nothing while autoOpen is null.
     * Called from onCreate with the intent data and again after each successful fetch.
     */
    private void updateUI() {
        if (autoOpen != null) {
            if (!homeDevice.getDeviceType().equalsIgnoreCase("NexxPlug")) {
                // The plug layout has no enable toggles; its state is shown by checkPlugEventType
                // below.
                toggleAOEnable.setChecked(autoOpen.isIsEnabled());
                toggleAOEnableClose.setChecked(autoOpen.isAutoCloseEnabled());
            }
            if (homeDevice != null) {
                // Segments are reset, then at most one is selected, and only when the device
                // reports connection info and is not a plug.
                if (!TextUtils.isEmpty(homeDevice.getConnectionInfo()) && !homeDevice.getDeviceType().equalsIgnoreCase("NexxPlug")) {
                    tvInternet.setSelected(false);
                    tvBoth.setSelected(false);
                    tvBluetooth.setSelected(false);
                    if (Constant.ActivationOptions.fromId(autoOpen.getAutoOpenActivationMode()) == Constant.ActivationOptions.INTERNET) {
                        tvInternet.setSelected(true);
                    }
                    if (Constant.ActivationOptions.fromId(autoOpen.getAutoOpenActivationMode()) == Constant.ActivationOptions.ENHANCE) {
                        tvBoth.setSelected(true);
                    }
                    if (Constant.ActivationOptions.fromId(autoOpen.getAutoOpenActivationMode()) == Constant.ActivationOptions.BT) {
                        tvBluetooth.setSelected(true);
                    }
                }
            }
            checkPlugEventType();
            // A stored start time is what marks the active-time window as on; the end time is
            // shown as stored without affecting the toggle.
            if (TextUtils.isEmpty(autoOpen.getStartTime())) {
                toggleAOActiveTime.setChecked(false);
                tvAOStartTime.setText("");
            } else {
                toggleAOActiveTime.setChecked(true);
                tvAOStartTime.setText(autoOpen.getStartTime());
            }

            if (TextUtils.isEmpty(autoOpen.getEndTime())) {
                tvAOEndTime.setText("");
            } else {
                tvAOEndTime.setText(autoOpen.getEndTime());
            }

            // A zero preferred radius keeps the current userRadius, for example the starting 100.
            if (autoOpen.getPreferredRadius() != 0) {
                userRadius = autoOpen.getPreferredRadius();
            }

            // With both coordinates present they become the static location and the radius is
            // copied again, this time even when it is 0. The default radius saved here is read
            // back after a successful save into SetLocationRadiusActivity.MAX.
            if (!TextUtils.isEmpty(autoOpen.getLatitude()) && !TextUtils.isEmpty(autoOpen.getLongitude())) {
                currentLocation = new Location("test");
                try {
                    currentLocation.setLatitude(Double.parseDouble(autoOpen.getLatitude()));
                    currentLocation.setLongitude(Double.parseDouble(autoOpen.getLongitude()));
                    CURRENT_LAT = currentLocation.getLatitude();
                    CURRENT_LONGI = currentLocation.getLongitude();
                    userRadius = autoOpen.getPreferredRadius();
                    AppPreference.setStringPreferences("defaultRadius", "" + autoOpen.getDefaultRadius());
                    AppPreference.setStringPreferences("prefRadius", "" + autoOpen.getPreferredRadius());
                } catch (NumberFormatException e) {
                    LogUtil.displayException("Location Parse", e);
                }
            } else {
                // Missing coordinates clear currentLocation but leave CURRENT_LAT and
                // CURRENT_LONGI as they were.
                currentLocation = null;
            }
        }
    }

    /**
     * Requests fine location alone with REQUEST_ID_MULTIPLE_PERMISSIONS when it is not granted,
     * otherwise goes straight to a location fix.
     */
    private void checkPermissions() {
        int permissionFineLocation = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionFineLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        } else {
            setUpGClient();
        }
    }

    /**
     * Starts location updates when BKLocationManager has permission, otherwise requests it; the
     * first fix lands in the callback set up in onCreate.
     */
    private synchronized void setUpGClient() {
        if (!locationManager.checkPermissions()) {
            locationManager.requestPermissions();
        } else {
            locationManager.startLocationUpdates();
        }
    }

    /**
     * API 28 and later ask LocationManager directly; older versions read the secure LOCATION_MODE
     * setting, where a missing value counts as off.
     */
    public static Boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm.isLocationEnabled();
        } else {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A GPS settings result of OK retries the location fix; a radius result copies the
        // returned radius, defaulting to 100 when the extra is absent. Other results and codes are
        // ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS_GPS:
                if (resultCode == RESULT_OK) {
                    setUpGClient();
                }
                break;
            case REQUEST_RADIUS:
                if (resultCode == RESULT_OK) {
                    userRadius = data.getIntExtra("radius", 100);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches every click in both layouts; ids from the other layout do not arrive, since their
     * views do not exist.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                // Back clears the static radius flag so a later visit starts unset.
                IS_RADIUS_SET_BY_USER = false;
                finish();
                break;

            case R.id.btnAODeviceLocation:
                // With location services on, confirming the dialog drops the current fix and
                // requests a fresh one, whose coordinates replace CURRENT_LAT and CURRENT_LONGI;
                // with them off the user is pointed to the settings.
                if (isLocationEnabled(this)) {
                    DialogUtil.showTwoButtonDialog(AutoOpenSettingActivity.this, "", getString(R.string.msg_change_device_location), getString(R.string.yes), getString(R.string.no), new DialogUtil.OnAlertOptionSelection() {
                        @Override
                        public void onPositiveButtonSelected() {
                            currentLocation = null;
                            setUpGClient();
                        }

                        @Override
                        public void onNegativeButtonSelected() {
                        }
                    });
                } else
                    DialogUtil.showBLELocationPermissionButtonDialog(this, "Setting", "Location", "Location not enable, please enable location service from setting.");
                break;
            case R.id.btnAOSetTriggerRadius:
                // A latitude of exactly 0 counts as no device location, so the radius screen is
                // blocked until a location is known.
                if (CURRENT_LAT == 0) {
                    DialogUtil.showErrorSnackBar(this, containerAutoOpenSetting, getString(R.string.error_set_device_location));
                    return;
                }
                // The chosen radius returns through onActivityResult under REQUEST_RADIUS.
                Intent intent = new Intent(this, SetLocationRadiusActivity.class);
                intent.putExtra("isForRadius", true);
                intent.putExtra("deviceName", deviceName);
                intent.putExtra("selectedDevice", homeDevice);
                intent.putExtra("AutoOpen", autoOpen);

                startActivityForResult(intent, REQUEST_RADIUS);
                break;
            case R.id.ivAOStartClock:
                // The start clock works only while the active-time toggle is on.
                if (!toggleAOActiveTime.isChecked()) {
                    return;
                }
                isStartTime = true;
                showTimePicker();
                break;
            case R.id.ivAOEndClock:
                // The end clock is gated on the device's stored settings having auto-open or
                // auto-close enabled, not on the current toggles, and needs a start time because
                // the end picker opens at it.
                if (homeDevice.getDeviceJustDrive() == null || !(homeDevice.getDeviceJustDrive().isIsEnabled() ||
                        homeDevice.getDeviceJustDrive().isAutoCloseEnabled())) {
                    return;
                }
                if (TextUtils.isEmpty(tvAOStartTime.getText().toString().trim())) {
                    DialogUtil.showOkButtonDialog(this, getString(R.string.ok), getString(R.string.error_title_invalid_active), getString(R.string.error_select_start_time));
                    return;
                }
                isStartTime = false;
                showTimePicker();
                break;

            case R.id.tvDeviceSettingSave:
                // With the active-time window on, both times must be filled before saveSetting
                // runs; with it off, whatever the fields hold is sent.
                if (toggleAOActiveTime.isChecked()) {
                    if (TextUtils.isEmpty(tvAOStartTime.getText().toString().trim())) {
                        DialogUtil.showOkButtonDialog(this, getString(R.string.ok), getString(R.string.error_title_invalid_active), getString(R.string.error_select_start_time));
                        return;
                    } else if (TextUtils.isEmpty(tvAOEndTime.getText().toString().trim())) {
                        DialogUtil.showOkButtonDialog(this, getString(R.string.ok), getString(R.string.error_title_invalid_end_active), getString(R.string.error_select_end_time));
                        return;
                    }
                }
                saveSetting();
                break;


            // Each segment selects itself, clears the other two and stores its mode id in
            // autoOpen, which saveSetting copies into the request.
            case R.id.tvInternetSegment:
                tvInternet.setSelected(true);
                tvBoth.setSelected(false);
                tvBluetooth.setSelected(false);
                autoOpen.setAutoOpenActivationMode(Constant.ActivationOptions.INTERNET.getValue());
                break;
            case R.id.tvEnhanceSegment:
                tvInternet.setSelected(false);
                tvBoth.setSelected(true);
                tvBluetooth.setSelected(false);
                autoOpen.setAutoOpenActivationMode(Constant.ActivationOptions.ENHANCE.getValue());
                break;
            case R.id.tvBTSegment:
                tvInternet.setSelected(false);
                tvBoth.setSelected(false);
                tvBluetooth.setSelected(true);
                autoOpen.setAutoOpenActivationMode(Constant.ActivationOptions.BT.getValue());
                break;

        }
    }

    /**
     * For the start time the picker opens at the current clock time; for the end time it opens at
     * the chosen start time. It uses 24-hour mode without seconds and answers through onTimeSet.
     */
    private void showTimePicker() {
        Calendar now = Calendar.getInstance();
        if (isStartTime) {
            if (TextUtils.isEmpty(tvAOStartTime.getText().toString().trim())) {
            }
        } else {
            // Expects the start field in HH:mm form, as onTimeSet or the server writes it; "07:30"
            // sets hour 7 and minute 30.
            String[] startTime = tvAOStartTime.getText().toString().trim().split(":");
            now.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTime[0]));
            now.set(Calendar.MINUTE, Integer.parseInt(startTime[1]));
        }
        TimePickerDialog tpd = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        tpd.setThemeDark(true);
        tpd.enableSeconds(false);
        tpd.show(getFragmentManager(), "TimePicker");
    }

    // True when the device firmware is newer than 3.2.3, or equal to it with a longer version string.
    private boolean isActivationOptionVisible() {

        // A missing or empty firmware version counts as too old.
        if (homeDevice.getFirmwareVer() == null || homeDevice.getFirmwareVer().isEmpty()) {
            return false;
        }
        String minimumVersion = "3.2.3";
        String[] strFirstVer = minimumVersion.split("\\.");
        String[] strSecondVer = homeDevice.getFirmwareVer().split("\\.");
        // Only the common number of parts is compared; a difference in part count is settled by
        // the length checks below.
        int versionCode = strFirstVer.length < strSecondVer.length ? strFirstVer.length : strSecondVer.length;
        int result = 0;

        if (strFirstVer.length > 0 && strSecondVer.length > 0) {
            for (int i = 0; i < versionCode; i++) {
                // Each part must parse as an integer, and result becomes -1 at the first part
                // where the device number is larger. Example: "3.2.10" against 3.2.3 matches 3 and
                // 2, then 3 < 10 gives -1, so true.
                int fVer = Integer.parseInt(strFirstVer[i]);
                int sVer = Integer.parseInt(strSecondVer[i]);
                if (fVer < sVer) {
                    result = -1;
                    break;
                } else if (fVer > sVer) {
                    result = 1;
                    break;
                }
            }
        }
        if (result != 0) {
            return result == -1;

        } else if (5 == homeDevice.getFirmwareVer().length()) {
            return false;
        } else if (homeDevice.getFirmwareVer().length() >= 5) {
            return true;
        }
        return false;
    }


    /**
     * Pads hour and minute to two digits, so 9 and 5 become "09:05"; seconds are ignored.
     * isStartTime picks the target field.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        String hours = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
        String mins = minute < 10 ? "0" + minute : "" + minute;
        String time = hours + ":" + mins;
        if (isStartTime) {
            tvAOStartTime.setText(time);
        } else {
            tvAOEndTime.setText(time);

        }
    }

    /**
     * Fetches the device's settings by DeviceId and device type. isForProgress is true on first
     * load and false when the disclaimer is cancelled, so the refresh after a cancel runs without
     * a progress dialog. Offline, only an error snackbar is shown.
     */
    private void getAutoOpenSetting(boolean isForProgress) {
        if (NetworkUtil.isOnline(this)) {
            if (isForProgress) showProgress("");
            final String logTimeStamp = CommonUtils.getLogTIme();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("DeviceId", homeDevice.getDeviceId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both callbacks dismiss the progress dialog and this timer before showing results.
            DialogUtil.startTimer(AutoOpenSettingActivity.this, containerAutoOpenSetting);
            DeviceApiClient.getAutoOpen(jsonObject, homeDevice.getDeviceType(), new ApiResponse<Response<AutoOpenResponse>>() {
                @Override
                public void onFailed(Throwable t) {
                    try {
                        dismiss();
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        // IOException is reported as a network problem, anything else as a server
                        // error; both are logged with the start and end time stamps.
                        if (t instanceof IOException) {
                            TraceUtil.saveExceptionLog("DeviceIntegration", "SettingAutoOpen", logTimeStamp, CommonUtils.getLogTIme(), "time out ", t.getLocalizedMessage());
                            DialogUtil.showErrorSnackBar(AutoOpenSettingActivity.this, containerAutoOpenSetting, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            TraceUtil.saveExceptionLog("DeviceIntegration", "SettingAutoOpen", logTimeStamp, CommonUtils.getLogTIme(), "Server error ", t.getLocalizedMessage());
                            DialogUtil.showErrorSnackBar(AutoOpenSettingActivity.this, containerAutoOpenSetting, getString(R.string.something_went_wrong));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(Response<AutoOpenResponse> data) {
                    dismiss();
                    DialogUtil.dismissTimer();
                    String title, log;
                    TraceUtil.saveNormalLog("DeviceIntegration", "SettingAutoOpen", logTimeStamp, CommonUtils.getLogTIme(), "Auto open " + deviceName);
                    // Only HTTP 200 is inspected further; any other code shows the generic error
                    // and logs the HTTP message, or the generic title when that message is empty.
                    if (data.code() == 200) {
                        DialogUtil.dismissSnackbar();
                        AutoOpenResponse autoOpenResponse = data.body();
                        if (autoOpenResponse != null) {
                            // Status 0 is success and 1 is a server-reported error; any other
                            // status leaves the screen unchanged with no message.
                            switch (autoOpenResponse.getStatus()) {
                                case 0:
                                    try {
                                        // Server data replaces autoOpen wholesale. Non-empty
                                        // compliance statements mean the disclaimer was already
                                        // accepted, so the agreement fields are copied and the
                                        // disclaimer dialog will open with every box ticked and
                                        // locked.
                                        if (autoOpenResponse.getAutoOpen() != null) {
                                            autoOpen = autoOpenResponse.getAutoOpen();
                                            if (!TextUtils.isEmpty(autoOpen.getComplianceStatements())) {
                                                isAllAccepted = true;
                                                agreedBy = autoOpen.getAgreedBy();
                                                agreedOn = autoOpen.getAgreedOn();
                                                complianceStatements = autoOpen.getComplianceStatements();
                                            }
                                            updateUI();
                                        }
                                    } catch (Exception e) {
                                        LogUtil.displayException("IntegrationResponse save", e);
                                    }
                                    break;
                                // The server message, when present, becomes the snackbar text; the
                                // log keeps both status code and message.
                                case 1:
                                    log = "Error code: " + autoOpenResponse.getStatusCode() + ", Error message: " + autoOpenResponse.getMessage();
                                    title = getString(R.string.something_went_wrong);
                                    if (!TextUtils.isEmpty(autoOpenResponse.getMessage())) {
                                        title = autoOpenResponse.getMessage();
                                    }
                                    TraceUtil.saveExceptionLog("DeviceIntegration", "SettingAutoOpen", logTimeStamp, CommonUtils.getLogTIme(), "Auto open " + title, log);
                                    DialogUtil.showErrorSnackBar(AutoOpenSettingActivity.this, containerAutoOpenSetting, title);

                                    break;

                            }
                        } else {
                            title = getString(R.string.something_went_wrong);
                            TraceUtil.saveExceptionLog("DeviceIntegration", "SettingAutoOpen", logTimeStamp, CommonUtils.getLogTIme(), "Auto open " + title, data.message());
                            DialogUtil.showErrorSnackBar(AutoOpenSettingActivity.this, containerAutoOpenSetting, title);
                        }
                    } else {
                        title = getString(R.string.something_went_wrong);
                        log = data.message();
                        if (TextUtils.isEmpty(data.message())) {
                            log = title;
                        }
                        TraceUtil.saveExceptionLog("DeviceIntegration", "SettingAutoOpen", logTimeStamp, CommonUtils.getLogTIme(), "Auto open " + title, log);
                        DialogUtil.showErrorSnackBar(AutoOpenSettingActivity.this, containerAutoOpenSetting, title);
                    }
                }
            });
        } else {
            DialogUtil.showErrorSnackBar(AutoOpenSettingActivity.this, containerAutoOpenSetting, getString(R.string.error_net_not_found_no_pull));
        }
    }

    /**
     * Builds a new request from the views and fields rather than sending autoOpen, checks the
     * disclaimer for non-plug devices, and posts it. Offline it only shows an error.
     */
    private void saveSetting() {

        if (NetworkUtil.isOnline(this)) {
            showProgress(getString(R.string.please_wait));
            final String logTimeStamp = CommonUtils.getLogTIme();
            AutoOpen autoOpenRequest = new AutoOpen();
            try {
                autoOpenRequest.setDeviceId(homeDevice.getDeviceId());
                autoOpenRequest.setDeviceName(homeDevice.getDeviceNickName());
                autoOpenRequest.setDeviceNickName(homeDevice.getDeviceNickName());
                autoOpenRequest.setDeviceType(homeDevice.getDeviceType());
                autoOpenRequest.setStartTime(tvAOStartTime.getText().toString().trim());
                autoOpenRequest.setEndTime(tvAOEndTime.getText().toString().trim());
                // Coordinates are sent as the decimal string form of the static doubles, for
                // example "12.5"; unset coordinates go as "0.0".
                autoOpenRequest.setLatitude("" + CURRENT_LAT);
                autoOpenRequest.setLongitude("" + CURRENT_LONGI);
                autoOpenRequest.setPreferredRadius(Integer.parseInt("" + userRadius));
                autoOpenRequest.setDefaultRadius(autoOpen.getDefaultRadius());
                autoOpenRequest.setAutoOpenActivationMode(autoOpen.getAutoOpenActivationMode());
                // Non-plug devices take their flags from the enable toggles.
                if (!homeDevice.getDeviceType().equalsIgnoreCase("NexxPlug")) {
                      autoOpenRequest.setIsEnabled(toggleAOEnable.isChecked());
                    autoOpenRequest.setAutoCloseEnabled(toggleAOEnableClose.isChecked());
                    // Turning auto-open off wipes the agreement. Turning it on needs accepted
                    // statements and an agreedBy that matches the logged-in user's full name after
                    // trimming and ignoring case; either failure shows an alert, hides the
                    // progress dialog and sends nothing.
                    if (!autoOpenRequest.isEnabled()) {
                        complianceStatements = "";
                        agreedOn = "";
                        agreedBy = "";
                    } else if (TextUtils.isEmpty(complianceStatements)) {
                            DialogUtil.showOkButtonDialog(this, getString(R.string.ok), getString(R.string.alert), "Please accept all disclaimer");
                            dismiss();
                            return;
                    }else if (TextUtils.isEmpty(agreedBy) || (!agreedBy.toLowerCase().trim().equalsIgnoreCase(NexxHomeApplication.getLoggedInUser().getUserFullName().toLowerCase().trim()))) {
                        DialogUtil.showOkButtonDialog(this, "Ok", getString(R.string.alert), "Please enter your Account user name.");
                        dismiss();
                        return;
                    }
                    autoOpenRequest.setComplianceStatements(complianceStatements);
                } else {
                    // Plugs carry no agreement: the fields are cleared, and the flags and
                    // enter/exit types come from autoOpen as set by actionOnOffEvent or
                    // checkPlugEventType.
                    complianceStatements = "";
                    agreedBy = "";
                    agreedOn = "";
                    autoOpenRequest.setComplianceStatements("");
                    autoOpenRequest.setIsEnabled(autoOpen.isIsEnabled());
                    autoOpenRequest.setAutoCloseEnabled(autoOpen.isAutoCloseEnabled());
                    autoOpenRequest.setOnEnterActivationType(autoOpen.getOnEnterActivationType());
                    autoOpenRequest.setOnExitActivationType(autoOpen.getOnExitActivationType());
                }

                // Sent for both device kinds; after a plug save or a disabled non-plug save these
                // are empty strings.
                autoOpenRequest.setAgreedBy(agreedBy);
                autoOpenRequest.setAgreedOn(agreedOn);

            } catch (Exception e) {
                // A failure while filling the request is only logged; the request is still posted
                // with whatever fields were set.
                LogUtil.displayException("DeviceAutoOpen", e);
            }
            DialogUtil.startTimer(AutoOpenSettingActivity.this, containerAutoOpenSetting);
            // The request object is captured by the callback, which reads its activation mode and
            // flags back when writing the local copy.
            DeviceApiClient.saveAuoOpenSetting(autoOpenRequest, homeDevice.getDeviceType(), new ApiResponse<Response<CommonResponse>>() {

                @Override
                public void onFailed(Throwable t) {
                    try {
                        dismiss();
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        if (t instanceof IOException) {
                            TraceUtil.saveExceptionLog("DeviceIntegration", "SettingAutoOpen", logTimeStamp, CommonUtils.getLogTIme(), "time out", t.getLocalizedMessage());
                            DialogUtil.showErrorSnackBar(AutoOpenSettingActivity.this, containerAutoOpenSetting, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            DialogUtil.showErrorSnackBar(AutoOpenSettingActivity.this, containerAutoOpenSetting, getString(R.string.something_went_wrong));
                            TraceUtil.saveExceptionLog("DeviceIntegration", "SettingAutoOpen", logTimeStamp, CommonUtils.getLogTIme(), "Server error", t.getLocalizedMessage());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(Response<CommonResponse> data) {
                    dismiss();
                    DialogUtil.dismissTimer();
                    String title, log;
                    TraceUtil.saveNormalLog("DeviceIntegration", "SettingAutoOpen", logTimeStamp, CommonUtils.getLogTIme(), "Auto ope setting for Device: " + deviceName);
                    if (data.code() == 200) {
                        CommonResponse autoOpenResponse = data.body();
                        DialogUtil.dismissSnackbar();
                        if (autoOpenResponse != null) {
                            switch (autoOpenResponse.getStatus()) {
                                case 0:
                                    try {
                                        try {
                                            // The default radius stored by updateUI becomes the
                                            // radius screen's maximum and is also saved in the
                                            // local row below; a non-numeric preference leaves MAX
                                            // unchanged.
                                            String strRadius = AppPreference.getStringPreferences("defaultRadius");
                                            if (!TextUtils.isEmpty(strRadius)) {
                                                try {
                                                    SetLocationRadiusActivity.MAX = Integer.parseInt(strRadius);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // On Android 10 and later, a save without granted
                                            // location permission still succeeds but warns that
                                            // the setting stays inactive.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !locationManager.checkPermissions()) {
                                                DialogUtil.showWarningSnackBar(AutoOpenSettingActivity.this, "Your Just Drive is saved but will only be activated once you grant Always allow to access the device location.");

                                            }

                                            Intent intent = null;
                                            // Looks up the local row for this device by deviceId
                                            // and creates one only when none exists, so repeated
                                            // saves update that row rather than adding more.
                                            AutoOpenSetting autoOpenSetting = SQLite.select().from(AutoOpenSetting.class).where(AutoOpenSetting_Table.deviceId.eq(homeDevice.getDeviceId())).querySingle();
                                            if (autoOpenSetting == null) {
                                                autoOpenSetting = new AutoOpenSetting();
                                            }
                                            autoOpenSetting.setDeviceId(homeDevice.getDeviceId());
                                            autoOpenSetting.setProductCode(homeDevice.getProductCode());
                                            autoOpenSetting.setDeviceType(homeDevice.getDeviceType());
                                            autoOpenSetting.setRadius(Integer.parseInt("" + userRadius));
                                            autoOpenSetting.setLongitude(CURRENT_LONGI);
                                            autoOpenSetting.setLatitude(CURRENT_LAT);
                                            autoOpenSetting.setActivationOption(autoOpenRequest.getAutoOpenActivationMode());
                                            // Plugs take their flags and enter/exit types from the
                                            // request; other devices take the flags from the
                                            // toggles, which the request also held.
                                            if (homeDevice.getDeviceType().equalsIgnoreCase("NexxPlug")) {
                                                autoOpenSetting.setAutoOpenEnable(autoOpenRequest.isIsEnabled());
                                                autoOpenSetting.setAutoCloseEnable(autoOpenRequest.isAutoCloseEnabled());
                                                autoOpenSetting.setOnEnterActivationType(autoOpenRequest.getOnEnterActivationType());
                                                autoOpenSetting.setOnExitActivationType(autoOpenRequest.getOnExitActivationType());
                                            } else {
                                                autoOpenSetting.setAutoOpenEnable(toggleAOEnable.isChecked());
                                                autoOpenSetting.setAutoCloseEnable(toggleAOEnableClose.isChecked());
                                            }
                                            autoOpenSetting.setDeviceName(homeDevice.getDeviceNickName());
                                            autoOpenSetting.setActiveTimeEnd(TextUtils.isEmpty(tvAOEndTime.getText().toString().trim()) ? "" : tvAOEndTime.getText().toString().trim());
                                            autoOpenSetting.setActiveTimeStart(TextUtils.isEmpty(tvAOStartTime.getText().toString().trim()) ? "" : tvAOStartTime.getText().toString().trim());
                                            autoOpenSetting.setMaxRadius(SetLocationRadiusActivity.MAX);
                                            autoOpenSetting.setConnectionInfo(homeDevice.getConnectionInfo());
                                            // A failed local write is printed and the flow goes on
                                            // to the service handling.
                                            try {
                                                autoOpenSetting.save();
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            // Enabling starts the foreground service; disabling a
                                            // device whose previous server state was enabled
                                            // removes its geofence, keyed by device id.
                                            if (autoOpenRequest.isIsEnabled()) {
                                                intent = new Intent(AutoOpenSettingActivity.this, ForgroundService.class);
                                                startService(intent);
                                            } else {
                                                if (homeDevice.getDeviceJustDrive().isIsEnabled()){
                                                    locationManager.removeGeoFenceById(autoOpenSetting.getDeviceId());
                                                }
                                            }
                                            // This query runs after save() above, so this device's
                                            // new enable flags are already counted. When no stored
                                            // row has auto-open or auto-close enabled any more, the
                                            // foreground service is stopped.
                                            List<AutoOpenSetting> autoOpenSettingList = SQLite.select().from(AutoOpenSetting.class).where(AutoOpenSetting_Table.isAutoOpenEnable.eq(true)).or(AutoOpenSetting_Table.isAutoCloseEnable.eq(true)).queryList();
                                            if (autoOpenSettingList.size() == 0) {
                                                intent = new Intent(AutoOpenSettingActivity.this, ForgroundService.class);
                                                stopService(intent);
                                            }

                                            // Cleared only when the post-save steps complete
                                            // without an exception.
                                            IS_RADIUS_SET_BY_USER = false;
                                        } catch (Exception e) {
                                            LogUtil.displayException("Setting autoopen", e);
                                        }
                                        // Shown even if the local steps above threw, since those
                                        // exceptions are caught inside.
                                        DialogUtil.showSuccessSnackBar(AutoOpenSettingActivity.this, containerAutoOpenSetting, autoOpenResponse.getMessage());
                                        DialogUtil.finishActivityTimer(AutoOpenSettingActivity.this, false);
                                    } catch (Exception exception) {
                                        LogUtil.displayException("IntegrationResponse save", exception);
                                    }
                                    break;
                                case 1:
                                    log = "Error code: " + autoOpenResponse.getStatusCode() + ", Error message: " + autoOpenResponse.getMessage();
                                    title = getString(R.string.something_went_wrong);
                                    if (!TextUtils.isEmpty(autoOpenResponse.getMessage())) {
                                        title = autoOpenResponse.getMessage();
                                    }
                                    TraceUtil.saveExceptionLog("DeviceIntegration", "SettingAutoOpen", logTimeStamp, CommonUtils.getLogTIme(), title, log);
                                    DialogUtil.showErrorSnackBar(AutoOpenSettingActivity.this, containerAutoOpenSetting, title);
                                    break;
                            }
                        } else {
                            title = getString(R.string.something_went_wrong);
                            TraceUtil.saveExceptionLog("DeviceIntegration", "SettingAutoOpen", logTimeStamp, CommonUtils.getLogTIme(), title, data.message());
                            DialogUtil.showErrorSnackBar(AutoOpenSettingActivity.this, containerAutoOpenSetting, title);
                        }
                    } else {
                        title = getString(R.string.something_went_wrong);
                        log = data.message();
                        if (TextUtils.isEmpty(data.message())) {
                            log = title;
                        }

                        TraceUtil.saveExceptionLog("DeviceIntegration", "SettingAutoOpen", logTimeStamp, CommonUtils.getLogTIme(), title, log);
                        DialogUtil.showErrorSnackBar(AutoOpenSettingActivity.this, containerAutoOpenSetting, title);
                    }

                }
            });


        } else {
            DialogUtil.showErrorSnackBar(AutoOpenSettingActivity.this, containerAutoOpenSetting, getString(R.string.error_net_not_found_no_pull));
        }

    }

    /**
     * Hides the progress dialog and, when a fix exists, copies it into the static coordinates that
     * saveSetting sends; with no fix they are left as they were.
     */
    void dismissAndSaveLocation() {
        dismiss();
        if (currentLocation != null) {
            CURRENT_LAT = currentLocation.getLatitude();
            CURRENT_LONGI = currentLocation.getLongitude();
        }
    }

    /**
     * An empty result means the request was cancelled and is only logged, without forwarding to
     * BKLocationManager.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (grantResults.length <= 0) {
            Log.i("TAG", "User interaction was cancelled.");
        } else {
            boolean isPermissionGranted = false;
            int count = 0;
            // Results are paired with permissions by index. Each denied entry resets the flag, and
            // a granted key permission sets it: background location on Android 10 and later, fine
            // location before. Example on Android 10: fine granted then background denied ends
            // false; both granted ends true.
            for (String perm : permissions) {
                if (grantResults[count++] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (perm.equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            isPermissionGranted = true;
                        }
                    } else if (perm.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        isPermissionGranted = true;
                    }
                } else isPermissionGranted = false;
            }

            // Without the key permission the attempt is recorded in isLocationAttempt, and on
            // Android 10 and later a dialog tells the user where to allow location all the time.
            if (!isPermissionGranted) {
                AppPreference.setBooleanPreferences("isLocationAttempt", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    DialogUtil.showOkButtonDialogWithNavigation(this, "Ok", "Permission", "Location Permission with Allow all time is neccasary for Just Drive feature and Bluetooth communication with your device. Go to Setting->Location->App Permission->Nexx-> Allow all the time", new DialogUtil.OnOkOptionSelected() {
                        @Override
                        public void onOkClicked() {

                        }
                    });
                }
            }
            // BKLocationManager gets every non-empty result, whatever the outcome here.
            locationManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Only logs the radius while the static flag is set; no view is refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (IS_RADIUS_SET_BY_USER) {
            LogUtil.displayErrorLog("CURRENT_USER_RADIUS", "" + userRadius);
        }
    }

    /**
     * Builds a full-screen, non-cancelable dialog whose title, description and option list are
     * looked up by the lowercased device type. Accepting sets complianceStatements, agreedBy and
     * agreedOn, which saveSetting checks; cancelling clears the statements and refetches the
     * settings.
     */
    private void showDisclaimerBox() {
        String packageName = getPackageName();
        final Dialog dialog = new Dialog(AutoOpenSettingActivity.this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View itemView = inflater.inflate(R.layout.disclaimer_dialog, null);
        // Resource names come from the device type: "NexxPlug" needs strings "nexxplug" and
        // "nexxplug_disclaimer" and array "nexxplug_options". getIdentifier returns 0 when a name
        // is missing, and getString or getStringArray then throw.
        int resIdForTitle = getResources().getIdentifier(homeDevice.getDeviceType().toLowerCase(), "string", packageName);
        int resIdForDescription = getResources().getIdentifier(homeDevice.getDeviceType().toLowerCase() + "_disclaimer", "string", packageName);
        String formatDialogTitle = getString(resIdForTitle);
        dialog.setTitle(HtmlCompat.fromHtml(formatDialogTitle, 0));
        Window windowDialog = dialog.getWindow();
        if (windowDialog != null) {
            windowDialog.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.setCancelable(false);
        dialog.setContentView(itemView);

        TextView textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
        textViewTitle.setText(getString(resIdForTitle));
        TextView textViewDescription = (TextView) itemView.findViewById(R.id.textViewDiscription);
        textViewDescription.setText(HtmlCompat.fromHtml("\n\n" + getString(resIdForDescription), 0));
        ListView listViewItems = (ListView) itemView.findViewById(R.id.listItems);


        int resIdOptions = getResources().getIdentifier(homeDevice.getDeviceType().toLowerCase() + "_options", "array", packageName);
        String[] options = getResources().getStringArray(resIdOptions);
        // checkBoxesFlag runs parallel to options and is what the accept button reads; the row
        // maps carry the same state for drawing. Both start as isAllAccepted.
        final boolean[] checkBoxesFlag = new boolean[options.length];
        ArrayList<HashMap<String, Object>> itemList = new ArrayList<>();

        for (int i = 0; i < options.length; i++) {
            final HashMap<String, Object> mapItems = new HashMap<>();
            mapItems.put("Title", options[i]);
            mapItems.put("IsSelected", isAllAccepted);
            checkBoxesFlag[i] = isAllAccepted;
            itemList.add(mapItems);
        }
       // The footer holds the name field, prefilled with agreedBy, and the accept and cancel
       // buttons; it is added to the list after the adapter.
       View itemView1 = inflater.inflate(R.layout.footer_disclaimer, null);
        EditText editTextName = (EditText) itemView1.findViewById(R.id.edtName);
        editTextName.setText(agreedBy);

        Button btnAccept = (Button) itemView1.findViewById(R.id.btnAccept);

        // The accept button stays enabled throughout; alpha 0.5 only hints that not every box is
        // ticked, and the click handler does the real check.
        btnAccept.setEnabled(true);
        btnAccept.setAlpha(0.5f);

        final DisclaimerCheckBoxAdapter adapter = new DisclaimerCheckBoxAdapter(AutoOpenSettingActivity.this, R.layout.cell_item_disclaimer, itemList);
        listViewItems.setAdapter(adapter);
        // Called by the adapter for user taps only; the row position comes from the checkbox tag
        // set in getView.
        adapter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                int position = (Integer) buttonView.getTag();
                checkBoxesFlag[position] = isChecked;
                // getItem returns the same map object held in the adapter's copied list, since the
                // copy shares the maps, so updating it updates what getView draws.
                HashMap<String, Object> map = (HashMap) adapter.getItem(position);
                if (map != null)
                    map.put("IsSelected", isChecked);
                adapter.getListItems().set(position, map);
                // All rows must be ticked for full opacity; for example two of three ticked keeps
                // 0.5.
                boolean isAllCheck = true;
                for (HashMap<String, Object> checkedMap : adapter.getListItems()) {
                    isAllCheck = isAllCheck && (boolean) checkedMap.get("IsSelected");
                }
                btnAccept.setEnabled(true);
                btnAccept.setAlpha(isAllCheck ? 1.0f : 0.5f);
                adapter.notifyDataSetChanged();
            }
        });
        if (homeDevice.getDeviceType().equalsIgnoreCase("NexxPlug")) {
            itemView1.findViewById(R.id.auto_open_disclaimer).setVisibility(View.GONE);
        }

        // When already accepted the button reads Close and cancel is hidden, so the dialog is left
        // through the accept path, which rebuilds the statements and repeats the name check.
        if (isAllAccepted) {
            ((Button) itemView1.findViewById(R.id.btnAccept)).setText("Close");
            itemView1.findViewById(R.id.btnCancel).setVisibility(View.GONE);
            btnAccept.setEnabled(true);
            btnAccept.setAlpha(1.0f);
        }
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Any unticked flag shows an alert and keeps the dialog open.
                allDisclaimersAccepted = true;
                for (boolean flag : checkBoxesFlag) {
                    if (!flag) {
                        allDisclaimersAccepted = false;
                        break;
                    }
                }
                if (allDisclaimersAccepted) {
                    complianceStatements = null;
                    for (String option : options) {
                        // Accepted options are joined with ", ", starting from empty. Options "A"
                        // and "B" give "A, B".
                        complianceStatements = TextUtils.isEmpty(complianceStatements) ? option : complianceStatements + ", " + option;
                    }
                    // For non-plug devices the typed name must match the logged-in user's full
                    // name, trimmed and ignoring case; only then are agreedBy and the UTC
                    // acceptance time stored and the dialog closed. Plug devices get the
                    // statements but skip this block.
                    if (!homeDevice.getDeviceType().equalsIgnoreCase("NexxPlug")) {
                        if (editTextName.getText().toString().length() == 0) {
                            DialogUtil.showOkButtonDialog(AutoOpenSettingActivity.this, "Ok", getString(R.string.alert), "You must enter your account first & last name.");
                        } else {
                            if (editTextName.getText().toString().toLowerCase().trim().equalsIgnoreCase(NexxHomeApplication.getLoggedInUser().getUserFullName().toLowerCase().trim())) {
                                agreedBy = editTextName.getText().toString().trim();
                                agreedOn = CommonUtils.getCurrentLocalDateToUtc();
                                dialog.dismiss();
                            } else
                                DialogUtil.showOkButtonDialog(AutoOpenSettingActivity.this, "Ok", getString(R.string.alert), "The account first or the last name you entered is incorrect. Please try again.");
                        }
                    }
                } else {
                    DialogUtil.showOkButtonDialog(AutoOpenSettingActivity.this, "Ok", getString(R.string.alert), "Please accept all disclaimer.");
                }
            }
        });

        // Cancel refetches the settings without a progress dialog so the toggles reflect the
        // server again, closes the dialog and clears the statements; a refetch that returns stored
        // statements sets them again.
        itemView1.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAutoOpenSetting(false);
                dialog.dismiss();
                complianceStatements ="";
            }
        });

        listViewItems.addFooterView(itemView1);
        dialog.show();

    }


    /**
     * Draws one checkbox per disclaimer option from a map with Title and IsSelected, and reports
     * user ticks to the listener set by showDisclaimerBox.
     */
    class DisclaimerCheckBoxAdapter extends ArrayAdapter<HashMap<String, Object>> {

        private ArrayList<HashMap<String, Object>> listItems;
        android.widget.CompoundButton.OnCheckedChangeListener checkedChangeListener;

        /**
         * Keeps its own copy of the list; the maps inside are shared with the list given to the
         * superclass.
         */
        DisclaimerCheckBoxAdapter(@NonNull Context context, int resource, @NonNull List<HashMap<String, Object>> objects) {
            super(context, resource, objects);
            listItems = new ArrayList<>(objects);
        }

        ArrayList<HashMap<String, Object>> getListItems() {
            return listItems;
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        /**
         * Reuses rows through ViewHolder, and stores the position on the checkbox tag so the
         * listener can find the row.
         */
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.cell_item_disclaimer, null);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.disclaimerItemsCheck);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final HashMap<String, Object> map = listItems.get(position);
            viewHolder.checkBox.setText((String) map.get("Title"));
            viewHolder.checkBox.setTag(position);

            // After acceptance every box is drawn ticked and disabled regardless of the map.
            if (isAllAccepted) {
                viewHolder.checkBox.setChecked(true);
                viewHolder.checkBox.setEnabled(false);
            } else
                viewHolder.checkBox.setChecked((boolean) map.get("IsSelected"));

            // A recycled row still has its previous listener while setChecked runs above, but that
            // change is not pressed, so nothing is forwarded. The outer listener must be set
            // before the user taps.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (compoundButton.isPressed() && !isAllAccepted) {
                        checkedChangeListener.onCheckedChanged(compoundButton, b);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            private CheckBox checkBox;
        }

        /**
         * Replaces the list used by getCount and getView; getItem still reads the list given to
         * the constructor.
         */
        public void setListItems(ArrayList<HashMap<String, Object>> listItems) {
            this.listItems = listItems;
        }

        public void setOnCheckedChangeListener(android.widget.CompoundButton.OnCheckedChangeListener listener) {
            this.checkedChangeListener = listener;
        }
    }
}
