/*
 * Shows the catalogue of device types in a grid and sends the chosen type on to the add-device
 * screen. On creation it prompts for location or Bluetooth, then fetches the types from the server
 * into both the adapter's list and a filtered list on the application class. A tap on a Bluetooth
 * LE product first starts location updates and, if Bluetooth is off, asks the system to enable it.
 * The add-device screen opens from the Bluetooth result instead, with the tapped index kept in
 * selectedIndex. A successful result from either launched screen finishes this one.
 */
package com.dranetix.nexxhome.activities.adddevice;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.dranetix.nexxhome.BKLocationManager;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.adapters.ProductTypeAdapter;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.interfaces.OnRecyclerItemSelection;
import com.dranetix.nexxhome.models.DeviceType;
import com.dranetix.nexxhome.models.DeviceTypeResponse;
import com.dranetix.nexxhome.utils.BLEManager;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

public class SelectProductActivity extends BaseActivity implements OnRecyclerItemSelection {
    public static final int PERMISSION_ALL = 1;
    private static final int ENABLE_BT_REQ = 0;
    private static final int REQUEST_CHECK_SETTINGS_GPS = 1;
    private boolean mIsScanning = false;
    private RelativeLayout containerFragmentSelectDevice;
    /**
     * Row of the BLE product waiting on the Bluetooth enable prompt, read back in
     * onActivityResult; -1 when no such request is pending.
     */
    private int selectedIndex = -1;
    private boolean isVisible = false;
    private GoogleApiClient googleApiClient;
    /**
     * Latest fix delivered by the location callback in setUpGClient; it stays null until the first
     * update arrives.
     */
    private Location mylocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_select_device);
        containerFragmentSelectDevice = findViewById(R.id.containerFragmentSelectDevice);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        TextView tvDeviceTitle = findViewById(R.id.tvDeviceTitle);
        tvDeviceTitle.setText("Select Device");
        findViewById(R.id.tvDeviceSettingSave).setVisibility(View.GONE);
        TextView tvDeviceSettingBack = findViewById(R.id.tvDeviceSettingBack);
        tvDeviceSettingBack.setText(getString(R.string.cancel));
        tvDeviceSettingBack.setVisibility(View.GONE);
        rvProductType = findViewById(R.id.rvProductType);
        // Starts with two columns; applyGridSpanForOrientation below may replace this manager with
        // a three-column one for landscape.
        rvProductType.setLayoutManager(new GridLayoutManager(this, 2));
        rvProductType.setHasFixedSize(true);
        listDeviceType = new ArrayList<>();
        // The adapter keeps this same list instance, so the fetch later clears and refills it in
        // place rather than replacing the reference.
        productTypeAdapter = new ProductTypeAdapter(this, listDeviceType, this);
        rvProductType.setAdapter(productTypeAdapter);
        applyGridSpanForOrientation(getResources().getConfiguration());
        BLEManager bleManager = BLEManager.getInstance();
        bleManager.intializeBLEManager(this, "");
        // Location is checked first; the BLE enable call runs only when location is already on, so
        // a device with both off sees only the location dialog here.
        if (!bleManager.isLocationOn()) {
            String message="Please enable location service and allow permission.";
            // On Android 10 (API 29) and later the prompt asks for the all-the-time location
            // setting instead of plain permission.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                message="Please enable location service and set permission 'access GPS all time";
            }
            DialogUtil.showBLELocationPermissionButtonDialog(SelectProductActivity.this, "Setting", "Bluetooth",message);
        } else if (!bleManager.isConnected()) {
            bleManager.enableBLE();
        }
        // The product list is fetched whatever the outcome of the location and Bluetooth checks
        // above.
        getProductTypes();
    }

    private RecyclerView rvProductType;
    private ProductTypeAdapter productTypeAdapter;
    private ArrayList<DeviceType> listDeviceType;

    /**
     * Each call installs a fresh GridLayoutManager: three columns in landscape, two in portrait,
     * e.g. rotating to landscape turns a six-item list into two rows of three. Any other
     * orientation value leaves the current manager in place.
     */
    void applyGridSpanForOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rvProductType.setLayoutManager(new GridLayoutManager(this, 3));
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rvProductType.setLayoutManager(new GridLayoutManager(this, 2));
        }

    }

    /**
     * With no network it only shows a snackbar and sends no request; otherwise it shows progress
     * and a timer, and both callbacks dismiss them before handling the outcome.
     */
    private void getProductTypes() {

        if (NetworkUtil.isOnline(this)) {
            showProgress("");
            // Captured before the call so each trace log records the request's start and end
            // times.
            String strStartTimte = CommonUtils.getLogTIme();
            DialogUtil.startTimer(this, containerFragmentSelectDevice);
            DeviceApiClient.getDeviceType(new ApiResponse<Response<DeviceTypeResponse>>() {
                @Override
                public void onFailed(Throwable throwable) {
                    try {
                        dismiss();
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        // An IOException is reported as a network problem and logged as a timeout;
                        // any other throwable gets the generic error message.
                        if (throwable instanceof IOException) {
                            TraceUtil.saveExceptionLog("SelectDevice", "AddDevice", strStartTimte, CommonUtils.getLogTIme(), "time out ", throwable.getLocalizedMessage());
                            DialogUtil.showErrorSnackBar(SelectProductActivity.this, containerFragmentSelectDevice,
                                    getString(R.string.error_net_not_found_no_pull));

                        } else {
                            TraceUtil.saveExceptionLog("SelectDevice", "AddDevice", strStartTimte, CommonUtils.getLogTIme(), "api error ", throwable.getLocalizedMessage());
                            DialogUtil.showErrorSnackBar(SelectProductActivity.this, containerFragmentSelectDevice,
                                    getString(R.string.something_went_wrong));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onSuccess(Response<DeviceTypeResponse> result) {
                    dismiss();
                    DialogUtil.dismissTimer();
                    DeviceTypeResponse dObject = result.body();
                     /* hit api and check status code */
                    String strMessage = "";
                    if (result.code() == 200) {
                        // Always true when the code is 200, since Retrofit treats 2xx codes as
                        // successful.
                        if (result.isSuccessful()) {

                            DialogUtil.dismissSnackbar();
                            if (dObject != null)
                                LogUtil.displayErrorLog("", dObject.toString());
                            if (dObject != null && dObject.getListDeviceType() != null && dObject.getListDeviceType().size() > 0) {
                                // The shared list on the application class is cleared and then
                                // refilled with only the entries not marked coming soon, while the
                                // grid below receives every entry, coming-soon ones included.
                                NexxHomeApplication.listProductType.clear();
                                ArrayList<DeviceType> list = new ArrayList<DeviceType>();
                                for (DeviceType deviceType : dObject.getListDeviceType()) {
                                    if (deviceType.isCommingsoon() == false) {
                                        list.add(deviceType);
                                    }
                                }
                                NexxHomeApplication.listProductType.addAll(list);

                                listDeviceType.clear();
                                listDeviceType.addAll(dObject.getListDeviceType());

                                productTypeAdapter.notifyDataSetChanged();
                                TraceUtil.saveNormalLog("SelectDevice", "AddDevice", strStartTimte, CommonUtils.getLogTIme(), "Device List success");
                            } else if (dObject != null) {
                                TraceUtil.saveExceptionLog("SelectDevice", "AddDevice", strStartTimte, CommonUtils.getLogTIme(), "Device List failed", dObject.getError());
                            } else {
                                // With no body, the message falls back in order: the error
                                // description parsed from the error body as JSON, then the HTTP
                                // status message, then the generic string.
                                strMessage = getString(R.string.something_went_wrong);
                                if (result.errorBody() != null) {
                                    try {
                                        DeviceTypeResponse errorResponse = new Gson().fromJson(result.errorBody().string(), DeviceTypeResponse.class);
                                        if (!TextUtils.isEmpty(errorResponse.getErrorDescription())) {
                                            strMessage = errorResponse.getErrorDescription();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (!TextUtils.isEmpty(result.message())) {
                                    strMessage = result.message();
                                }
                                DialogUtil.showErrorSnackBar(SelectProductActivity.this, containerFragmentSelectDevice, strMessage);
                                TraceUtil.saveExceptionLog("SelectDevice", "AddDevice", strStartTimte, CommonUtils.getLogTIme(), "Device List failed " + strMessage, result.message());
                            }
                        }
                    } else {
                        // Any non-200 code shows the generic message to the user, while the trace
                        // log also carries the HTTP status message when one is present.
                        strMessage = getString(R.string.something_went_wrong);
                        String errorMessage = TextUtils.isEmpty(result.message()) ? strMessage : result.message();
                        TraceUtil.saveExceptionLog("SelectDevice", "AddDevice", strStartTimte, CommonUtils.getLogTIme(), "Device List failed " + strMessage, errorMessage);
                        DialogUtil.showErrorSnackBar(SelectProductActivity.this, containerFragmentSelectDevice, strMessage);
                    }
                }

            });
        } else {
            DialogUtil.showErrorSnackBar(this, containerFragmentSelectDevice,
                    getString(R.string.error_net_not_found_no_pull));
        }

    }

    //if bluetooth is not enable
    private void showBLEDialog() {
        Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The user's answer arrives in onActivityResult under ENABLE_BT_REQ.
        startActivityForResult(enableBTIntent, ENABLE_BT_REQ);

    }

    //check whether bluetooth is enabled
    private boolean isBLEEnabled() {
        BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // A null adapter means the device has no Bluetooth, which counts as disabled.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    //check device support bluetooth or not
    private void isBLESupported() {
        // Use this check to determine whether BLE is supported on the device.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Only warns; the caller still carries on with the Bluetooth check and the add-device
            // flow.
            DialogUtil.showErrorSnackBar(this, containerFragmentSelectDevice,
                    getString(R.string.no_ble));
        }
    }

    /**
     * Builds a new location manager on every call and either requests the missing permissions or
     * starts updates. Location failures are ignored and mylocation keeps its last value.
     */
    private synchronized void setUpGClient() {
        BKLocationManager locationManager = new BKLocationManager(SelectProductActivity.this);
        locationManager.setmLocationCallback(new BKLocationManager.LocationMangerCallBack() {
            @Override
            public void onLocationUpdate(Location messageModel) {
                mylocation = messageModel;
            }

            @Override
            public void onLocationFailed(String errorMessage) {

            }
        });
        if (!locationManager.checkPermissions()) {
            locationManager.requestPermissions();
        } else {
            locationManager.startLocationUpdates();
        }
    }

    //checks whether fine location permission is granted
    public boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_ALL: {
                // An empty result array, as when the request is interrupted, goes to the same
                // snackbar as a denial.
                if (grantResults.length > 0) {

                    boolean foregroundpermision = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean backgroundPermision = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if(foregroundpermision || backgroundPermision ) {
                        // Returns so the permission-required snackbar below is shown only when the
                        // permission was not granted.
                        setUpGClient();
                        return;
                    }
                }
                DialogUtil.showErrorSnackBar(SelectProductActivity.this, containerFragmentSelectDevice,
                        getString(R.string.location_required_permission));
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the column count in case the orientation changed while another screen was in
        // front.
        applyGridSpanForOrientation(getResources().getConfiguration());

    }

    private void checkPermissions() {
        if (!checkPermission()) {// Ask for permission
            // The answer comes back in onRequestPermissionsResult under PERMISSION_ALL, which
            // starts location updates on a grant.
            ActivityCompat.requestPermissions(SelectProductActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ALL);
        } else {
            setUpGClient();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyGridSpanForOrientation(newConfig);
    }

    void openAddDevice(int selectedIndex) {
        // selectedIndex must be a valid row; -1 would make this get throw
        // IndexOutOfBoundsException.
        DeviceType deviceType = listDeviceType.get(selectedIndex);
        Intent intent = new Intent(SelectProductActivity.this, AddDeviceActivity.class);
        // The whole DeviceType object goes to the add-device screen under the key "DeviceType".
        intent.putExtra("DeviceType", deviceType);
        // Request code 4001 is matched in onActivityResult, where RESULT_OK finishes this screen.
        startActivityForResult(intent, 4001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS_GPS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Location setup restarts only on RESULT_OK; a cancel is ignored.
                        setUpGClient();
                        break;

                    case Activity.RESULT_CANCELED:
                        break;
                }
                break;
            case ENABLE_BT_REQ:
                if (resultCode == RESULT_OK) {
                    // Example: the user taps the BLE product at row 2 with Bluetooth off,
                    // selectedIndex becomes 2, and accepting the prompt opens the add-device
                    // screen for row 2. Declining opens nothing.
                    openAddDevice(selectedIndex);

                }
                // falls through to also finish on success
            case 4001:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
        }


    }

    @Override
    public void onItemSelected(int position) {

        LogUtil.displayErrorLog("selected device==", listDeviceType.get(position).toString());
        // Saved before the type check so the Bluetooth result path in onActivityResult knows which
        // row to open.
        selectedIndex = position;
        // A BLE product keeps selectedIndex, starts location updates and prompts to turn Bluetooth
        // on if it is off. When Bluetooth is off, the add-device screen is opened from the
        // Bluetooth result instead of straight away below.
        if (CommonUtils.getConfigurationType(listDeviceType.get(position).getProductCode()) == CommonUtils.ConfigurationType.BLE) {
            setUpGClient();
            isBLESupported();
            if (!isBLEEnabled()) {
                showBLEDialog();
                return;
            }
        } else {
            // An UNKNOWN configuration type does nothing on tap: no screen opens and selectedIndex
            // keeps the tapped position.
            if (CommonUtils.getConfigurationType(listDeviceType.get(position).getProductCode()) == CommonUtils.ConfigurationType.UNKNOWN) {
                return;
            }
            // Non-BLE products open the add-device screen directly below, so no pending selection
            // is kept.
            selectedIndex = -1;
        }
        // Also reached by BLE products when Bluetooth is already on, without passing through the
        // enable prompt.
        openAddDevice(position);
    }
}
