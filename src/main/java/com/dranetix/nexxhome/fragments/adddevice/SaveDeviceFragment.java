/*
 * Collects a name for each device being added, writes it with app version, model, MAC, account id
 * and coordinates into the host activity's pending PostDevice records, and sends them to the
 * cloud. onResume builds one name field per entry of the activity's postDevices list, so child
 * index i of rlDeviceName matches list index i, and onClick relies on that pairing when it
 * validates and fills each record before saveDevice runs. Location fixes come from a
 * BKLocationManager rebuilt on each resume and are kept in currentLocation for the next save.
 * After a single-device registration a firmware check can start updateFirmware, whose
 * CountDownTimer drives checkFirmWare until the device reports nothing pending or a counter
 * reaches 300, with retryUpdate offering another try. Completion reaches the host through
 * OnDeviceSaveListener.onDeviceSaved.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.Gson;
import com.dranetix.nexxhome.BKLocationManager;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.adddevice.AddDeviceActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.customwidget.CircleProgressBar;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.errordisplayer.ErrorPopupHelper;
import com.dranetix.nexxhome.fragments.BaseFragment;
import com.dranetix.nexxhome.models.Account;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.DeviceInfo;
import com.dranetix.nexxhome.models.DeviceTypeResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.PostDevice;
import com.dranetix.nexxhome.models.PostDeviceResponse;
import com.dranetix.nexxhome.models.PostDevices;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Shown inside AddDeviceActivity, which getActivity() is cast to throughout; only the listener
 * cast in onAttach is guarded, so any other host fails at the first unguarded cast.
 */
