/*
 * Runs Bluetooth LE traffic with nearby controllers through one shared instance. It scans for
 * devices that advertise one service UUID, caches them by advertised name, opens GATT connections
 * and picks a write and a read characteristic. Each outgoing command is split into 20-byte
 * packets: the packet count is written first, and each onCharacteristicWrite success sends the
 * next packet. Replies arrive as notifications and are joined in one shared buffer until a closing
 * brace or bracket appears. The current BLERequestType, set by the send method called last,
 * decides how a reply is parsed and who hears it, and each send arms a Handler timeout that a
 * per-request flag keeps from reporting twice. The activate methods chain scan, connect, service
 * discovery, authentication and the action command, and a new request overwrites the state of any
 * pending one.
 */
package com.dranetix.nexxhome.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.database.AutoOpenSetting;
import com.dranetix.nexxhome.interfaces.BluetoothDeviceListner;
import com.dranetix.nexxhome.models.Account;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.User;
import com.dranetix.nexxhome.models.WifiNetwork;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that owns every scan, connection, pending request and reply buffer, so all screens and
 * background triggers share one state.
 */
public class BLEManager {

    /**
     * Created lazily by getInstance under mLock and never replaced afterwards.
     */
    static BLEManager instance = null;
    private static final Object mLock = new Object();
    public static int REQUEST_ENABLE_BT = 101;
    /**
     * Default scan timeout in milliseconds. It is static and changeScanPeriod can change it, so a
     * change affects every later scan that passes a timeout of zero or uses the default.
     */
    private static long SCAN_PERIOD = 10000;
    /**
     * UUID of the characteristic whose notifications carry replies. onCharacteristicChanged
     * ignores any other characteristic, and onServicesDiscovered matches against it too.
     */
    private final String readCharactersticUDID = "0000ff02-0000-1000-8000-00805f9b34fb";
    /**
     * Service UUID used twice: as the only scan filter in startScan, and to choose the service
     * whose characteristics are searched in onServicesDiscovered.
     */
    private final String serviceUDID = "000000ff-0000-1000-8000-00805f9b34fb";
    /**
     * Decides how onCharacteristicChanged parses a reply and which timeout is still allowed to
     * report. Each send method sets it before writing, so a later request retargets replies that
     * are still arriving for an earlier one.
     */
    BLERequestType requestType = BLERequestType.UNKNOWN;
    private String screenName = "WifiDevice";
    /**
     * Bound to the looper of the thread that first created the singleton. It runs the scan timeout
     * and the auth timeout, which removeCallbacks can cancel.
     */
    private Handler mHandler = new Handler();
    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bluetoothLeScanner;
    /**
     * Devices seen while scanning, keyed by advertised name rather than hardware address. Every
     * lookup by connectionInfo therefore expects the device name, and a device with no name is
     * stored under a null key.
     */
    private HashMap<String, BluetoothDevice> mScanResults = new HashMap<>();
    /**
     * Open GATT handles keyed by the same connectionInfo name. Entries are added in connectDevice
     * and removed in disConnectDeviceOnly or in the delayed Timer disconnect.
     */
    private HashMap<String, BluetoothGatt> mConnectedGatt = new HashMap<>();
    private Context context;
    /**
     * Set in startScan and cleared by stopScan, by the timeout runnable and on scan failure. While
     * it is true, startScan refuses to start a second scan.
     */
    private boolean mScanning;
    /**
     * Lets onConnectionStateChange run service discovery only once per connection. It is reset on
     * disconnect and on GATT failure.
     */
    private boolean mConnected;
    /**
     * Set in onServicesDiscovered and cleared on each new connect or disconnect. sendData treats
     * null as "not ready" and fails the request instead of writing.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic readCharacterstic;
    private boolean isReading = false;
    private String recevDeviceName;
    OnDeviceConnected onDeviceConnected;
    /**
     * Exact device name being scanned for. When it is set and no prefix is set, the first match
     * ends the scan early.
     */
    private String connectionInfo;
    private boolean isSuccess = false;
    private boolean isConfig = false;
    private boolean isForIp = false;
    private boolean isForWifiList = false;
    /**
     * True from authenticateDevice until the auth reply, the timeout, a disconnect, or any
     * sendData call whose data does not start with "(7".
     */
    private boolean isAuthenticating = false;
    private boolean isOTAUpdating = false;
    private boolean isFWVersionGetting = false;
    private boolean isConfigProcessing = false;
    /**
     * Reassembly buffer shared by every request type, not only the Wi-Fi list. Each send method
     * empties it, and reply fragments are appended until a terminator arrives.
     */
    private String wifiListResponse;
    private OnDeviceAuth onDeviceAuth;
    /**
     * Name prefix used in addScanResult to report all matching devices. Scans aimed at one named
     * device set it to null so that exact-name matching applies instead.
     */
    private String prefixDeivce = "nxg";
    /**
     * Number of 20-byte packets in the command being sent. It is written to the device before the
     * packets and bounds the chain in onCharacteristicWrite.
     */
    private Integer packetSize = 0;
    /**
     * Index of the next packet that onCharacteristicWrite will send. sendData(byte[]) resets it to
     * zero.
     */
    private int packetInteration;
    /**
     * The command split into 20-byte rows. The last row may be shorter.
     */
    private byte[][] packets;


    /**
     * Kinds of exchange. The value held in requestType picks the reply parser in
     * onCharacteristicChanged and the branch in each timeout runnable.
     */
    public enum BLERequestType {
        CONFIG,
        ACTION,
        RECONFIG,
        OTA,
        DEVICESTATE,
        WIFILIST,
        AUTH,
        FWVERSION,
        GETKEYPADADDRESS,
        KEYPADADDRESS,
        GETMASTERCODE,
        UPDATEMASTERCODE,
        GETINSTALLERCODE,
        UPDATEINSTALLERCODE,
        UNKNOWN
    }

    /**
     * Reports GATT link events. onConnected fires only after service discovery has found both
     * characteristics, not when the link comes up.
     */
    public interface OnDeviceConnected {
        void onConnected(BluetoothDevice bluetoothGatt, BluetoothGatt gatt);

        void onDisconnected(BluetoothDevice bluetoothGatt, String message);

        void onConnectionFailed(BluetoothDevice bluetoothGatt, String message);
    }

    /**
     * Receives scan results. Several paths set it to null after one report, so each scan reports a
     * failure at most once.
     */
    private OnDeviceScan onDeviceScan;

    /**
     * Result of an authentication exchange started by authenticateDevice.
     */
    public interface OnDeviceAuth {
        void onAuthSuccess(BluetoothDevice bluetoothDevice);

        void onAuthFailed(String message);
    }


    /**
     * Scan outcome callbacks used by the activate flows and by callers of the public scan methods.
     */
    public interface OnDeviceScan {
        void onDeviceFound(BluetoothDevice bluetoothDevice);

        void onScanFailed(String message);
    }


    /**
     * Receiver for request replies and timeouts. Many timeout runnables call it without a null
     * check, so it must be set before a request is sent.
     */
    OnBLEListener onBLEListener;

    /**
     * Creates the instance on first use. The lock makes concurrent first calls share one object,
     * and later calls return the stored field.
     */
    public static BLEManager getInstance() {
        synchronized (mLock) {
            if (instance == null) {
                instance = new BLEManager();
            }
        }

        return instance;
    }


    /**
     * Returns true only when the GPS provider is on and coarse location is granted, plus
     * background location on Android 10 and later. Any missing permission yields false even with
     * GPS on, and GPS off yields false whatever the permissions are.
     */
    public boolean isLocationOn() {
        LocationManager manager = (LocationManager) NexxHomeApplication.get_instance().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        if (manager != null) {
            gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        if (gpsEnabled) {
            // Uses the context stored by intializeBLEManager, so that method must run before this
            // one.
            boolean permission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (permission) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    boolean backgroundLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (!backgroundLocationPermission) {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
        return gpsEnabled;
    }

    /**
     * Must be called before scanning. It stores the context used for permission checks and for the
     * enable-Bluetooth prompt, and sets the prefix used to filter scan results. Both the manager
     * and the adapter are fetched from the application context, not from the argument.
     */
    public void intializeBLEManager(Context context, String prefixDeivce) {
        this.prefixDeivce = prefixDeivce;
        this.context = context;
        isConfig = false;
        BluetoothManager manager;
        BluetoothAdapter adapter = null;
        this.bluetoothManager = null;
        this.bluetoothAdapter = null;
        // Clearing the old manager and adapter first means a device without Bluetooth leaves both
        // null, which makes startScan log and return.
        manager = (BluetoothManager) NexxHomeApplication.get_instance().getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothManager = manager;
        if (bluetoothManager != null)
            adapter = bluetoothManager.getAdapter();
        this.bluetoothAdapter = adapter;
        // Without an adapter the scanner stays unset; startScan and stopScan check for that.
        if (bluetoothAdapter == null) {
            return;
        }
        initializeScanner();
    }

    /**
     * Reports whether the Bluetooth radio is present, enabled and fully on, not whether a device
     * link exists. It also replaces the stored adapter with the system default adapter as a side
     * effect.
     */
    public boolean isConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        this.bluetoothAdapter = adapter;
        if (adapter == null) {
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            return false;
        }
        if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            return false;
        }
        return true;
    }

    /**
     * Can return null while Bluetooth is off, which is why startScan calls this again when the
     * scanner is missing.
     */
    private void initializeScanner() {
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
    }

    /**
     * Gate for the activate flows. When location is unavailable it reports a failure to
     * onBLEListener with the message for the current Android version, so the listener must be set
     * first.
     */
    private boolean isRequiredFeatureEnable() {
        if (!isLocationOn()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                onBLEListener.onResponse(false, requestType, "Please enable location service and set permission 'access GPS all time'");
            } else
                onBLEListener.onResponse(false, requestType, "Please enable location service and allow permission.");
            return false;
        }

        return true;
    }

