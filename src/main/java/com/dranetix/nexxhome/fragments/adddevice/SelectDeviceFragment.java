/*
 * Shows the device types a user can add in a grid, loads them from the device-type API, and hands
 * the tapped type to the host activity through OnDeviceSelectionListener. The API call writes a
 * LogTable row with start and end times and shows error snackbars, and a success fills both the
 * grid list and the application-wide NexxHomeApplication.listProductType. A tapped type is sent to
 * the host at once unless its configuration type is BLE; for BLE the index is held in
 * selectedIndex and sent by the first location update from BKLocationManager. mListener acts as a
 * one-shot gate: it is cleared after each send and set again on attach or when the page becomes
 * visible. onCreateView must run before getProductTypes, because the list, adapter and snackbar
 * container are created there.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.dranetix.nexxhome.BKLocationManager;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.adapters.ProductTypeAdapter;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.fragments.BaseFragment;
import com.dranetix.nexxhome.interfaces.OnRecyclerItemSelection;
import com.dranetix.nexxhome.models.DeviceType;
import com.dranetix.nexxhome.models.DeviceTypeResponse;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

public class SelectDeviceFragment extends BaseFragment implements OnRecyclerItemSelection,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Request code sent with the Bluetooth enable prompt; onActivityResult reacts only to
     * REQUEST_CHECK_SETTINGS_GPS, so the outcome of this prompt changes nothing here.
     */
    private static final int ENABLE_BT_REQ = 0;
    /**
     * Permission request code matched in onRequestPermissionsResult; it has the same value as
     * REQUEST_CHECK_SETTINGS_GPS, but the two return through different callbacks, so they cannot
     * be confused.
     */
    public static final int PERMISSION_ALL = 1;
    private static final int REQUEST_CHECK_SETTINGS_GPS = 1;
    private static final String TAG = SelectDeviceFragment.class.getSimpleName();
    private RelativeLayout containerFragmentSelectDevice;
    private RecyclerView rvProductType;
    /**
     * Host activity as listener. It is cleared after every send, so a selection reaches the host
     * at most once until onAttach or setUserVisibleHint(true) sets it again.
     */
    private OnDeviceSelectionListener mListener;
    /**
     * Set just before the type request and serialized with endTime into the TimeElapsed JSON of
     * the log row.
     */
    private String startTime = "";
    private String endTime = "";
    private ProductTypeAdapter productTypeAdapter;
    /**
     * Backs productTypeAdapter and is created in onCreateView, so it is null until the view
     * exists; setUserVisibleHint checks getView() before reading it.
     */
    private ArrayList<DeviceType> listDeviceType;
    private boolean mIsScanning = false;
    private GoogleApiClient googleApiClient;
    //for getting device location
    private Location mylocation;
    /**
     * Grid position of a BLE type waiting for a location fix, or -1 when nothing is waiting; the
     * BKLocationManager callback sends only for an index from 0 up to size minus 1.
     */
    private int selectedIndex = -1;
    /**
     * Copy of the last setUserVisibleHint value; it decides whether onActivityCreated loads the
     * types and whether onResume resets the column count.
     */
    private boolean isVisible = false;
    /**
     * BKLocationManager from the latest BLE tap; each tap stops and replaces it, and onDestroy
     * stops it.
     */
    private BKLocationManager locationManager;

    public SelectDeviceFragment() {
        // Required empty public constructor
    }

    /**
     * Asks for fine location if it is not held yet; the answer arrives under PERMISSION_ALL in
     * onRequestPermissionsResult, which calls getMyLocation on grant.
     */
    private void checkPermissions() {
        if (!checkPermission()) {
            String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, PERMISSION_ALL);
        } else {
            getMyLocation();
        }
    }

    /**
     * Does nothing unless googleApiClient exists, is connected and fine location is granted. It
     * reads the last known fix, registers this fragment for high-accuracy updates, then checks the
     * device location settings; the async result either sends the pending selection or opens the
     * system resolution dialog.
     */
    private void getMyLocation() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            int permissionLocation = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                FusedLocationProviderApi locationProviderApi = LocationServices.FusedLocationApi;
                mylocation = locationProviderApi.getLastLocation(googleApiClient);
                LocationRequest locationRequest = new LocationRequest();
                // A 3000 ms interval and fastest interval mean updates arrive about every three
                // seconds and no faster.
                locationRequest.setInterval(3000);
                locationRequest.setFastestInterval(3000);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                // Makes the settings dialog appear without a "never" choice, so the user can only
                // accept or cancel.
                builder.setAlwaysShow(true);
                // These updates go to onLocationChanged, which ignores them; this path sends the
                // selection from the settings callback below instead.
                locationProviderApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
                result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult result) {
                        final Status status = result.getStatus();
                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SUCCESS:
                                // All location settings are satisfied. The client can initialize location
                                // requests here.
                                int permissionLocation = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                                if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                                    mylocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                                    if (mListener != null && listDeviceType.size() > selectedIndex) {
                                        mListener.onDeviceSelected(listDeviceType.get(selectedIndex));
                                    }
                                    // The listener is cleared even when nothing was sent, so later
                                    // settings results cannot send again until it is set again.
                                    mListener = null;

                                }
                                break;
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                // Location settings are not satisfied. But could be fixed by showing the user
                                // a dialog.
                                try {
                                    // Show the dialog by calling startResolutionForResult(),
                                    // and check the result in onActivityResult().
                                    status.startResolutionForResult(getActivity(), SelectDeviceFragment.REQUEST_CHECK_SETTINGS_GPS);
                                } catch (IntentSender.SendIntentException e) {
                                    // Ignore the error.
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                // Location settings are not satisfied. However, we have no way to fix the
                                // settings so we won't show the dialog.
                                break;
                        }
                    }
                });

            }
        }
    }

    /**
     * Fetches the type list and records one LogTable row per request. When offline, only a
     * snackbar is shown and no row is saved. Online, a progress dialog and an alert timer are
     * started, and each callback closes them.
     */
    private void getProductTypes() {
        final LogTable logTable = new LogTable();
        logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
        logTable.setScreenName("SelectDevice");
        logTable.setActivityName("AddDevice");
        if (NetworkUtil.isOnline(getActivity())) {
            /*
             * YES NETWORK AVAILABLE
             * */
            showProgress("");
            startTime = CommonUtils.getLogTIme();
            //Starting timer to show error alert
            DialogUtil.startTimer(getActivity(), containerFragmentSelectDevice);
            DeviceApiClient.getDeviceType(new ApiResponse() {
                @Override
                public void onFailed(Throwable throwable) {
                    try {
                        dismiss();
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        // Reads the top stack frame for the log. Any exception in this block,
                        // including an empty stack trace, drops to the catch, and the row is still
                        // saved below.
                        StackTraceElement element = throwable.getStackTrace()[0];
                        LogUtil.displayErrorLog("ex msg", throwable.getLocalizedMessage());
                        LogUtil.displayErrorLog("ex class", throwable.getClass().getName());
                        LogUtil.displayErrorLog("kkkk", element.getClassName() + "/" + element.getMethodName() + ":" + element.getLineNumber());
                        endTime = CommonUtils.getLogTIme();
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(startTime);
                        timeElapsed.setEndtime(endTime);
                        logTable.setActivityType("Exception");
                        String timeStamp = CommonUtils.getLogTIme();
                        logTable.setLogTimeStamp(timeStamp);
                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        // An IOException, such as a timeout or lost connection, gets the network
                        // message and a "Request time out." remark; any other throwable gets the
                        // generic message and no remark.
                        if (throwable instanceof IOException) {
                            logTable.setRemarks("Request time out.");
                            DialogUtil.showErrorSnackBar(getActivity(), containerFragmentSelectDevice,
                                    getString(R.string.error_net_not_found_no_pull));
                        } else {
                            DialogUtil.showErrorSnackBar(getActivity(), containerFragmentSelectDevice,
                                    getString(R.string.something_went_wrong));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Saved outside the try so that a row is written even when filling its fields
                    // failed partway.
                    logTable.save();
                }

                @Override
                public void onSuccess(Object body) {
                    try {
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DialogUtil.dismissTimer();
                    // Unchecked cast: the ApiResponse body is expected to be a Retrofit Response
                    // wrapping DeviceTypeResponse.
                    Response response = ((Response<DeviceTypeResponse>) (body));
                    String errMsg;
                    try {
                        endTime = CommonUtils.getLogTIme();
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(startTime);
                        timeElapsed.setEndtime(endTime);
                        logTable.setActivityType("NormalTrace");
                        String timeStamp = CommonUtils.getLogTIme();
                        logTable.setLogTimeStamp(timeStamp);
                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                    } catch (Exception e) {
                        LogUtil.displayException("Login", e);
                    }
                    // Retrofit's body() is null for non-2xx codes, which is why the error branches
                    // read errorBody() or message() instead.
                    DeviceTypeResponse deviceTypeResponse = ((DeviceTypeResponse) response.body());
                    switch (response.code()) {
                        case 200:
                            // A successful load returns before the shared save and snackbar at the
                            // end, so it writes no log row. A null or empty type list leaves the
                            // grid unchanged and shows no error.
                            if (response.isSuccessful()) {
                                DialogUtil.dismissSnackbar();
                                LogUtil.displayErrorLog(TAG, deviceTypeResponse.toString());
                                //store for global reference
                                if (deviceTypeResponse.getListDeviceType() != null && deviceTypeResponse.getListDeviceType().size() > 0) {
                                    // The global list gets only types not flagged by
                                    // isCommingsoon, while the grid below gets the full response.
                                    // For example, five types with two flagged leave three in
                                    // NexxHomeApplication.listProductType and five in the grid.
                                    NexxHomeApplication.listProductType.clear();
                                    ArrayList<DeviceType> listdeviceType = new ArrayList<>();

                                    for (DeviceType type : deviceTypeResponse.getListDeviceType()) {
                                        if (!type.isCommingsoon()) {
                                            listdeviceType.add(type);
                                        }
                                    }
                                    NexxHomeApplication.listProductType.addAll(listdeviceType);

                                    //refresh UI
                                    listDeviceType.clear();
                                    listDeviceType.addAll(deviceTypeResponse.getListDeviceType());
                                    productTypeAdapter.notifyDataSetChanged();
                                }
                                return;
                            } else {
                                errMsg = NexxHomeApplication.get_instance().getString(R.string.something_went_wrong);
                                if (response.errorBody() != null) {
                                    try {
                                        // Parses the error body as a DeviceTypeResponse; a
                                        // non-empty errorDescription replaces the generic text,
                                        // and a parse failure keeps the generic text.
                                        deviceTypeResponse = new Gson().
                                                fromJson(response.errorBody().string(), DeviceTypeResponse.class);
                                        if (!TextUtils.isEmpty(deviceTypeResponse.getErrorDescription()))
                                            errMsg = deviceTypeResponse.getErrorDescription();
                                        logTable.setRemarks(errMsg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (!TextUtils.isEmpty(response.message()))
                                    errMsg = response.message();
                            }
                            break;
                        // On 401 the row is saved and the unauthorized message shown here, then
                        // finishActivityTimer is started; the return skips the shared save and
                        // snackbar, so neither happens twice.
                        case 401:
                            errMsg = NexxHomeApplication.get_instance().getString(R.string.something_went_wrong);
                            if (!TextUtils.isEmpty(response.message()))
                                errMsg = response.message();
                            logTable.setRemarks(NexxHomeApplication.get_instance().getString(R.string.error_unauthorized));
                            logTable.save();
                            DialogUtil.showErrorSnackBar(getActivity(), containerFragmentSelectDevice,
                                    NexxHomeApplication.get_instance().getString(R.string.error_unauthorized));
                            DialogUtil.finishActivityTimer(getActivity(), true);
                            return;
                        // Any other code, for example 500, shows the HTTP reason phrase if it is
                        // non-empty, otherwise the generic text, and records it as the remark
                        // before the shared save.
                        default:
                            errMsg = NexxHomeApplication.get_instance().getString(R.string.something_went_wrong);
                            if (!TextUtils.isEmpty(response.message()))
                                errMsg = response.message();
                            //setting failed response in local DB
                            logTable.setRemarks(errMsg);
                            break;
                    }
                    // Reached by a non-successful 200 and by the default case; both have set
                    // errMsg and the remarks by now.
                    logTable.save();
                    DialogUtil.showErrorSnackBar(getActivity(), containerFragmentSelectDevice, errMsg);
                }
            });
        } else {

            DialogUtil.showErrorSnackBar(getActivity(), containerFragmentSelectDevice,
                    getString(R.string.error_net_not_found_no_pull));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_select_device, container, false);
        containerFragmentSelectDevice = rootView.findViewById(R.id.containerFragmentSelectDevice);
        rvProductType = rootView.findViewById(R.id.rvProductType);
        rvProductType.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rvProductType.setHasFixedSize(true);
        //RecyclerView initialization
        listDeviceType = new ArrayList<>();
        productTypeAdapter = new ProductTypeAdapter(getActivity(), listDeviceType, SelectDeviceFragment.this);
        rvProductType.setAdapter(productTypeAdapter);
        return rootView;
    }

    /**
     * Returns false when the device has no Bluetooth adapter as well as when Bluetooth is off.
     */
    private boolean isBLEEnabled() {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = bluetoothManager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Only shows a snackbar when BLE is missing; onItemSelected goes on with the BLE path either
     * way.
     */
    private void isBLESupported() {
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            DialogUtil.showErrorSnackBar(getActivity(), containerFragmentSelectDevice,
                    getString(R.string.no_ble));
        }
    }

    /**
     * Each call stops the previous BKLocationManager's updates and builds a fresh one. It first
     * asks for permission and starts updates only once permission is already held; a later
     * location update delivers the pending BLE selection.
     */
    private synchronized void setUpGClient() {
        if (locationManager != null) {
            locationManager.stopLocationUpdates();
        }
        locationManager = new BKLocationManager(getActivity());
        locationManager.setmLocationCallback(new BKLocationManager.LocationMangerCallBack() {


            @Override
            public void onLocationUpdate(Location location) {
                mylocation = location;
                // The selectedIndex check stops a stale update from sending after a non-BLE tap
                // has reset the index to -1.
                if (mListener != null && selectedIndex >= 0 && listDeviceType.size() > selectedIndex) {
                    mListener.onDeviceSelected(listDeviceType.get(selectedIndex));
                }
                // Cleared after the first update, so later updates from the same manager send
                // nothing.
                mListener = null;
            }

            @Override
            public void onLocationFailed(String s) {

            }
        });
        if (!locationManager.checkPermissions()) {
            locationManager.requestPermissions();
        } else {
            locationManager.startLocationUpdates();
        }
    }

    /**
     * Opens the system prompt to turn Bluetooth on; the result comes back under ENABLE_BT_REQ.
     */
    private void showBLEDialog() {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, ENABLE_BT_REQ);
    }

    /**
     * Older attach overload; it sets mListener from the host activity and throws a
     * ClassCastException naming the host if the host does not implement the interface.
     */
    @Override
    public void onAttach(Activity activity) {

        try {
            mListener = (OnDeviceSelectionListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDeviceSelectionListener) {
            mListener = (OnDeviceSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnDeviceSelectionListener");
        }
    }

    /**
     * Clearing the listener keeps location or settings callbacks that arrive after detaching from
     * calling the old activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        // Stops updates so the BKLocationManager callback cannot fire into a destroyed fragment.
        super.onDestroy();
        if (locationManager != null) {
            locationManager.stopLocationUpdates();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible controls whether onActivityCreated loads the types and whether onResume
        // re-applies the column count. Becoming visible also re-arms the one-shot listener, and
        // loads the types if the view exists without them.
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            mListener = (OnDeviceSelectionListener) getActivity();
            // A page preloaded off-screen is shown after onActivityCreated, which skipped the
            // types.
            if (getView() != null && listDeviceType.isEmpty()) {
                getProductTypes();
            }
        }
    }

    /**
     * Does nothing while mListener is null, that is after a type was sent and before the page is
     * shown again. For example, tapping a Wi-Fi-style type sends it and clears the listener, so a
     * second tap is ignored.
     */
    @Override
    public void onItemSelected(int position) {
        LogUtil.displayErrorLog("selected device==", listDeviceType.get(position).toString());
        if (mListener != null) {
            if (CommonUtils.getConfigurationType(listDeviceType.get(position).getProductCode()) ==
                    CommonUtils.ConfigurationType.BLE) {
                // For BLE the type is not sent here: the index is held, location updates start
                // first, and then BLE support and enabled state are checked; the first location
                // fix sends the type.
                selectedIndex = position;
                setUpGClient();
                isBLESupported();
                if (!isBLEEnabled()) {
                    showBLEDialog();
                }
            } else if (CommonUtils.getConfigurationType(listDeviceType.get(position).getProductCode()) ==
                    CommonUtils.ConfigurationType.UNKNOWN) {
                // Types with an UNKNOWN configuration only show an alert and leave selectedIndex
                // and the listener unchanged.
                DialogUtil.showOkButtonDialog(getContext(), "Ok", "Alert",
                        "Under Development");
            } else {
                // Resetting to -1 keeps a fix from an earlier BLE tap from sending that earlier
                // type.
                selectedIndex = -1;
                if (mListener != null) {
                    mListener.onDeviceSelected(listDeviceType.get(position));
                }
                mListener = null;
            }
        }
    }

    /**
     * Handles only PERMISSION_ALL. An empty grantResults, as when the request is cancelled, counts
     * as denied and shows the permission snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_ALL:
                boolean provider_location = false;
                if (grantResults.length > 0) {
                    provider_location = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                if (provider_location || provider_location)
                    getMyLocation();
                else {
                    DialogUtil.showErrorSnackBar(getActivity(), containerFragmentSelectDevice,
                            getString(R.string.location_required_permission));
                }
        }


    }

    /**
     * True only when fine location is granted; coarse location alone is not enough.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Once the Google API client connects, the permission check starts, and that leads on to
     * getMyLocation.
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
     * Receives the updates requested in getMyLocation but ignores them; the location used here
     * comes from getLastLocation.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Loads the types only for the visible page; a page created off-screen waits until
     * setUserVisibleHint(true) finds its list empty.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isVisible)
            getProductTypes();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkOrientation(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Corrects the two-column default from onCreateView for the current orientation, but only
        // on the visible page.
        if (isVisible) {
            Configuration configuration = this.getResources().getConfiguration();
            checkOrientation(configuration);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHECK_SETTINGS_GPS) {
            if (resultCode == Activity.RESULT_OK) {
                getMyLocation();
            }
        }
    }

    /**
     * Landscape gives three columns and portrait two; any other orientation value keeps the
     * current layout manager. A new GridLayoutManager is set each time, while the adapter and its
     * data stay the same.
     */
    void checkOrientation(Configuration newConfig) {
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                rvProductType.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                rvProductType.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                break;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnDeviceSelectionListener {
        /**
         * Called with the chosen type, at most once each time the listener is set; for BLE types
         * it arrives only after a location fix.
         */
        void onDeviceSelected(DeviceType deviceType);
    }
}