public class SaveDeviceFragment extends BaseFragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final int REQUEST_CHECK_SETTINGS_GPS = 1;
    /**
     * Request code sent with the fine-location request in checkPermissions.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;
    /**
     * Set in onAttach when the host implements OnDeviceSaveListener and left null otherwise; the
     * registration callbacks check for null before calling it.
     */
    OnDeviceSaveListener mListener;
    /**
     * Set to 10 at the end of each onResume; simulateProgress can animate it from 0 to 100 over
     * four seconds.
     */
    private CircleProgressBar pbConfig;
    RelativeLayout containerSaveDeviceFragment;
    private LinearLayout rlDeviceName;
    private ErrorPopupHelper errorHelper;
    /**
     * Last non-null fix from either location callback; onClick copies it into every PostDevice and
     * falls back to "0.0" strings while it is still null.
     */
    private Location currentLocation;
    /**
     * Cached host reference set in onResume, so it is null before the first resume and the
     * BKLocationManager callback skips its writes until then.
     */
    private AddDeviceActivity activity;
    /**
     * Replaced on every setUpGClient call; onPause stops the one held at that moment.
     */
    private BKLocationManager locationManager;
    private LocationRequest locationRequest;
    /**
     * Polling timer created by updateFirmware once the update request succeeds; checkFirmWare
     * cancels and clears it when the device no longer reports a pending update.
     */
    CountDownTimer timer;
    /**
     * Grows by 10 per poll in checkFirmWare and is reset to 0 for each accepted update request;
     * 300 is the limit at which polling gives up and offers a retry.
     */
    int firmwareVersionCheckCount = 0;
    /**
     * Log timestamps around a registration call, written into the TimeElapsed JSON stored on the
     * LogTable entry.
     */
    String startTime = "";
    String endTime = "";

    public SaveDeviceFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the layout and wires only the save button; rlDeviceName is still empty here because
     * the name fields are added in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_device_cloud, container, false);
        pbConfig = (CircleProgressBar) v.findViewById(R.id.pbConfig);
        containerSaveDeviceFragment = (RelativeLayout) v.findViewById(R.id.containerSaveDeviceFragment);
        Button btnSaveConfigDevice = (Button) v.findViewById(R.id.btnSaveConfigDevice);
        btnSaveConfigDevice.setOnClickListener(this);
        rlDeviceName = v.findViewById(R.id.rlDeviceName);
        // Shows and clears inline errors on the name fields during validation in onClick.
        errorHelper = new ErrorPopupHelper();
        return v;
    }

    /**
     * Starts location updates as soon as the host activity exists, so a fix can arrive before the
     * user taps save; onResume then replaces this manager with a new one.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpGClient();
    }

    /**
     * Stops the updates of the previous BKLocationManager, if any, and starts a new one. Each
     * location fix is copied straight into the activity's current PostDevice, and a null fix
     * writes "0" coordinates. Nothing is written while the activity field or its PostDevice is
     * null.
     */
    private synchronized void setUpGClient() {
        // Stops the manager about to be replaced while the field still refers to it; once the
        // field is reassigned nothing here can reach it.
        if (locationManager != null) {
            locationManager.stopLocationUpdates();
        }
        locationManager = new BKLocationManager(getActivity());
        locationManager.setmLocationCallback(new BKLocationManager.LocationMangerCallBack() {
            @Override
            public void onLocationUpdate(Location mCurrentLocation) {
                if (mCurrentLocation != null) {
                    currentLocation = mCurrentLocation;

                    if (activity != null) {
                        if (activity.getPostDevice() == null) {
                            return;
                        }
                        activity.getPostDevice().setLatitude("" + currentLocation.getLatitude());
                        activity.getPostDevice().setLongitude("" + currentLocation.getLongitude());
                    }
                } else {
                    if (activity != null) {
                        if (activity.getPostDevice() == null) {
                            return;
                        }
                        activity.getPostDevice().setLatitude("0");
                        activity.getPostDevice().setLongitude("0");
                    }
                }
            }

            @Override
            public void onLocationFailed(String s) {

            }
        });
        // Asks for permission when missing but does not wait for the answer; startLocationUpdates
        // runs straight after in either case.
        if (!locationManager.checkPermissions()) {
            locationManager.requestPermissions();
        }
        locationManager.startLocationUpdates();
    }

    private void simulateProgress() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                pbConfig.setProgress(progress);
            }
        });
        animator.setDuration(4000);
        animator.start();
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
    }

    /**
     * Gathers the missing permissions, here only fine location, and asks for them in a single
     * request when the list is not empty; any exception is printed and swallowed, so a failed
     * check leaves location as it was.
     */
    private void checkPermissions() {
        try {
            int permissionLocation = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION);

            List<String> listPermissionsNeeded = new ArrayList<>();

            if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {


        int permissionLocation = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Runs the permission check when a Google API client reports a completed connection.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        checkPermissions();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Writes the same values as the BKLocationManager callback in setUpGClient: the fix as
     * latitude and longitude strings, or "0" for a null fix, into the activity's PostDevice. It
     * expects the activity field to be set already, which happens in onResume.
     */
    @Override
    public void onLocationChanged(Location mCurrentLocation) {
        if (mCurrentLocation != null) {
            currentLocation = mCurrentLocation;

            if (activity.getPostDevice() == null) {
                return;
            }
            activity.getPostDevice().setLatitude("" + currentLocation.getLatitude());
            activity.getPostDevice().setLongitude("" + currentLocation.getLongitude());
        } else {
            if (activity.getPostDevice() == null) {
                return;
            }
            activity.getPostDevice().setLatitude("0");
            activity.getPostDevice().setLongitude("0");
        }

    }

    /**
     * Validates every name field, fills the matching PostDevice records, and starts saveDevice
     * only when all fields pass.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSaveConfigDevice:
                // Once a duplicate name is found the flag stays cleared for the rest of the loop
                boolean isValid = true;
                // Field i and postDevices entry i are paired by index, which holds because
                // onResume adds one field per PostDevice in list order, or a single field tagged 0
                // when there is at most one.
                for (int i = 0; i < rlDeviceName.getChildCount(); i++) {
                    PostDevice mpostDevice = ((AddDeviceActivity) getActivity()).postDevices.get(i);
                    EditText deviceName = (EditText) rlDeviceName.getChildAt(i);
                    CommonUtils.hideKeyboard(getActivity(), deviceName);

                    // An empty or blank name marks that field and ends the whole loop at once, so
                    // this record and every later one keep their old data and nothing is sent.
                    if (TextUtils.isEmpty(deviceName.getText().toString().trim())) {
                        errorHelper.setError(deviceName, "Please enter device name.");
                        isValid = false;
                        break;
                    } else {
                        // Compares the trimmed name case-insensitively against each trimmed
                        // nickname in listFilterForHistory; a match only ends this inner scan, so
                        // the current record is still filled below even though the save will not
                        // happen.
                        for (HomeDevice d : NexxHomeApplication.listFilterForHistory) {
                            if (deviceName.getText().toString().trim().equalsIgnoreCase(d.getDeviceNickName().trim())) {
                                errorHelper.setError(deviceName, "A " + d.getDeviceType() + " with name " + d.getDeviceNickName() + " already exists, please provide different name.");
                                isValid = false;
                                break;
                            }
                        }
                    }
                    // Clearing happens only while isValid holds, so an error shown on an earlier
                    // attempt can stay on a later field once a duplicate has been found.
                    if (isValid)
                        errorHelper.setError(deviceName, null);

                    // Fills the device info in place: app version from preferences, the trimmed
                    // name as both device name and nickname, and the vendor device id as the MAC
                    // address.
                    DeviceInfo deviceInfoPost = mpostDevice.getDeviceInfo();
                    deviceInfoPost.setAppVer(AppPreference.getStringPreferences("prefAppVersion"));
                    deviceInfoPost.setDeviceName(deviceName.getText().toString().trim());
                    deviceInfoPost.setDeviceNickName(deviceName.getText().toString().trim());
                    // Model is the selected type's product code, or "" when that code is empty;
                    // with no selected type the model is left untouched.
                    if (((AddDeviceActivity) getActivity()).selectedDeviceType != null) {
                        deviceInfoPost.setModel(TextUtils.isEmpty(((AddDeviceActivity) getActivity()).selectedDeviceType.getProductCode()) ? "" : ((AddDeviceActivity) getActivity()).selectedDeviceType.getProductCode());
                    }
                    deviceInfoPost.setMacAddress(mpostDevice.getVendorDeviceId());
                    mpostDevice.setDeviceInfo(deviceInfoPost);
                    // The account id comes from the stored "userAccount" JSON parsed by Gson and
                    // is set only when both the stored string and the parsed id are non-empty.
                    if (!TextUtils.isEmpty(AppPreference.getStringPreferences("userAccount"))) {
                        Account account = new Gson().fromJson(AppPreference.getStringPreferences("userAccount"), Account.class);
                        if (account != null && !TextUtils.isEmpty(account.getAccountId()))
                            mpostDevice.setAccountId(account.getAccountId());
                    }

                    // Coordinates are rewritten on every tap from the latest fix, or "0.0" strings
                    // without one, which differs from the "0" the location callbacks write for a
                    // null fix.
                    if (currentLocation != null) {
                        mpostDevice.setLatitude("" + currentLocation.getLatitude());
                        mpostDevice.setLongitude("" + currentLocation.getLongitude());
                    } else {
                        mpostDevice.setLatitude("0.0");
                        mpostDevice.setLongitude("0.0");
                    }
                    ((AddDeviceActivity) getActivity()).postDevices.set(i, mpostDevice);
                }

                if (isValid) {
                    saveDevice();
                }

                break;
        }
    }

    /**
     * Builds a single LogTable entry that the request callbacks fill and save. Offline, it only
     * shows the network error and saves no log. Online, the static AddDeviceActivity.isSmartConfig
     * picks the call: false registers only the first PostDevice with registerGarageDevice, true
     * sends the whole list with registerDevices.
     */
    private void saveDevice() {
        final LogTable log = new LogTable();
        log.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
        log.setScreenName("ConfigurationDevice");
        log.setActivityName("AddDevice");

        if (NetworkUtil.isOnline(getActivity())) {
            // Each response and failure callback below dismisses this progress indicator first.
            showProgress("");

            // Paired with endTime in the callbacks to record how long the request took.
            startTime = CommonUtils.getLogTIme();
            AddDeviceActivity addDeviceActivity = (AddDeviceActivity) getActivity();
            if (!AddDeviceActivity.isSmartConfig) {
                // Takes the first record through the cached activity field, which onResume set,
                // and passes that record's device type with it.
                PostDevice postDevice = activity.postDevices.get(0);
                DeviceApiClient.registerGarageDevice(postDevice, postDevice.getDeviceType(), new ApiResponse() {
                    // The ApiResponse hands over the raw Retrofit Response, so the status code is
                    // read directly and the body is typed by the cast below.
                    @Override
                    public void onSuccess(final Object response) {
                        dismiss();
                        DialogUtil.dismissTimer();
                        Response<PostDeviceResponse> apiResponse = (Response<PostDeviceResponse>) response;
                        // A failure while filling the timing fields is only logged, so the status
                        // handling below still runs.
                        try {
                            endTime = CommonUtils.getLogTIme();
                            TimeElapsed timeElapseddate = new TimeElapsed();
                            timeElapseddate.setStarttime(startTime);
                            timeElapseddate.setEndtime(endTime);
                            log.setActivityType("NormalTrace");
                            log.setLogTimeStamp(CommonUtils.getLogTIme());
                            log.setTimeElapsed(new Gson().toJson(timeElapseddate));
                            log.setDeviceId(AppPreference.getStringPreferences(("deviceId")));
                        } catch (Exception ex1) {
                            LogUtil.displayException("SaveDeviceFragment", ex1);
                        }
                        String errorMsg;
                        // 200 with a successful body returns without saving the log; 401 saves the
                        // log, shows the unauthorized text and finishes the activity through a
                        // timer; every other case breaks to the shared save and error snackbar
                        // after the switch.
                        switch (apiResponse.code()) {
                            case 200:

                                if (apiResponse.isSuccessful()) {

                                    DialogUtil.dismissSnackbar();
                                    PostDeviceResponse postDeviceResponse = apiResponse.body();
                                    LogUtil.displayErrorLog("SaveDeviceFragment", postDeviceResponse.toString());
                                    DialogUtil.showSuccessSnackBar(getActivity(), containerSaveDeviceFragment, postDeviceResponse.getMessage());
                                    if (mListener != null) {
                                        // The response result is taken as the new device's id and
                                        // is used for both the firmware check and any later
                                        // update.
                                        final String deviceId = (String) postDeviceResponse.getResult();
                                        showProgress("Checking for Firmware update...");
                                        // Look for a pending firmware update on the newly registered device
                                        NexxHomeApplication.get_instance().checkFirmwareVersion(postDevice.getDeviceType(), deviceId, new NexxHomeApplication.OnDeviceFirmwareResponse() {
                                            // With an update pending, the user picks: Cancel ends
                                            // the flow through the listener, while Update Now
                                            // calls updateFirmware with a DeviceInfo carrying only
                                            // the device id. With nothing pending the flow ends
                                            // straight away.
                                            @Override
                                            public void onResponse(boolean isUpdateAvailable) {
                                                dismiss();
                                                if (isUpdateAvailable) {
                                                    DialogUtil.showTwoButtonDialog(getActivity(), "Update", "There's a new firmware version for " + postDevice.getDeviceType() + ", please recycle your device power and after power on press Update Now ", "Update Now", "Cancel", new DialogUtil.OnAlertOptionSelection() {
                                                        @Override
                                                        public void onNegativeButtonSelected() {
                                                            mListener.onDeviceSaved();
                                                        }

                                                        @Override
                                                        public void onPositiveButtonSelected() {
                                                            DeviceInfo deviceInfo = new DeviceInfo();
                                                            deviceInfo.setDeviceId(deviceId);
                                                            updateFirmware(deviceInfo, postDevice.getDeviceType());
                                                        }
                                                    });
                                                } else {
                                                    mListener.onDeviceSaved();
                                                }
                                            }
                                        });
                                    }
                                    // Returning here skips log.save, so a successful registration
                                    // stores no log entry; with no listener the success snackbar
                                    // is the only visible result.
                                    return;
                                } else {
                                    // Message order: the errorDescription from the error body
                                    // parsed as DeviceTypeResponse, else the status message when
                                    // there is no body, else the generic string. The log remark is
                                    // set only when the body parses without throwing.
                                    errorMsg = getString(R.string.something_went_wrong);

                                    if (apiResponse.errorBody() != null) {
                                        try {
                                            DeviceTypeResponse errDevice = new Gson().fromJson(apiResponse.errorBody().string(),
                                                    DeviceTypeResponse.class);
                                            if (!TextUtils.isEmpty(errDevice.getErrorDescription())) {
                                                errorMsg = errDevice.getErrorDescription();
                                            }
                                            log.setRemarks(errorMsg);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(apiResponse.message())) {
                                            errorMsg = apiResponse.message();
                                        }
                                    }

                                }
                                break;
                            // This branch saves the log itself because it returns before the
                            // shared save after the switch.
                            case 401:
                                errorMsg = getString(R.string.something_went_wrong);
                                if (!TextUtils.isEmpty(apiResponse.message())) {
                                    errorMsg = apiResponse.message();
                                }
                                log.setRemarks(getString(R.string.error_unauthorized));
                                log.save();
                                DialogUtil.showErrorSnackBar(getActivity(), containerSaveDeviceFragment, getString(R.string.error_unauthorized));
                                DialogUtil.finishActivityTimer(getActivity(), true);
                                return;
                            // The remark keeps the status message when there is one, while the
                            // user always sees the generic text.
                            default:
                                errorMsg = getString(R.string.something_went_wrong);
                                log.setRemarks(TextUtils.isEmpty(apiResponse.message()) ? errorMsg : apiResponse.message());
                                break;
                        }
                        // Shared tail for a 200 without a successful body and for unlisted status
                        // codes.
                        log.save();
                        DialogUtil.showErrorSnackBar(getActivity(), containerSaveDeviceFragment, errorMsg);
                    }

                    // Dismissal, logging and the snackbar all sit inside one try, so any exception
                    // there is printed and the log entry is still saved after it.
                    @Override
                    public void onFailed(Throwable throwable) {
                        try {
                            dismiss();
                            DialogUtil.dismissTimer();
                            DialogUtil.dismissSnackbar();
                            StackTraceElement[] stackTrace = throwable.getStackTrace();
                            StackTraceElement stackTraceElement = stackTrace[0];
                            LogUtil.displayErrorLog("ex msg", throwable.getLocalizedMessage());
                            LogUtil.displayErrorLog("ex class", throwable.getClass().getName());
                            LogUtil.displayErrorLog("kkkk", stackTraceElement.getClassName() + "/" + stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber());
                            String errorMsg;
                            endTime = CommonUtils.getLogTIme();
                            TimeElapsed timeElapseddate = new TimeElapsed();
                            timeElapseddate.setStarttime(startTime);
                            timeElapseddate.setEndtime(endTime);
                            log.setActivityType("Exception");
                            log.setLogTimeStamp(CommonUtils.getLogTIme());
                            log.setTimeElapsed(new Gson().toJson(timeElapseddate));
                            log.setDeviceId(AppPreference.getStringPreferences(("deviceId")));
                            // The remark is the throwable's message, or its toString when the
                            // message is null.
                            log.setRemarks(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());

                            // Retrofit reports network failures and timeouts as IOException, which
                            // get the no-network text; any other throwable gets the generic one.
                            if (throwable instanceof IOException) {
                                errorMsg = getString(R.string.error_net_not_found_no_pull);
                                DialogUtil.showErrorSnackBar(getActivity(), containerSaveDeviceFragment, errorMsg);
                            } else {
                                errorMsg = getString(R.string.something_went_wrong);
                                DialogUtil.showErrorSnackBar(getActivity(), containerSaveDeviceFragment, errorMsg);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        log.save();
                    }
                });
            } else {
                // Smart-config registration wraps the whole postDevices list in one PostDevices
                // request, with the device type taken from the activity's current PostDevice.
                PostDevices devices = new PostDevices();
                devices.setDeviceRegistration(((AddDeviceActivity) getActivity()).postDevices);

                DeviceApiClient.registerDevices(devices, activity.getPostDevice().getDeviceType(), new ApiResponse() {
                    @Override
                    public void onSuccess(final Object response) {
                        dismiss();
                        DialogUtil.dismissTimer();
                        Response<PostDeviceResponse> apiResponse = (Response<PostDeviceResponse>) response;

                        try {
                            endTime = CommonUtils.getLogTIme();
                            TimeElapsed timeElapseddate = new TimeElapsed();
                            timeElapseddate.setStarttime(startTime);
                            timeElapseddate.setEndtime(endTime);
                            log.setActivityType("NormalTrace");
                            log.setLogTimeStamp(CommonUtils.getLogTIme());
                            log.setTimeElapsed(new Gson().toJson(timeElapseddate));
                            log.setDeviceId(AppPreference.getStringPreferences(("deviceId")));
                        } catch (Exception ex1) {
                            LogUtil.displayException("SaveDeviceFragment", ex1);
                        }
                        String errorMsg;
                        switch (apiResponse.code()) {
                            case 200:

                                if (apiResponse.isSuccessful()) {

                                    DialogUtil.dismissSnackbar();
                                    PostDeviceResponse postDeviceResponse = apiResponse.body();
                                    LogUtil.displayErrorLog("SaveDeviceFragment", postDeviceResponse.toString());
                                    // A JSONArray result lists the registered devices. When its
                                    // length differs from the number sent, every sent device whose
                                    // VendorDeviceId is absent from the array is counted; for
                                    // example three sent and two matched entries give a count of 1
                                    // in the dialog. Equal lengths count as full success without
                                    // comparing ids, and a null or non-array result also counts as
                                    // success.
                                    if (postDeviceResponse.getResult() != null && postDeviceResponse.getResult() instanceof JSONArray) {
                                        JSONArray jsonArray = (JSONArray) postDeviceResponse.getResult();
                                        if (devices.getDeviceRegistration().size() != jsonArray.length()) {
                                            int i = 0;
                                            for (PostDevice dvc : devices.getDeviceRegistration()) {
                                                boolean isSuccess = false;
                                                for (int n = 0; n < jsonArray.length(); n++) {
                                                    // An entry that is not an object or lacks
                                                    // VendorDeviceId throws JSONException, which is
                                                    // printed, and that entry simply fails to match.
                                                    try {
                                                        JSONObject obj = jsonArray.getJSONObject(n);
                                                        if (dvc.getVendorDeviceId().equalsIgnoreCase(obj.getString("VendorDeviceId"))) {
                                                            isSuccess = true;
                                                            break;
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if (!isSuccess) {
                                                    i++;
                                                }
                                            }
                                            // The listener is called only once the user taps OK in
                                            // this dialog.
                                            DialogUtil.showOkButtonDialogWithNavigation(getActivity(), "Ok", "Register", postDeviceResponse.getMessage() + " and " + i + " devices not regitered on cloud try to re-register after some time.", new DialogUtil.OnOkOptionSelected() {
                                                @Override
                                                public void onOkClicked() {
                                                    if (mListener != null) {
                                                        mListener.onDeviceSaved();
                                                    }
                                                }
                                            });
                                            return;
                                        } else {
                                            DialogUtil.showSuccessSnackBar(getActivity(), containerSaveDeviceFragment, postDeviceResponse.getMessage());
                                            if (mListener != null) {
                                                mListener.onDeviceSaved();
                                            }
                                            return;
                                        }
                                    } else {
                                        DialogUtil.showSuccessSnackBar(getActivity(), containerSaveDeviceFragment, postDeviceResponse.getMessage());
                                        if (mListener != null) {
                                            mListener.onDeviceSaved();
                                        }
                                        return;
                                    }
                                } else {
                                    errorMsg = getString(R.string.something_went_wrong);

                                    if (apiResponse.errorBody() != null) {
                                        try {
                                            DeviceTypeResponse errDevice = new Gson().fromJson(apiResponse.errorBody().string(),
                                                    DeviceTypeResponse.class);
                                            if (!TextUtils.isEmpty(errDevice.getErrorDescription())) {
                                                errorMsg = errDevice.getErrorDescription();
                                            }
                                            log.setRemarks(errorMsg);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(apiResponse.message())) {
                                            errorMsg = apiResponse.message();
                                        }
                                    }

                                }
                                break;
                            case 401:
                                errorMsg = getString(R.string.something_went_wrong);
                                if (!TextUtils.isEmpty(apiResponse.message())) {
                                    errorMsg = apiResponse.message();
                                }
                                log.setRemarks(getString(R.string.error_unauthorized));
                                log.save();
                                DialogUtil.showErrorSnackBar(getActivity(), containerSaveDeviceFragment, getString(R.string.error_unauthorized));
                                DialogUtil.finishActivityTimer(getActivity(), true);
                                return;
                            default:
                                errorMsg = getString(R.string.something_went_wrong);
                                log.setRemarks(TextUtils.isEmpty(apiResponse.message()) ? errorMsg : apiResponse.message());
                                break;
                        }
                        log.save();
                        DialogUtil.showErrorSnackBar(getActivity(), containerSaveDeviceFragment, errorMsg);
                    }

                    // Same handling as the single-device failure path, except that the remark is
                    // set only for IOException, to "Request time out."; other throwables leave the
                    // remark unset.
                    @Override
                    public void onFailed(Throwable throwable) {
                        try {
                            dismiss();
                            DialogUtil.dismissTimer();
                            DialogUtil.dismissSnackbar();
                            StackTraceElement[] stackTrace = throwable.getStackTrace();
                            StackTraceElement stackTraceElement = stackTrace[0];
                            LogUtil.displayErrorLog("ex msg", throwable.getLocalizedMessage());
                            LogUtil.displayErrorLog("ex class", throwable.getClass().getName());
                            LogUtil.displayErrorLog("kkkk", stackTraceElement.getClassName() + "/" + stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber());
                            String errorMsg;
                            endTime = CommonUtils.getLogTIme();
                            TimeElapsed timeElapseddate = new TimeElapsed();
                            timeElapseddate.setStarttime(startTime);
                            timeElapseddate.setEndtime(endTime);
                            log.setActivityType("Exception");
                            log.setLogTimeStamp(CommonUtils.getLogTIme());
                            log.setTimeElapsed(new Gson().toJson(timeElapseddate));
                            log.setDeviceId(AppPreference.getStringPreferences(("deviceId")));

                            if (throwable instanceof IOException) {
                                log.setRemarks("Request time out.");
                                errorMsg = getString(R.string.error_net_not_found_no_pull);
                                DialogUtil.showErrorSnackBar(getActivity(), containerSaveDeviceFragment, errorMsg);
                            } else {
                                errorMsg = getString(R.string.something_went_wrong);
                                DialogUtil.showErrorSnackBar(getActivity(), containerSaveDeviceFragment, errorMsg);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        log.save();
                    }
                });
            }
        } else {
            // Offline: no progress indicator, no request and no log entry.
            DialogUtil.showErrorSnackBar(getActivity(), containerSaveDeviceFragment, getString(R.string.error_net_not_found_no_pull));
        }
    }


    /**
     * Implemented by the host to learn that the flow here has ended, whether after registration,
     * after the firmware dialogs, or after the user dismissed them.
     */
    public interface OnDeviceSaveListener {
        void onDeviceSaved();
    }

    /**
     * The listener is read from getActivity() rather than the parameter; a host that does not
     * implement the interface leaves mListener null, and the failed cast is swallowed.
     */
    @Override
    public void onAttach(Activity activity) {
        try {
            mListener = (OnDeviceSaveListener) getActivity();
        } catch (ClassCastException e) {

        }
        super.onAttach(activity);
    }


    /**
     * Relies on setUpGClient having already run in onActivityCreated, so locationManager is set
     * before the first pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        locationManager.stopLocationUpdates();
    }

    /**
     * Refreshes the activity reference, rebuilds the location manager, swaps the hint text when
     * the pending device has connection info, and rebuilds every name field from postDevices, so
     * text typed before a pause is replaced by the default names.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            activity = (AddDeviceActivity) getActivity();
        }
        // Each resume sets up a new BKLocationManager in place of the one created in
        // onActivityCreated or at the last resume; onPause stops its updates.
        setUpGClient();
        // Non-empty connection info on the current PostDevice switches tvSetWifi to a different
        // message.
        if (!TextUtils.isEmpty(activity.getPostDevice().getConnectionInfo())) {
            if (getView() != null)
                ((TextView) getView().findViewById(R.id.tvSetWifi)).setText(getString(R.string.msg_on_cloud_ble));
        }
        // Any exception while building the fields is only logged, and the progress value of 10 is
        // then not set.
        try {
            rlDeviceName.removeAllViews();
            // More than one device: one field per PostDevice, each tagged with its list index.
            if (activity.postDevices.size() > 1) {
                for (int i = 0; i < activity.postDevices.size(); i++) {
                    EditText deviceName = new EditText(getActivity());
                    deviceName.setBackgroundResource(R.drawable.device_name_inputbox);
                    deviceName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    deviceName.setHint(getString(R.string.hint_device_name));
                    deviceName.setPadding(15, 0, 10, 0);
                    deviceName.setSingleLine(true);
                    deviceName.setHintTextColor(getResources().getColor(R.color.c_7f98bb, null));
                    deviceName.setTextColor(getResources().getColor(R.color.black, null));
                    deviceName.setTextSize(16);
                    // A default name is filled in only when the logged-in user has a non-empty
                    // full name; its first space-separated word is used.
                    if (NexxHomeApplication.getLoggedInUser() != null && !TextUtils.isEmpty(NexxHomeApplication.getLoggedInUser().getUserFullName())) {
                        String name = NexxHomeApplication.getLoggedInUser().getUserFullName();
                        String[] names = NexxHomeApplication.getLoggedInUser().getUserFullName().split(" ");
                        // A name made only of spaces splits into an empty array, which leaves the
                        // whole string as the name.
                        if (names != null && names.length > 0) {
                            name = names[0];
                        }
                        if (getActivity() != null) {
                            // The first field has no number and later fields add their index. The
                            // device type is lowercased with "nexx" removed, so a first name "A"
                            // and a type ending in "Plug" give "A's home plug" and then "A's home
                            // plug 1".
                            if (i > 0) {
                                if (activity.getPostDevice() != null) {
                                    // Assumes the current PostDevice has a non-null device type,
                                    // since it is lowercased without a check.
                                    String deviceType = activity.getPostDevice().getDeviceType().toLowerCase().replace("nexx", "");
                                    if ("NexxGarage".equalsIgnoreCase(activity.getPostDevice().getDeviceType()))
                                        deviceName.setText(name + "'s home " + deviceType + " " + i);
                                    else if ("NexxPlug".equalsIgnoreCase(activity.getPostDevice().getDeviceType()))
                                        deviceName.setText(name + "'s home " + deviceType + " " + i);
                                    else if ("NexxGate".equalsIgnoreCase(activity.getPostDevice().getDeviceType()))
                                        deviceName.setText(name + "'s home " + deviceType + " " + i);
                                    else
                                        deviceName.setText(name + "'s home " + deviceType + " " + i);
                                }
                            } else {
                                if (activity.getPostDevice() != null) {
                                    String deviceType = activity.getPostDevice().getDeviceType().toLowerCase().replace("nexx", "");
                                    // At index 0 only the type compared third adds the index as
                                    // well, giving a name that ends in " 0".
                                    if ("NexxGarage".equalsIgnoreCase(activity.getPostDevice().getDeviceType()))
                                        deviceName.setText(name + "'s home " + deviceType);
                                    else if ("NexxPlug".equalsIgnoreCase(activity.getPostDevice().getDeviceType()))
                                        deviceName.setText(name + "'s home " + deviceType);
                                    else if ("NexxGate".equalsIgnoreCase(activity.getPostDevice().getDeviceType()))
                                        deviceName.setText(name + "'s home " + deviceType + " " + i);
                                    else
                                        deviceName.setText(name + "'s home " + deviceType);
                                }
                            }
                        }
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 10, 0, 10);
                    deviceName.setTag(i);
                    rlDeviceName.addView(deviceName, layoutParams);
                }
            } else {
                // Covers a single device, and also an empty postDevices list, with one field
                // tagged 0.
                EditText deviceName = new EditText(getActivity());
                deviceName.setBackgroundResource(R.drawable.device_name_inputbox);
                deviceName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                deviceName.setHint(getString(R.string.hint_device_name));
                deviceName.setPadding(15, 0, 10, 0);
                deviceName.setSingleLine(true);
                deviceName.setHintTextColor(getResources().getColor(R.color.c_7f98bb, null));
                deviceName.setTextColor(getResources().getColor(R.color.black, null));
                deviceName.setTextSize(16);
                if (NexxHomeApplication.getLoggedInUser() != null && !TextUtils.isEmpty(NexxHomeApplication.getLoggedInUser().getUserFullName())) {
                    String name = NexxHomeApplication.getLoggedInUser().getUserFullName();
                    String[] names = NexxHomeApplication.getLoggedInUser().getUserFullName().split(" ");
                    // The same check as in the multi-device branch: a name made only of spaces
                    // leaves the whole string in use.
                    if (names.length > 0) {
                        name = names[0];
                    }
                    if (getActivity() != null) {
                        if (activity.getPostDevice() != null) {
                            String deviceType = activity.getPostDevice().getDeviceType().toLowerCase().replace("nexx", "");
                            if (("NexxGarage".equalsIgnoreCase(activity.getPostDevice().getDeviceType())))
                                deviceName.setText(name + "'s home " + deviceType);
                            else if (("NexxPlug".equalsIgnoreCase(activity.getPostDevice().getDeviceType())))
                                deviceName.setText(name + "'s home " + deviceType);
                            else if (("NexxGate".equalsIgnoreCase(activity.getPostDevice().getDeviceType())))
                                deviceName.setText(name + "'s home " + deviceType);
                            else
                                deviceName.setText(name + "'s home " + deviceType);
                        }
                    }
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 10, 0, 10);
                deviceName.setTag(0);
                rlDeviceName.addView(deviceName, layoutParams);
            }
            pbConfig.setProgress(10);
        } catch (Exception e) {
            LogUtil.displayException("SaveDeviceFragment", e);
        }

    }

    @Override
    public void setUserVisibleHint(boolean b) {
        super.setUserVisibleHint(b);
    }

    /**
     * Retry calls updateFirmware again with the same arguments; Cancel shows a contact-support
     * notice whose OK button ends the flow through the listener.
     */
    final void retryUpdate(final DeviceInfo devices, final String eventType) {
        DialogUtil.showTwoButtonDialog(getActivity(), "Update failed", "Firmware updated failed, please try again ", "Retry", "Cancel", new DialogUtil.OnAlertOptionSelection() {
            @Override
            public void onNegativeButtonSelected() {
                DialogUtil.showOkButtonDialogWithNavigation(getActivity(), "Ok", "Contact support", "Please contact support if you are having issue updating the device firmware.", new DialogUtil.OnOkOptionSelected() {
                    @Override
                    public void onOkClicked() {
                        mListener.onDeviceSaved();
                    }
                });

            }

            @Override
            public void onPositiveButtonSelected() {
                updateFirmware(devices, eventType);
            }
        });
    }

    /**
     * Sends the update request with the progress message showing. On success it resets the poll
     * counter and starts the polling timer, and the progress stays up until checkFirmWare decides;
     * on failure it logs the error, dismisses the progress and offers a retry.
     */
    final void updateFirmware(final DeviceInfo device, final String eventType) {
        String startTime_device = CommonUtils.getLogTIme();

        showProgress("The firmware is in the process of updating.  This may take up to 5 minutes to complete.");
        DeviceApiClient.updateFirmaware(device, eventType, new ApiResponse<Response<CommonResponse>>() {
            @Override
            public void onSuccess(Response<CommonResponse> response) {
                TraceUtil.saveNormalLog("DeviceDeviceInfo", "SettingDeviceUpdate", startTime_device, CommonUtils.getLogTIme(), "Update response " + response);

                // Each update attempt restarts the count from zero, so a retried update gets the
                // full polling window again.
                firmwareVersionCheckCount = 0;
                // Poll the firmware version every 10 seconds while the update runs
                timer = new CountDownTimer(290000L, 10000L) {
                    // With 290000 ms total and a 10000 ms interval the timer ticks about every ten
                    // seconds, and each tick adds 10 to the count, so it roughly tracks elapsed
                    // seconds. Ticks that come while the activity is gone or finishing do nothing,
                    // but the timer keeps running.
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    checkFirmWare(device, eventType);
                                }
                            });
                            return;
                        }

                    }

                    // Forcing the count to 300 makes the closing check give up at once and offer a
                    // retry without another query.
                    @Override
                    public void onFinish() {
                        firmwareVersionCheckCount = 300;
                        checkFirmWare(device, eventType);
                    }
                };
                // Ticks keep calling checkFirmWare until a check reports no pending update and
                // cancels the timer, or until onFinish.
                timer.start();

            }

            @Override
            public void onFailed(Throwable throwable) {
                TraceUtil.saveExceptionLog("DeviceDeviceInfo", "SettingDeviceUpdate", startTime_device, CommonUtils.getLogTIme(), "Update response ", "Error : " + throwable.getMessage());
                dismiss();
                retryUpdate(device, eventType);
            }
        });
    }

    /**
     * Gives up at once when the count is 300 or more. Otherwise it adds 10 and asks whether an
     * update is still pending, where no pending update means the new firmware is in place.
     */
    final void checkFirmWare(final DeviceInfo device, final String eventType) {
        if (firmwareVersionCheckCount >= 300) {
            dismiss();
            retryUpdate(device, eventType);
            return;
        }
        firmwareVersionCheckCount = (firmwareVersionCheckCount + 10);
        NexxHomeApplication.get_instance().checkFirmwareVersion(eventType, device.getDeviceId(), new NexxHomeApplication.OnDeviceFirmwareResponse() {
            @Override
            public void onResponse(boolean isUpdateAvailable) {
                // Cancelling and clearing the timer stops further ticks, so the success dialog
                // appears only once.
                if (!isUpdateAvailable) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = null;
                    dismiss();
                    DialogUtil.showOkButtonDialogWithNavigation(getActivity(), "Ok", "Update success", "Firmware update successfully", new DialogUtil.OnOkOptionSelected() {
                        @Override
                        public void onOkClicked() {
                            mListener.onDeviceSaved();
                        }
                    });
                } else {
                    // A pending update ends polling only when this check raised the count to
                    // exactly 300: a check that started at 290 shows the retry dialog, while one
                    // that started at 280 waits for the next tick.
                    if (firmwareVersionCheckCount == 300) {
                        dismiss();
                        retryUpdate(device, eventType);
                    }
                }
            }
        });
    }
}