    /**
     * Used by the auto-open flow with a longer timeout. Clearing the prefix switches addScanResult
     * into exact-name mode for connectionInfo.
     */
    private void startScan(String connectionInfo, long timeOut) {
        this.connectionInfo = connectionInfo;
        prefixDeivce = null;
        startScan(timeOut);
    }

    /**
     * Scans for one named device using the default period. The first exact name match stops the
     * scan early.
     */
    public void startScan(String connectionInfo) {
        this.connectionInfo = connectionInfo;
        prefixDeivce = null;
        startScan(SCAN_PERIOD);
    }

    /**
     * Scans without a target name. addScanResult then reports devices by the prefix set in
     * intializeBLEManager, or every named device when that prefix is empty.
     */
    public void statScan(boolean isConfig) {
        this.isConfig = isConfig;
        connectionInfo = null;
        startScan(SCAN_PERIOD);
    }


    /**
     * Starts a filtered, low-power scan and arms the timeout runnable. A timeout of zero falls
     * back to SCAN_PERIOD. A missing adapter, Bluetooth switched off or a scan already running are
     * only logged, and no callback fires.
     */
    public void startScan(long timeOut) {
        long scanDuration = SCAN_PERIOD;
        if (timeOut != 0)
            scanDuration = timeOut;
        if (bluetoothAdapter == null) {
            TraceUtil.saveExceptionLog(screenName, "Wifi", "", "", "", "Bluetooth Not supported");
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            TraceUtil.saveExceptionLog(screenName, "Wifi", "", "", "", "Bluetooth Not enabled");
            return;
        }
        if (mScanning) {
            TraceUtil.saveExceptionLog(screenName, "Wifi", "", "", "", "Bluetooth scanning is running.");
            return;
        }
        if (bluetoothLeScanner == null) {
            initializeScanner();
        }


        //start device scanning
        List<ScanFilter> scanFilter = new ArrayList<>();
        // Only devices advertising this service UUID are returned, so devices outside it never
        // reach addScanResult.
        scanFilter.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UUID.fromString(serviceUDID))).build());

        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build();
        // Armed before the scan starts. addScanResult cancels it when a named target is found;
        // otherwise it stops the scan when the period ends.
        mHandler.postDelayed(scanRunnable, scanDuration);
        mScanning = true;
        bluetoothLeScanner.startScan(scanFilter, scanSettings, mLeScanCallback);

        TraceUtil.saveExceptionLog(screenName, "Wifi", "", "", "", "Bluetooth scanning is started with time out." + scanDuration);
    }

    public void setOnBLEListener(OnBLEListener listener) {

        onBLEListener = null;

        onBLEListener = listener;
    }

    public void setOnDeviceAuth(OnDeviceAuth onDeviceAuth) {
        this.onDeviceAuth = null;
        this.onDeviceAuth = onDeviceAuth;
    }

    public void setOnDeviceConnected(OnDeviceConnected onDeviceConnected) {
        this.onDeviceConnected = onDeviceConnected;
    }

    public void setOnDeviceScan(OnDeviceScan onDeviceScan) {
        this.onDeviceScan = onDeviceScan;
    }

    public void changeScanPeriod(long period) {
        SCAN_PERIOD = period;
    }

    /**
     * Scan timeout. It stops scanning and reports "device not found" when nothing was cached, or
     * when a target name was set and is not a cache key. It also covers devices cached by earlier
     * scans, because mScanResults is never cleared here.
     */
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            mScanning = false;
            // stop device scanning
            try {
                stopScan();
                if ((mScanResults.size() == 0 || (connectionInfo != null && !TextUtils.isEmpty(connectionInfo) && !mScanResults.containsKey(connectionInfo))) && onDeviceScan != null) {

                    onDeviceScan.onScanFailed(NexxHomeApplication.get_instance().getString(R.string.device_not_found));
                    // Cleared so that a later timeout or scan failure cannot report to the same
                    // listener again.
                    onDeviceScan = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                TraceUtil.saveExceptionLog(screenName, "Wifi", "", "", "Scanning exception", e.getLocalizedMessage());
            }

        }
    };

    public boolean isScanning() {
        return mScanning;
    }

    public void enableBLE() {
        if (context instanceof Activity) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) context).startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * Clears the flag first, so even when the scanner or adapter is missing the manager is no
     * longer considered scanning. stopScan is skipped unless the adapter state is ON.
     */
    public void stopScan() {
        mScanning = false;
        if (bluetoothLeScanner == null)
            return;
        if (bluetoothAdapter == null)
            return;
        if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON)
            return;
        bluetoothLeScanner.stopScan(mLeScanCallback);
    }

    /**
     * Checks only the scan cache, keyed by device name. It does not show that the device is still
     * in range.
     */
    public boolean isDeviceFound(String connectionInfo) {
        BluetoothDevice mDevice = mScanResults.get(connectionInfo);

        if (mDevice != null) {
            return true;
        }
        return false;

    }

    /**
     * Treats a connecting device as connected, so callers do not start a second connection during
     * the connect phase. Names absent from the scan cache count as disconnected.
     */
    public boolean isConnectedDevice(String connectionInfo) {
        BluetoothDevice mDevice = mScanResults.get(connectionInfo);

        if (mDevice != null) {

            if (bluetoothManager.getConnectionState(mDevice, BluetoothGatt.GATT) == BluetoothGatt.STATE_CONNECTED) {
                return true;
            } else if (bluetoothManager.getConnectionState(mDevice, BluetoothGatt.GATT) == BluetoothGatt.STATE_CONNECTING) {
                return true;
            } else if (bluetoothManager.getConnectionState(mDevice, BluetoothGatt.GATT) == BluetoothGatt.STATE_DISCONNECTED) {
                return false;
            } else
                return false;
        }
        return false;

    }

    /**
     * Returns true as soon as one cached device reports a connected or connecting GATT state.
     */
    public boolean isDeviceAlreadyConnected(ArrayList<String> oldQueue) {
        Iterator iterator = mScanResults.entrySet().iterator();
        boolean isConnected = false;
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            BluetoothDevice mDevice = (BluetoothDevice) pair.getValue();
            // devices are only checked when the queue is empty
            if (oldQueue.size() != 0)
                continue;
            if (isConnectedDevice(mDevice.getName())) {
                isConnected = true;
                break;
            }
            for (String name : oldQueue) {
                if (!name.equalsIgnoreCase(mDevice.getName())) {
                    if (isConnectedDevice(mDevice.getName())) {
                        isConnected = true;
                        break;
                    }
                }
            }
        }
        return isConnected;

    }

    /**
     * With an empty queue, every cached device whose GATT link is connected or connecting is
     * disconnected and dropped from the scan cache. Any exception is printed and swallowed.
     */
    public void disConnectPreviousDevice(ArrayList<String> oldQueue) {
        // stop device scanning
        try {
            stopScan();

            Iterator iterator = mScanResults.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pair = (Map.Entry) iterator.next();
                BluetoothDevice mDevice = (BluetoothDevice) pair.getValue();
                if (oldQueue.size() == 0) {
                    if (isConnectedDevice(mDevice.getName())) {
                        disConnectDevice(mDevice.getName());
                    }
                } else {
                    for (String name : oldQueue) {
                        if (!name.equalsIgnoreCase(mDevice.getName())) {
                            if (isConnectedDevice(mDevice.getName())) {
                                disConnectDevice(mDevice.getName());

                            }
                        }
                    }
                }
            }



        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops scanning, then disconnects each cached device that reports a connected or connecting
     * GATT state. Exceptions are printed and swallowed.
     */
    public void disConnectAllDevice() {
        // stop device scanning
        try {
            stopScan();

            Iterator iterator = mScanResults.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pair = (Map.Entry) iterator.next();
                BluetoothDevice mDevice = (BluetoothDevice) pair.getValue();
                if (isConnectedDevice(mDevice.getName())) {
                    disConnectDevice(mDevice.getName());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();


        }

    }

    /**
     * Asks the stored GATT handle itself for its state, rather than the system manager as
     * isConnectedDevice does.
     */
    private boolean isConnectedBLE(String connectionInfo) {
        BluetoothGatt gatt = mConnectedGatt.get(connectionInfo);
        if (gatt != null && gatt.getConnectionState(mScanResults.get(connectionInfo)) == BluetoothProfile.STATE_CONNECTED) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Replaces the connection listener for the next callback, and connects even when the device
     * already counts as connected; that case is only logged.
     */
    public void connectDevice(String connectionInfo, OnDeviceConnected listner) {

        this.onDeviceConnected = listner;
        if (isConnectedDevice(connectionInfo)) {

            TraceUtil.saveNormalLog("DeviceTrackGeoFence", "TrackGeofence", "", "", "Already connected " + connectionInfo);
        }

        connectDevice(connectionInfo);
    }

    /**
     * Sends a configuration or action command. A configuration already in progress makes this
     * return without sending. Each branch arms a 30 second timeout that reports failure unless the
     * reply handler has cleared the matching flag first.
     */
    public void sendData(String data, String deviceName, boolean isConfig) {
        if (this.isConfig)
            return;
        this.isConfig = isConfig;
        if (isConfig) {
            requestType = BLERequestType.CONFIG;
            wifiListResponse = "";
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Status 11 in a configuration reply sets isConfigProcessing, which silences
                    // this timeout while the device keeps working.
                    if (BLEManager.this.isConfig && !isConfigProcessing && requestType == BLERequestType.CONFIG) {
                        BLEManager.this.isConfig = false;
                        onBLEListener.onResponse(false, requestType, "Configuration failed, Please try again");
                    }
                }
            }, 30000);

        } else {
            requestType = BLERequestType.ACTION;
            wifiListResponse = "";
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isSuccess is shared by ACTION and the code requests. Whichever of reply or
                    // timeout sets it first wins, and the other does nothing.
                    if (!isSuccess && requestType == BLERequestType.ACTION) {
                        isSuccess = true;
                        onBLEListener.onResponse(false, requestType, "Device not receving request, please try again.");
                    }
                }
            }, 30000);
        }
        // Flags are reset after the timeout is posted but before writing, so a reply cannot arrive
        // before isSuccess is false.
        isForIp = false;
        isForWifiList = false;
        isSuccess = false;
        sendData(data, deviceName);
    }

    /**
     * Asks for the list of visible Wi-Fi networks. It is ignored while a list request is pending,
     * and it gives the device 180 seconds before reporting the error string.
     */
    public void sendDataForWiFiList(String data, String deviceName) {
        if (isForWifiList)
            return;

        requestType = BLERequestType.WIFILIST;
        wifiListResponse = "";
        isForIp = false;
        isConfig = false;
        isForWifiList = true;
        isAuthenticating = false;
        // The timeout checks both the flag and the request type, so a later request of another
        // kind silences it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isForWifiList && requestType == BLERequestType.WIFILIST) {
                    isForWifiList = false;
                    onBLEListener.onResponse(false, requestType, context.getResources().getString(R.string.error_ble_wifi_list));
                }
            }
        }, 180000);
        sendData(data, deviceName);

    }

    /**
     * Sets up the OTA request type and waits 20 seconds for a reply containing a dot. It does
     * nothing while an earlier OTA request is still marked as running.
     */
    public void sendDataForIp(String data, String deviceName, boolean isForIp) {
        if (this.isOTAUpdating)
            return;

        requestType = BLERequestType.OTA;
        wifiListResponse = "";
        this.isOTAUpdating = true;
        this.isForIp = isForIp;
        isConfig = false;
        isForWifiList = false;
        isAuthenticating = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reports failure with an empty message. The OTA flag is released only here or on
                // a matching reply.
                if (BLEManager.this.isForIp && requestType == BLERequestType.OTA) {
                    BLEManager.this.isForIp = false;
                    BLEManager.this.isOTAUpdating = false;
                    onBLEListener.onResponse(false, requestType, "");
                }
            }
        }, 20000);
        sendData(data, deviceName);

    }

    /**
     * Fetches the firmware version with a 20 second timeout. A repeat call while one is pending is
     * ignored.
     */
    public void sendDataForFwVersion(String data, String deviceName) {
        if (isFWVersionGetting)
            return;

        requestType = BLERequestType.FWVERSION;
        wifiListResponse = "";
        isFWVersionGetting = true;
        isAuthenticating = false;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFWVersionGetting && requestType == BLERequestType.FWVERSION) {
                    isFWVersionGetting = false;
                    onBLEListener.onResponse(false, requestType, "");
                }
            }
        }, 20000);
        sendData(data, deviceName);

    }

    /**
     * Reads the keypad address. The reply handler returns the "address" field, and the 30 second
     * timeout reports failure if no closing reply arrives first.
     */
    public void getKeypadAddress(String data, String deviceName) {
        requestType = BLERequestType.GETKEYPADADDRESS;
        wifiListResponse = "";
        Log.e("BLE", "Alarm Access Code" + requestType.name());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("BLE", "time out " + requestType.name() + " " + isSuccess);
                if (!isSuccess && requestType == BLERequestType.GETKEYPADADDRESS) {
                    isSuccess = true;
                    onBLEListener.onResponse(false, requestType, "Device not receiving request, please try again.");
                }
            }
        }, 30000);
        isForIp = false;
        isForWifiList = false;
        isSuccess = false;
        sendData(data, deviceName);
    }

    /**
     * Stores a keypad address. A successful reply is reported as the literal "success" instead of
     * the device text.
     */
    public void saveKeypadAddress(String data, String deviceName) {
        requestType = BLERequestType.KEYPADADDRESS;
        wifiListResponse = "";
        Log.e("BLE", "keypad code" + requestType.name());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("BLE", "time out " + requestType.name() + " " + isSuccess);
                if (!isSuccess && requestType == BLERequestType.KEYPADADDRESS) {
                    isSuccess = true;
                    onBLEListener.onResponse(false, requestType, "Device not receiving request, please try again.");
                }
            }
        }, 30000);
        isForIp = false;
        isForWifiList = false;
        isSuccess = false;
        sendData(data, deviceName);
    }

    /**
     * Reads the master code from the "master" field of the reply, with the same 30 second
     * isSuccess timeout.
     */
    public void getMasterCode(String data, String deviceName) {
        requestType = BLERequestType.GETMASTERCODE;
        wifiListResponse = "";
        Log.e("BLE", "Alarm Access Code" + requestType.name());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("BLE", "time out " + requestType.name() + " " + isSuccess);
                if (!isSuccess && requestType == BLERequestType.GETMASTERCODE) {
                    isSuccess = true;
                    onBLEListener.onResponse(false, requestType, "Device not receving request, please try again.");
                }
            }
        }, 30000);
        isForIp = false;
        isForWifiList = false;
        isSuccess = false;
        sendData(data, deviceName);
    }

    /**
     * Sends an updated master code. The shared isSuccess flag keeps only one of reply or timeout
     * from reporting.
     */
    public void saveMasterCode(String data, String deviceName) {
        requestType = BLERequestType.UPDATEMASTERCODE;
        wifiListResponse = "";
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isSuccess && requestType == BLERequestType.UPDATEMASTERCODE) {
                    isSuccess = true;
                    onBLEListener.onResponse(false, requestType, "Device not receiving request, please try again.");
                }
            }
        }, 30000);
        isForIp = false;
        isForWifiList = false;
        isSuccess = false;
        sendData(data, deviceName);
    }

    /**
     * Reads the installer code from the "installer" field of the reply, with a 30 second timeout.
     */
    public void getInstallerCode(String data, String deviceName) {
        requestType = BLERequestType.GETINSTALLERCODE;
        wifiListResponse = "";
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isSuccess && requestType == BLERequestType.GETINSTALLERCODE) {
                    isSuccess = true;
                    onBLEListener.onResponse(false, requestType, "Device not receving request, please try again.");
                }
            }
        }, 30000);
        isForIp = false;
        isForWifiList = false;
        isSuccess = false;
        sendData(data, deviceName);
    }

    /**
     * Sends an updated installer code. Success is reported as "success".
     */
    public void saveInstallerCode(String data, String deviceName) {
        requestType = BLERequestType.UPDATEINSTALLERCODE;
        wifiListResponse = "";
        Log.e("BLE", "Alarm Access Code" + requestType.name());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("BLE", "time out " + requestType.name() + " " + isSuccess);
                if (!isSuccess && requestType == BLERequestType.UPDATEINSTALLERCODE) {
                    isSuccess = true;
                    onBLEListener.onResponse(false, requestType, "Device not receiving request, please try again.");
                }
            }
        }, 30000);
        isForIp = false;
        isForWifiList = false;
        isSuccess = false;
        sendData(data, deviceName);
    }

    public boolean isLatestFirwareVersion(String version) {
        String[] latestParts = "1.1.1".split("\\.");
        String[] versionParts = version.split("\\.");
        int length = Math.min(latestParts.length, versionParts.length);
        boolean isNewer = false;
        for (int i = 0; i < length; i++) {
            int latest = Integer.parseInt(latestParts[i]);
            int current = Integer.parseInt(versionParts[i]);
            if (latest < current) {
                isNewer = true;
                break;
            }
            if (latest > current)
                return false;
        }
        if (!isNewer)
            return latestParts.length <= versionParts.length;
        return isNewer;
    }

    /**
     * Returns the cached device for a name, or null if no scan has seen it.
     */
    public BluetoothDevice getDevice(String connectionInfo) {
        return mScanResults.get(connectionInfo);
    }

    public void selectedDevice(BluetoothDevice bluetoothDevice) {

    }

    private BluetoothDeviceListner bluetoothDeviceListner;

    public void setBluetoothDeviceListner(BluetoothDeviceListner anInterface) {
        this.bluetoothDeviceListner = anInterface;
    }

    public void registerBLEState() {


    }

    /**
     * Stops the scan and drops the scanner, manager and adapter. Scans then stay refused until
     * intializeBLEManager or isConnected stores an adapter again; startScan then rebuilds the
     * scanner.
     */
    public void unregisterBLEState() {

        try {
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(mLeScanCallback);
                bluetoothLeScanner = null;
            }
            // Dropping the adapter before stopScan makes stopScan only clear mScanning. The
            // scanner was already stopped above.
            this.bluetoothManager = null;
            this.bluetoothAdapter = null;
            stopScan();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Feeds every scan hit into the name-keyed cache and the OnDeviceScan listener. Batch results
     * take the same path one by one.
     */
    private ScanCallback mLeScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            addScanResult(result);

        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);

            // An empty batch is skipped without any report.
            if (results.isEmpty()) {
                return;
            }
            for (ScanResult res : results) {
                addScanResult(res);
            }

        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);

            // Clears scan state before reporting, so that a caller reacting to the failure can
            // start a new scan.
            stopScan();
            mScanning = false;

            switch (errorCode) {
                case SCAN_FAILED_ALREADY_STARTED:
                    Log.e("BLE", "ALREADY STARTED");
                    bluetoothLeScanner.stopScan(mLeScanCallback);
                    bluetoothLeScanner.flushPendingScanResults(mLeScanCallback);
                    if (onDeviceScan != null && isConfig) {
                        onDeviceScan.onScanFailed("Already running.");
                    }
                case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                    Log.e("BLE", "APPLICATION_REGISTRATION_FAILED");
                    if (onDeviceScan != null) {
                        onDeviceScan.onScanFailed("APPLICATION_REGISTRATION_FAILED");
                    }
                case SCAN_FAILED_FEATURE_UNSUPPORTED:
                    Log.e("BLE", "SCAN_FAILED_FEATURE_UNSUPPORTED");
                    if (onDeviceScan != null) {
                        onDeviceScan.onScanFailed("SCAN_FAILED_FEATURE_UNSUPPORTED");
                    }
                case SCAN_FAILED_INTERNAL_ERROR:
                    Log.e("BLE", "SCAN_FAILED_INTERNAL_ERROR");
                    if (onDeviceScan != null) {
                        onDeviceScan.onScanFailed("SCAN_FAILED_INTERNAL_ERROR");
                    }
                case 5:
                    Log.e("BLE", "FAILED");
            }
        }

        // Caches each hit under its name, then picks one of three reporting modes. With a prefix
        // set, matching names are reported on every hit and the scan runs to its timeout. With a
        // target name set, only an exact, case-insensitive match is reported, once. Otherwise
        // every named device is reported.
        private void addScanResult(ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String deviceAddress = device.getName();

            // Repeated sightings of the same name overwrite the entry, so the newest device object
            // is the one used to connect.
            mScanResults.put(deviceAddress, device);

            if (!TextUtils.isEmpty(prefixDeivce)) {
                if (onDeviceScan != null) {
                    if (device.getName() != null && device.getName().startsWith(prefixDeivce)) {
                        onDeviceScan.onDeviceFound(device);
                    }
                }
            } else if (!TextUtils.isEmpty(connectionInfo)) {
                // Unnamed devices can never match the target, so they are cached but not reported.
                if (device.getName() == null)
                    return;
                if (onDeviceScan != null) {
                    if (device.getName().equalsIgnoreCase(connectionInfo)) {
                        onDeviceScan.onDeviceFound(device);
                        // Cancelling the timeout first keeps scanRunnable from reporting "not
                        // found" after success. Clearing the listener stops duplicate reports from
                        // later hits.
                        mHandler.removeCallbacks(scanRunnable);
                        onDeviceScan = null;
                        stopScan();
                    }
                }

            } else {
                if (device.getName() == null)
                    return;
                if (onDeviceScan != null) {
                    onDeviceScan.onDeviceFound(device);
                }
            }


        }
    };



    public void connectDevice(BluetoothDevice bluetoothGatt, OnDeviceConnected onDeviceConnected) {

        this.onDeviceConnected = onDeviceConnected;
        readCharacterstic = null;
        writeCharacteristic = null;

    }

    /**
     * Marks an auth exchange, arms a 30 second failure timer and writes the key command. The
     * reply, a disconnect or a failed write cancels the timer.
     */
    public void authenticateDevice(String connectionInfo, final String autheticationKey) {
        requestType = BLERequestType.AUTH;
        wifiListResponse = "";
        isConfig = false;
        isAuthenticating = true;
        // Posted on mHandler so that the reply handler and sendData can remove it with
        // removeCallbacks.
        mHandler.postDelayed(runnableAuthTimer, 30000);
        sendData(autheticationKey, connectionInfo);

    }

    /**
     * Sets the listener before the two-argument overload runs, so that a send failure during the
     * same call reaches this listener.
     */
    public void authenticateDevice(final String connectionInfo, final String autheticationKey, OnDeviceAuth listener) {
        isAuthenticating = true;
        onDeviceAuth = listener;
        authenticateDevice(connectionInfo, autheticationKey);

    }

    /**
     * Reports the generic error only while the auth flag is still set and no other request type
     * has replaced AUTH.
     */
    private Runnable runnableAuthTimer = new Runnable() {
        @Override
        public void run() {
            if (isAuthenticating) {
                if (requestType == BLERequestType.AUTH) {

                    Log.e("Auth", "success = " + isAuthenticating);
                    isAuthenticating = false;
                    if (onDeviceAuth != null)
                        onDeviceAuth.onAuthFailed(NexxHomeApplication.get_instance().getResources().getString(R.string.generic_error_ble));

                }
            }
        }
    };

    /**
     * Clears both characteristics so that nothing is written until service discovery of the new
     * connection has run. An unknown name does nothing and no callback fires. Results arrive on
     * the shared GATT callback.
     */
    public void connectDevice(String connectionInfo) {

        readCharacterstic = null;
        writeCharacteristic = null;
        BluetoothDevice deviceAddress = mScanResults.get(connectionInfo);
        if (deviceAddress != null) {

            TraceUtil.saveNormalLog("WifiDevice", "Activate", "", "", "connecting... " + deviceAddress.getName());
            // autoConnect false asks for a direct connection attempt. The handle is stored before
            // any callback so later lookups by name can find it.
            BluetoothGatt mGatt = deviceAddress.connectGatt(NexxHomeApplication.get_instance(), false, callback);
            mConnectedGatt.put(connectionInfo, mGatt);

        }

    }

    /**
     * Besides closing the link, it forgets the scanned device, so the next activate must scan
     * again before it can connect.
     */
    public void disConnectDevice(String connectionInfo) {

        disConnectDeviceOnly(connectionInfo);
        mScanResults.remove(connectionInfo);


    }

    /**
     * Turns notifications off, disconnects and drops the handle but keeps the scan cache entry. A
     * name without a stored handle does nothing.
     */
    public void disConnectDeviceOnly(String connectionInfo) {


        BluetoothGatt mGatt = mConnectedGatt.get(connectionInfo);
        if (mGatt != null) {

            // Guards are needed because the characteristics are null until service discovery has
            // finished.
            if (readCharacterstic != null)
                mGatt.setCharacteristicNotification(readCharacterstic, false);

            if (writeCharacteristic != null)
                mGatt.setCharacteristicNotification(writeCharacteristic, false);

            mGatt.disconnect();

            // Invokes BluetoothGatt's non-public refresh method by reflection. Any failure,
            // including the method being absent, is only logged.
            try {
                Method localMethod = mGatt.getClass().getMethod("refresh");
                boolean bool = ((Boolean) localMethod.invoke(mGatt)).booleanValue();
                Log.e("Refresh", bool + "");
            } catch (Exception localException) {
                Log.e("", "An exception occured while refreshing device");
            }


            // Removed even when the refresh above failed, so the next connect stores a fresh
            // handle.
            mConnectedGatt.remove(connectionInfo);
            TraceUtil.saveNormalLog("WifiDevice", "Activate", "", "", "disconnect success " + connectionInfo);
        }

    }

    /**
     * Used from inside GATT callbacks. The disconnect runs 100 ms later on a Timer thread, not
     * inside the callback, and the map entry is removed by the device's name.
     */
    private void disConnectDevice(BluetoothGatt mGatt) {

        if (mGatt == null) {
            Log.e("Disconnect", "Null");
            return;
        }

        stopScan();
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {

                mGatt.disconnect();
                mConnectedGatt.remove(mGatt.getDevice().getName());

            }
        }, 100);

    }

    /**
     * Auto-open flow for an AutoOpenSetting. Failed location or Bluetooth checks are logged only,
     * not sent to the listener; otherwise it drops any live link, scans up to three minutes for
     * the named device, then authenticates and sends the action.
     */
    public void activate(final AutoOpenSetting autoOpenSetting, final OnBLEListener listener) {
        final OnBLEListener onBLEListener = listener;
        this.onBLEListener = onBLEListener;
        // isRequiredFeatureEnable reports to this.onBLEListener, which is why the listener is
        // stored first.
        if (!isRequiredFeatureEnable()) {
            TraceUtil.saveExceptionLog("DeviceTrackGeoFence", "TrackGeofence", "", "", " " + autoOpenSetting.getActivationOption(), "Location permission error");
            return;
        }

        if (isConnected()) {

            // Drops an existing or pending link so that the following connect starts from a fresh
            // GATT session.
            if (isConnectedDevice(autoOpenSetting.getConnectionInfo())) {
                disConnectDeviceOnly(autoOpenSetting.getConnectionInfo());
            }

            // The scan listener clears itself on the first hit, so the activation runs only once.
            setOnDeviceScan(new OnDeviceScan() {

                @Override
                public void onDeviceFound(BluetoothDevice bluetoothDevice) {
                    setOnDeviceScan(null);
                    activateDevice(autoOpenSetting, onBLEListener);
                }

                @Override
                public void onScanFailed(String message) {
                    onBLEListener.onResponse(false, requestType, message);
                }
            });
            // Three minutes instead of SCAN_PERIOD gives the device longer to come into range.
            startScan(autoOpenSetting.getConnectionInfo(), DateUtils.MINUTE_IN_MILLIS * 3);


        } else {
            TraceUtil.saveExceptionLog("DeviceTrackGeoFence", "TrackGeofence", "", "", " " + autoOpenSetting.getActivationOption(), "Bluetooth not enable");
        }

    }

    /**
     * User-triggered activation. It asks to enable Bluetooth when it is off and scans only when
     * the device is not already cached; after that the flow is the same as the auto-open one.
     */
    public void activate(final HomeDevice homeDevice, final String isEmergency, final OnBLEListener listener) {
        final OnBLEListener onBLEListener = listener;
        this.onBLEListener = onBLEListener;
        if (!isRequiredFeatureEnable()) {
            return;
        }
        if (!isConnected()) {

            enableBLE();
            return;
        }
        // A cached device skips scanning even if it has since gone out of range; the connect
        // attempt then decides.
        if (!isDeviceFound(homeDevice.getConnectionInfo())) {

            setOnDeviceScan(new OnDeviceScan() {

                @Override
                public void onDeviceFound(BluetoothDevice bluetoothDevice) {
                    setOnDeviceScan(null);
                    activateDevice(homeDevice, isEmergency, listener);
                }

                @Override
                public void onScanFailed(String message) {
                    listener.onResponse(false, requestType, message);
                }
            });
            startScan(homeDevice.getConnectionInfo());
            return;
        }
        activateDevice(homeDevice, isEmergency, listener);

    }

    /**
     * Authenticates, then sends relay-open through activateGarageOrGate with the geo-fence
     * setting. Auth failures are logged and reported to the listener.
     */
    private void activateDevice(AutoOpenSetting autoOpenSetting, final OnBLEListener onBLEListener) {
        this.onBLEListener = onBLEListener;

        auth(autoOpenSetting.getConnectionInfo(), new OnDeviceAuth() {
            @Override
            public void onAuthSuccess(final BluetoothDevice bluetoothDevice) {
                requestType = BLERequestType.ACTION;
                activateGarageOrGate(null, autoOpenSetting);
                TraceUtil.saveNormalLog("DeviceTrackGeoFence", "Activate", "", "", "auth success " + bluetoothDevice.getName());
            }

            @Override
            public void onAuthFailed(String message) {

                TraceUtil.saveExceptionLog("DeviceTrackGeoFence", "Activate", "", "",
                        "Auth failed " + autoOpenSetting.getConnectionInfo() + " msg : " + message + " ", message);
                onBLEListener.onResponse(false, requestType, message);


            }
        });

    }

    /**
     * During auth the manager's reply listener is null, and it is restored only on auth success.
     * On failure the caller hears from the auth callback instead.
     */
    private void activateDevice(final HomeDevice homeDevice, final String isEmergency, final OnBLEListener listener) {
        this.onBLEListener = null;

        auth(homeDevice.getConnectionInfo(), new OnDeviceAuth() {
            @Override
            public void onAuthSuccess(final BluetoothDevice bluetoothDevice) {
                BLEManager.this.onBLEListener = listener;
                // Waits two seconds after auth before sending the action. The device type chooses
                // between the alarm command and the relay command.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm"))
                            activateAlarm(homeDevice, isEmergency);
                        else
                            activateGarageOrGate(homeDevice, null);
                    }
                }, 2000);
            }

            @Override
            public void onAuthFailed(String message) {
                TraceUtil.saveExceptionLog("WifiDevice", "Exception", "", "",
                        "Auth failed " + homeDevice.getConnectionInfo() + " msg : " + message + " ", message);
                listener.onResponse(false, requestType, message);
            }
        });
    }

    /**
     * Builds the auth command from the text after the first dash in connectionInfo. For "abc-123"
     * the command is "(7123)". A name with no dash throws ArrayIndexOutOfBoundsException before
     * anything is posted.
     */
    private void auth(String connectionInfo, OnDeviceAuth onDeviceAuth) {

        final String authCmd = "(7" + connectionInfo.split("-")[1] + ")";
        // Connects after one second. After onConnected it waits one more second before
        // authenticating, so the whole flow takes at least two seconds.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                connectDevice(connectionInfo, new OnDeviceConnected() {
                    @Override
                    public void onConnected(final BluetoothDevice bluetoothDevice, final BluetoothGatt gatt) {
                        // Cleared on success so that a later disconnect of this link does not
                        // report through this one-shot listener.
                        onDeviceConnected = null;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                authenticateDevice(connectionInfo, authCmd, onDeviceAuth);
                                TraceUtil.saveNormalLog("WifiDevice", "Activate", "", "", "connect success " + bluetoothDevice.getName());

                            }
                        }, 1000);
                    }

                    @Override
                    public void onDisconnected(BluetoothDevice bluetoothDevice, String message) {
                        TraceUtil.saveExceptionLog("WifiDevice", "Exception", "onDisconnected " + connectionInfo + " msg : " + message + " ", "", "", message);

                    }

                    @Override
                    public void onConnectionFailed(BluetoothDevice bluetoothDevice, String message) {
                        TraceUtil.saveExceptionLog("WifiDevice", "Exception", "onConnectionFailed Disconnected " + connectionInfo + " msg : " + message + " ", "", "", message);
                        // Only a GATT failure fails the auth here. A plain disconnect is just
                        // logged, and the auth timer or the disconnect branch of the GATT callback
                        // reports it.
                        onDeviceAuth.onAuthFailed(message);
                        onDeviceConnected = null;
                    }
                });
            }
        }, 1000);
    }

    /**
     * Builds the relay command. Exactly one argument is non-null: the HomeDevice path or the
     * geo-fence path. The outer object carries the account key, the device id, an action, and in
     * "data" the inner JSON as a string. It is sent framed as "(2" + json + ")".
     */
    final void activateGarageOrGate(final HomeDevice autoOpenSetting, final AutoOpenSetting autoOpenSettingForGeo) {
        requestType = BLERequestType.ACTION;
        final JSONObject bleObject = new JSONObject();
        try {
            User user = NexxHomeApplication.getLoggedInUser();
            // The geo-fence path prefixes "A-" and keeps at most 15 characters of the trimmed
            // name. "abcdefghijklmnopq" becomes "A-abcdefghijklmno". With no logged-in user the
            // "an" field is left out.
            if (user != null)
                bleObject.put("an", autoOpenSettingForGeo == null ? user.getUserParitialyName().trim() : "A-" + user.getUserParitialyName().trim().substring(0, Math.min(user.getUserParitialyName().trim().length(), 15)));

            String deviceId = autoOpenSettingForGeo == null ? autoOpenSetting.getDeviceId() : autoOpenSettingForGeo.getDeviceId();

            String productCode = autoOpenSettingForGeo == null ? autoOpenSetting.getProductCode() : autoOpenSettingForGeo.getProductCode();
            String connectionInfo = autoOpenSettingForGeo == null ? autoOpenSetting.getConnectionInfo() : autoOpenSettingForGeo.getConnectionInfo();

            // For a home device, "1" means the device reports online; the geo-fence path always
            // uses "1".
            String relayStatus = autoOpenSettingForGeo == null ? autoOpenSetting.isOnline() ? "1" : "0" : "1";

            // Reads the stored account JSON. A missing preference gives a null account, and the
            // getAccountId call below then throws a NullPointerException that the JSONException
            // handler does not catch.
            Account account = new Gson().fromJson(AppPreference.getStringPreferences("userAccount"), Account.class);
            JSONObject commandObject = new JSONObject();
            commandObject.put("key", account.getAccountId());
            commandObject.put("deviceId", deviceId);
            if (autoOpenSettingForGeo == null) {
                // Only when the device is online and the phone has a network does it send an
                // explicit open or close chosen by the current status; otherwise it sends
                // relay-pulse.
                if (relayStatus.equalsIgnoreCase("1") && NetworkUtil.isOnline(NexxHomeApplication.get_instance().getApplicationContext())) {

                    // Status 1 picks relay-close; any other status picks relay-open.
                    if (autoOpenSetting.getDeviceStatus() != 1)
                        commandObject.put("action", "relay-open");
                    else
                        commandObject.put("action", "relay-close");


                } else {
                    commandObject.put("action", "relay-pulse");
                }
            } else {
                commandObject.put("action", "relay-open");
            }

            bleObject.put("au", account.getActionUserId());
            bleObject.put("at", "bt");
            bleObject.put("pc", productCode);


            // Stored as a string, so the device receives the inner object as escaped JSON text,
            // unlike activateAlarm, which nests the object itself.
            commandObject.put("data", bleObject.toString());

            sendData("(2" + commandObject.toString() + ")", connectionInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the alarm command with a random 32-character "tid", the device id and "evt" "6", and
     * sends it framed as "(A" + json + ")". A non-empty action string always selects "at" "8";
     * otherwise the current device status chooses between "6" and "7".
     */
    final void activateAlarm(HomeDevice autoOpenSetting, String action) {
        requestType = BLERequestType.ACTION;
        JSONObject bleObject = new JSONObject();
        try {
            User user = NexxHomeApplication.getLoggedInUser();
            if (user != null)
                bleObject.put("an", user.getUserParitialyName().trim());
            Gson gson = new Gson();
            Account account = gson.fromJson(AppPreference.getStringPreferences("userAccount"), Account.class);
            JSONObject commandObject = new JSONObject();
            commandObject.put("tid", CommonUtils.randomString(32));
            commandObject.put("did", autoOpenSetting.getDeviceId());

            commandObject.put("evt", "6");

            if (!TextUtils.isEmpty(action)) {
                bleObject.put("at", "8");

            } else {
                // Statuses 7 through 12 select "6"; every other status, including 0, selects "7".
                if (autoOpenSetting.getDeviceStatus() == 7 ||
                        autoOpenSetting.getDeviceStatus() == 10 ||
                        autoOpenSetting.getDeviceStatus() == 9 ||
                        autoOpenSetting.getDeviceStatus() == 8 ||
                        autoOpenSetting.getDeviceStatus() == 12 ||
                        autoOpenSetting.getDeviceStatus() == 11
                ) {
                    bleObject.put("at", "6");

                } else {
                    bleObject.put("at", "7");

                }
            }

            bleObject.put("pc", autoOpenSetting.getProductCode());


            // Nested as an object here, not as a string as in activateGarageOrGate.
            commandObject.put("data", bleObject);

            sendData("(A" + commandObject.toString() + ")", autoOpenSetting.getConnectionInfo());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for every text command. It writes only when service discovery has set the write
     * characteristic. Otherwise it cancels the auth timer and reports failure to the auth listener
     * during auth, or through onDataSendResponse for any other request.
     */
    public void sendData(String data, String deviceName) {
        // Commands starting "(7" are the auth command built in auth; any other command ends an
        // auth exchange, so a late auth reply is ignored.
        if (!data.startsWith("(7"))
            isAuthenticating = false;

        // An unknown device name with a live characteristic sends nothing and reports nothing; the
        // request's timeout reports later.
        if (writeCharacteristic != null) {
            TraceUtil.saveNormalLog(screenName, "Wifi", "", "", "write packet : " + data);

            BluetoothGatt mGatt = mConnectedGatt.get(deviceName);
            if (mGatt != null) {
                mGatt.setCharacteristicNotification(readCharacterstic, true);
                sendData(data.getBytes(), deviceName);
            }
        } else {
            mHandler.removeCallbacks(runnableAuthTimer);
            if (isAuthenticating) {
                if (onDeviceAuth != null) {
                    onDeviceAuth.onAuthFailed("Failed");
                }
            } else {
                if (onBLEListener != null)
                    onBLEListener.onDataSendResponse(false, NexxHomeApplication.get_instance().getResources().getString(R.string.generic_error_ble));
            }
        }

    }

    /**
     * Starts a chunked write. The packet count goes first as decimal text, and
     * onCharacteristicWrite sends the packets one per success callback. The characteristic must be
     * non-null, since the call before the handle lookup dereferences it.
     */
    public void sendData(byte[] data, String deviceName) {
        recevDeviceName = deviceName;
        // Rounds up to whole 20-byte packets. 45 bytes give ceil(2.25) = 3 packets covering 0–20,
        // 20–40 and 40–45. An empty command gives 0 packets, so only "0" is written.
        packetSize = (int) Math.ceil(((double) data.length / 20));
        writeCharacteristic.setValue(packetSize.toString().getBytes());
        BluetoothGatt mGatt = mConnectedGatt.get(deviceName);
        if (mGatt != null) {
            mGatt.setCharacteristicNotification(writeCharacteristic, true);

            // Only the count is written here. The packet array is filled after this call returns,
            // so the chain in onCharacteristicWrite relies on the success callback arriving
            // afterwards.
            mGatt.writeCharacteristic(writeCharacteristic);

            mGatt.executeReliableWrite();

            mGatt.setCharacteristicNotification(readCharacterstic, true);

            // Each row is replaced by copyOfRange below, so the last packet keeps its real,
            // shorter length instead of 20.
            packets = new byte[packetSize][20];
            int start = 0;
            packetInteration = 0;
            for (int i = 0; i < packets.length; i++) {
                int end = start + 20;
                packets[i] = Arrays.copyOfRange(data, start, end > data.length ? data.length : end);
                start = end;
            }
        }
    }

    /**
     * Single callback shared by every connection; it holds the reply parsers, the packet chain,
     * the connection handling and characteristic discovery.
     */
    private BluetoothGattCallback callback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            // Only notifications from the read characteristic are parsed; others are ignored.
            if (characteristic.getUuid().toString().equalsIgnoreCase(readCharactersticUDID)) {
                byte[] data = characteristic.getValue();

                try {

                    String response = new String(data, StandardCharsets.UTF_8);
                    TraceUtil.saveNormalLog(screenName, "Wifi", "", "", "ble response received onCharacteristicChanged: " + response);

                    // Configuration reply: status 0 succeeds and status 11 keeps waiting with an
                    // empty buffer. Any other status reports the message mapped by CommonUtils,
                    // and each final outcome schedules a disconnect.
                    if (requestType == BLERequestType.CONFIG) {
                        if (!isConfig)
                            return;
                        // A fragment starting with "{" begins a new reply and discards leftovers;
                        // any other fragment is appended. This pattern repeats for each request
                        // type that ends with "}".
                        if (response.startsWith("{"))
                            wifiListResponse = response;
                        else
                            wifiListResponse = wifiListResponse + response;

                        // A fragment containing "}" is taken as the end of the reply, even if the
                        // brace is inside a string value.
                        if (response.contains("}")) {

                            try {
                                JSONObject object = new JSONObject(wifiListResponse);
                                Log.e("BLE", "res " + wifiListResponse);
                                CommonUtils.printELog("res " + wifiListResponse);
                                // statusCode is read as a string and parsed, so a missing key or
                                // non-numeric value goes to the catch and counts as a failure.
                                int statusCode = Integer.parseInt(object.getString("statusCode"));
                                if (statusCode == 0) {
                                    isConfig = false;
                                    isConfigProcessing = false;
                                    onBLEListener.onResponse(true, BLERequestType.CONFIG, response);
                                    disConnectDevice(gatt);
                                    gatt.setCharacteristicNotification(readCharacterstic, false);
                                    gatt.setCharacteristicNotification(writeCharacteristic, false);
                                } else if (statusCode == 11) {
                                    wifiListResponse = "";
                                    isConfig = true;
                                    isConfigProcessing = true;
                                } else {
                                    isConfig = false;
                                    isConfigProcessing = false;
                                    onBLEListener.onResponse(false, BLERequestType.CONFIG, CommonUtils.getConfigurationMessage("" + statusCode));
                                    disConnectDevice(gatt);
                                    gatt.setCharacteristicNotification(readCharacterstic, false);
                                    gatt.setCharacteristicNotification(writeCharacteristic, false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                isConfig = false;
                                onBLEListener.onResponse(false, BLERequestType.CONFIG, e.getLocalizedMessage());
                                disConnectDevice(gatt);
                                gatt.setCharacteristicNotification(readCharacterstic, false);

                            }
                        }
                    } else if (requestType == BLERequestType.AUTH) {
                        // Replies after the timeout or after another send cleared the flag are
                        // dropped.
                        if (!isAuthenticating)
                            return;
                        if (response.startsWith("{"))
                            wifiListResponse = response;
                        else
                            wifiListResponse = wifiListResponse + response;

                        // The auth flag is cleared before parsing, so a malformed reply leaves the
                        // auth listener without a report; only the timer removal below still runs.
                        if (response.contains("}")) {
                            isAuthenticating = false;
                            try {
                                CommonUtils.printELog("res " + wifiListResponse);
                                JSONObject object = new JSONObject(wifiListResponse);
                                // The listener is nulled after one report. A value other than
                                // "true" or "false" reports nothing.
                                if (object.getString("authentication").equalsIgnoreCase("true")) {

                                    onDeviceAuth.onAuthSuccess(gatt.getDevice());
                                    onDeviceAuth = null;
                                }
                                if (object.getString("authentication").equalsIgnoreCase("false")) {

                                    onDeviceAuth.onAuthFailed(NexxHomeApplication.get_instance().getResources().getString(R.string.generic_error_ble));
                                    onDeviceAuth = null;

                                }

                                gatt.setCharacteristicNotification(writeCharacteristic, false);
                                gatt.setCharacteristicNotification(readCharacterstic, false);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Cancelled last, whatever the parse outcome, so the 30 second timer
                            // cannot report a second result.
                            mHandler.removeCallbacks(runnableAuthTimer);
                        }
                    } else if (requestType == BLERequestType.OTA ) {

                        CommonUtils.printELog("IP " + response);
                        // Any fragment containing a dot while isForIp is set is taken as the full
                        // reply and passed on unparsed.
                        if (response.contains(".") && isForIp) {
                            isOTAUpdating = false;
                            isForIp = false;

                            onBLEListener.onResponse(true, BLERequestType.OTA, response);

                        }
                    } else if (requestType == BLERequestType.WIFILIST) {
                        // Wi-Fi list reply: fragments are appended until one contains "]". A
                        // closing brace is then added so the text parses as an object with an "AP"
                        // array of SSID strings.
                        if (!isForWifiList)
                            return;
                        if (TextUtils.isEmpty(wifiListResponse)) {
                            wifiListResponse = response;
                        } else {
                            wifiListResponse = wifiListResponse + response;
                        }
                        if (!response.contains("]"))
                            return;
                        isForWifiList = false;
                        Log.e("BLE", "final respone " + wifiListResponse);
                        // The closing brace is added here; for example, {"AP":["a","b"] becomes
                        // {"AP":["a","b"]}.
                        wifiListResponse = wifiListResponse + "}";
                        try {
                            JSONObject object = new JSONObject(wifiListResponse);
                            JSONArray arrayList = object.getJSONArray("AP");
                            List<WifiNetwork> wifiNetworkArrayList = new ArrayList<>();
                            for (int index = 0; index < arrayList.length(); index++) {
                                WifiNetwork wifiNetwork = new WifiNetwork();
                                wifiNetwork.setSsid(arrayList.getString(index));
                                wifiNetworkArrayList.add(wifiNetwork);
                            }
                            // An empty list sets the flag again, so later fragments keep being
                            // collected until the 180 second timeout.
                            if (wifiNetworkArrayList.size() > 0) {
                                isForWifiList = false;

                                onBLEListener.onResponse(true, BLERequestType.WIFILIST, wifiListResponse);
                                disConnectDevice(gatt);
                                gatt.setCharacteristicNotification(readCharacterstic, false);

                            } else {
                                isForWifiList = true;
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (requestType == BLERequestType.FWVERSION) {
                        // Firmware version reply: collected up to "}", then reported as failure
                        // only when statusCode is 1. A reply without a statusCode counts as
                        // success.
                        if (!isFWVersionGetting)
                            return;
                        if (response.startsWith("{"))
                            wifiListResponse = response;
                        else
                            wifiListResponse = wifiListResponse + response;

                        if (response.contains("}")) {
                            isFWVersionGetting = false;
                            CommonUtils.printELog("res " + wifiListResponse);
                            try {
                                JSONObject object = new JSONObject(wifiListResponse);
                                int statusCode = 0;
                                if (object.has("statusCode"))
                                    statusCode = Integer.parseInt(object.getString("statusCode"));
                                if (statusCode == 1) {
                                    onBLEListener.onResponse(false, BLERequestType.FWVERSION, wifiListResponse);
                                } else {
                                    onBLEListener.onResponse(true, BLERequestType.FWVERSION, wifiListResponse);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (requestType == BLERequestType.ACTION ||
                            requestType == BLERequestType.GETKEYPADADDRESS ||
                            requestType == BLERequestType.KEYPADADDRESS ||
                            requestType == BLERequestType.GETMASTERCODE ||
                            requestType == BLERequestType.UPDATEMASTERCODE ||
                            requestType == BLERequestType.GETINSTALLERCODE ||
                            requestType == BLERequestType.UPDATEINSTALLERCODE) {

                        // isSuccess is set once a reply or timeout is reported, so later fragments
                        // of the same exchange are dropped.
                        if (isSuccess)
                            return;
                        if (response.startsWith("{"))
                            wifiListResponse = response;
                        else
                            wifiListResponse = wifiListResponse + response;

                        // Removes the text Optional(" together with every backslash and double
                        // quote from the buffer before it is parsed.
                        if (wifiListResponse.contains("Optional")) {
                            wifiListResponse = wifiListResponse.replace("Optional(\"", "");
                            wifiListResponse = wifiListResponse.replace("\\", "");
                            wifiListResponse = wifiListResponse.replace("\"", "");
                        }

                        // Nothing is parsed until a fragment with a closing brace arrives; until
                        // then the buffer only grows.
                        if (!response.contains("}"))
                            return;
                        CommonUtils.printELog("res " + wifiListResponse);
                        // Set before parsing so that the 30 second timeout stays silent even when
                        // parsing fails.
                        isSuccess = true;
                        try {
                            JSONObject jsonObject = new JSONObject(wifiListResponse);
                            // Accepts the status under either the lowercase or the camel-case key,
                            // preferring lowercase.
                            int statuscode = jsonObject.has("statuscode") ? jsonObject.getInt("statuscode") : jsonObject.getInt("statusCode");
                            // On status 0, each read request returns one field of the reply, each
                            // write request returns "success", and ACTION returns the whole
                            // buffer.
                            if (statuscode == 0) {

                                disConnectDevice(gatt);
                                gatt.setCharacteristicNotification(readCharacterstic, false);
                                if (requestType == BLERequestType.GETKEYPADADDRESS)
                                    onBLEListener.onResponse(true, BLERequestType.GETKEYPADADDRESS, "" + jsonObject.getString("address"));
                                else if (requestType == BLERequestType.GETMASTERCODE)
                                    onBLEListener.onResponse(true, BLERequestType.GETMASTERCODE, "" + jsonObject.getString("master"));
                                else if (requestType == BLERequestType.GETINSTALLERCODE)
                                    onBLEListener.onResponse(true, BLERequestType.GETINSTALLERCODE, "" + jsonObject.getString("installer"));
                                else if (requestType == BLERequestType.KEYPADADDRESS || requestType == BLERequestType.UPDATEINSTALLERCODE || requestType == BLERequestType.UPDATEMASTERCODE)
                                    onBLEListener.onResponse(true, requestType, "success");
                                else
                                    onBLEListener.onResponse(true, BLERequestType.ACTION, wifiListResponse);

                            } else {
                                disConnectDevice(gatt);
                                gatt.setCharacteristicNotification(readCharacterstic, false);
                                if (requestType == BLERequestType.GETKEYPADADDRESS || requestType == BLERequestType.GETMASTERCODE || requestType == BLERequestType.GETINSTALLERCODE)
                                    onBLEListener.onResponse(false, requestType, wifiListResponse);
                                else if (requestType == BLERequestType.KEYPADADDRESS || requestType == BLERequestType.UPDATEMASTERCODE || requestType == BLERequestType.UPDATEINSTALLERCODE)
                                    onBLEListener.onResponse(false, requestType, "success");

                                else
                                    onBLEListener.onResponse(false, BLERequestType.ACTION, wifiListResponse);


                            }

                            // Runs right after the disconnect was scheduled on the Timer, so the
                            // handle is still open when notifications are turned off.
                            gatt.setCharacteristicNotification(writeCharacteristic, false);
                            gatt.setCharacteristicNotification(readCharacterstic, false);


                        } catch (Exception e) {
                            e.printStackTrace();
                            disConnectDevice(gatt);
                            gatt.setCharacteristicNotification(readCharacterstic, false);
                            onBLEListener.onResponse(true, requestType, response);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    TraceUtil.saveExceptionLog(screenName, "Wifi", "", "", "ble response received onCharacteristicChanged: ", "ble response erro received : " + e.getLocalizedMessage()
                    );
                }

            }


        }

        // Only the failure branch has an effect: it reports through onDataSendResponse and logs
        // the status. A successful read is decoded and discarded.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {

                byte[] data = characteristic.getValue();
                try {
                    new String(data, StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("BLE", "onCharacteristicRead " + status);
                onBLEListener.onDataSendResponse(false, "Write failed registration BLE call");
                TraceUtil.saveExceptionLog(screenName, "Wifi", "", "", "ble read response  onCharacteristicRead : " + status + " ", "ble read response  onCharacteristicRead : " + status + " ");

            }
        }

        // Drives the packet chain. Each successful write, starting with the packet-count write,
        // sends the next packet until packetInteration reaches packetSize. The next callback then
        // clears recevDeviceName and the chain ends. For 3 packets: count, then packets 0, 1 and
        // 2, then stop.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // recevDeviceName is null when no chunked send is active, so stray write callbacks
                // are ignored.
                if (recevDeviceName != null) {
                    BluetoothGatt mGatt = mConnectedGatt.get(recevDeviceName);
                    // The counter advances even when the handle was removed, so a dropped link
                    // ends the chain after the remaining callbacks.
                    if (packetInteration < packetSize) {
                        writeCharacteristic.setValue(packets[packetInteration]);
                        if (mGatt != null) {
                            mGatt.writeCharacteristic(writeCharacteristic);
                        }
                        packetInteration++;
                    } else {
                        recevDeviceName = null;
                    }
                }

            } else {
                TraceUtil.saveExceptionLog(screenName, "Wifi", "", "", "ble read response  onCharacteristicRead : " + status + " ", "ble read response  onCharacteristicRead : " + status + " ");
            }
        }

        // GATT_FAILURE tears the link down and reports onConnectionFailed. A first connect starts
        // service discovery. A disconnect clears state and reports any pending AUTH, FWVERSION or
        // Wi-Fi list request as failed before telling the connection listener.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            String intentAction;
            // The status is checked before the new state, so a failure is handled this way even
            // when it arrives together with a connected state.
            if (status == BluetoothGatt.GATT_FAILURE) {
                disConnectDevice(gatt);
                Log.e("GATT", "Failed");
                mConnected = false;
                gatt.setCharacteristicNotification(readCharacterstic, false);
                gatt.setCharacteristicNotification(writeCharacteristic, false);
                gatt.close();
                readCharacterstic = null;
                writeCharacteristic = null;

                if (onDeviceConnected != null)
                    onDeviceConnected.onConnectionFailed(gatt.getDevice(), "Failed to connected");
            } else if (BluetoothProfile.STATE_CONNECTED == newState) {

                // A repeated connected event is ignored, so services are discovered only once per
                // link.
                if (mConnected) {
                    return;
                }
                mConnected = true;
                intentAction = "Connected";
                // Attempts to discover services after successful connection.
                gatt.discoverServices();
                Log.e("GATT", intentAction);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = "Disconnected";
                Log.e("GATT", intentAction);
                mConnected = false;
                if (readCharacterstic != null)
                    gatt.setCharacteristicNotification(readCharacterstic, false);

                if (writeCharacteristic != null)
                    gatt.setCharacteristicNotification(writeCharacteristic, false);

                // The handle is closed here, so the client must not be reused. The map entry may
                // remain until disConnectDeviceOnly or the Timer disconnect removes it.
                gatt.close();
                readCharacterstic = null;
                writeCharacteristic = null;
                // Auth here reports to onBLEListener, not onDeviceAuth, and only while the auth
                // flag is still set, after removing the pending timer.
                if (requestType == BLERequestType.AUTH && onBLEListener != null) {
                    if (isAuthenticating) {
                        isAuthenticating = false;
                        mHandler.removeCallbacks(runnableAuthTimer);
                        onBLEListener.onResponse(false, requestType, "Device disconnected");
                    }
                }

                if (requestType == BLERequestType.FWVERSION && onBLEListener != null) {
                    if (isFWVersionGetting) {
                        isFWVersionGetting = false;
                        onBLEListener.onResponse(false, requestType, "");
                    }
                }

                if (requestType == BLERequestType.WIFILIST && onBLEListener != null) {
                    if (isForWifiList) {
                        isForWifiList = false;
                        onBLEListener.onResponse(false, requestType, "Device disconnected");
                    }
                }

                if (onDeviceConnected != null)
                    onDeviceConnected.onDisconnected(gatt.getDevice(), "Disconnected");
            } else {
                intentAction = "Status " + status + " newState " + newState;
                Log.e("GATT", intentAction);
            }


        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            TraceUtil.saveNormalLog(screenName, "Wifi", "", "", "ble read response  onDescriptorRead : " + status + " " + descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            TraceUtil.saveNormalLog(screenName, "Wifi", "", "", "ble read response  onDescriptorRead : " + status + " " + descriptor);
        }

        // Looks only inside the service with serviceUDID, takes the fixed-UUID write
        // characteristic and the read characteristic, and reports onConnected only when both
        // exist. Otherwise no callback fires and sendData will fail the request.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            List<BluetoothGattService> services = gatt.getServices();
            for (BluetoothGattService gattService : services) {
                if (gattService.getUuid().toString().equalsIgnoreCase(serviceUDID)) {
                    List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {

                        // A characteristic matching the write UUID is taken as the write channel
                        // and skipped for the read check.
                        if (gattCharacteristic.getUuid().toString().equalsIgnoreCase("0000ff01-0000-1000-8000-00805f9b34fb")) {
                            writeCharacteristic = gattCharacteristic;
                            continue;
                        }

                        if (gattCharacteristic.getUuid().toString().equalsIgnoreCase(readCharactersticUDID)) {

                            readCharacterstic = gattCharacteristic;
                        }
                    }

                    // The status argument is not checked. A failed discovery reaches here with no
                    // matching services and reports nothing.
                    if (onDeviceConnected != null)
                        if (readCharacterstic != null && writeCharacteristic != null) {

                            Log.e("GATT", "Service Connected Gatt");
                            onDeviceConnected.onConnected(gatt.getDevice(), gatt);
                        }
                }

            }

        }


    };
}
