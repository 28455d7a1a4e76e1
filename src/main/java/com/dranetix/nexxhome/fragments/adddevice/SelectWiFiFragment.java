/*
 * Runs the WiFi step for adding a device, or for changing an existing device's WiFi, using one of
 * three routes chosen from the product code. The BLE route scans for the device, authenticates,
 * can check firmware, and writes a JSON config over Bluetooth. The SmartConfig route broadcasts
 * credentials with the Esptouch library. The HTTP route reaches the device on its own access point
 * and posts the config through DeviceWiFiConfigApiClient. Lifecycle calls choose the route and
 * panel, onClick starts configuration, onResponse receives BLE replies, and results go to the host
 * through OnWiFiConfigureListener or OnResetWiFiListener.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.EspNetUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dranetix.nexxhome.BKLocationManager;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.adddevice.AddDeviceActivity;
import com.dranetix.nexxhome.activities.settings.ResetWiFiActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.apis.DeviceWiFiConfigApiClient;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.errordisplayer.ErrorPopupHelper;
import com.dranetix.nexxhome.fragments.BaseFragment;
import com.dranetix.nexxhome.models.Account;
import com.dranetix.nexxhome.models.BleAlarmConfig;
import com.dranetix.nexxhome.models.BleConfigModel;
import com.dranetix.nexxhome.models.DeviceHeartBeat;
import com.dranetix.nexxhome.models.DeviceType;
import com.dranetix.nexxhome.models.PostDevice;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.models.WiFiDeviceConfigRequest;
import com.dranetix.nexxhome.models.WiFiDeviceConfigResponse;
import com.dranetix.nexxhome.models.WiFiDeviceInfo;
import com.dranetix.nexxhome.models.WifiNetwork;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.BLEManager;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.CustomTypefaceSpan;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.OnBLEListener;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Response;

/**
 * One instance plays three roles: it handles button clicks, it takes BLE replies as OnBLEListener,
 * and it takes scan results as BLEManager.OnDeviceScan. It registers itself on the shared
 * BLEManager in resumeFragment and in bleDeviceSelected. Many callbacks run on timer or network
 * threads and hop back with mContext.runOnUiThread, so mContext must be set (in onActivityCreated)
 * before any scan or request starts.
 */
public class SelectWiFiFragment extends BaseFragment implements View.OnClickListener, OnBLEListener, BLEManager.OnDeviceScan {

    private static final String WIFI_PREFIX = "Nexx";
    /**
     * Request code for the location requests made in checkPermissions. onRequestPermissionsResult
     * treats every request code other than 401 as a location result, so this value only has to
     * differ from 401.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;
    /**
     * Static handle that every construction overwrites. getInstance therefore returns whichever
     * SelectWiFiFragment was created most recently, not necessarily the one on screen.
     */
    public static SelectWiFiFragment _instance;
    int retryCountWifiList;
    RelativeLayout containerSelectWiFi;
    FragmentActivity mContext;
    CountDownTimer countDownTimer;
    /**
     * Set true by the first successful CONFIG reply in onResponse. showFailAlert reads it 60 s
     * after the config is sent and shows either the failure path or the LED verification dialog.
     * showBLEFailedAlert also checks it and stays silent once configuration has succeeded.
     */
    boolean isBLEConfigured;
    /**
     * Cleared on every BLE reply. The WiFi-list polling timer in showBLEWiFiList sends a new list
     * request only while this is false and no networks have been received yet.
     */
    boolean isBLEWifiListShowed;
    private View rootView;
    private EditText edtHomeWiFINetwork;
    private EditText edtWiFiPassword;
    private EditText edtWiFiPasswordCnf;
    private TextView tvDeviceCount;
    private Button mConfirmBtn;
    private OnWiFiConfigureListener mListener;
    /**
     * Set by setUserVisibleHint, by onResume, and directly in change-WiFi mode. resumeFragment
     * uses it to choose between clearing field errors (hidden) and building the screen (visible).
     */
    private boolean isVisible;
    /**
     * Becomes true only after connectWiFi has fetched device info over the device's access point.
     * onResume, checkPermissions and onRequestPermissionsResult all check it, so the heartbeat and
     * info requests are not repeated once they succeed.
     */
    private boolean isConnected;
    private ErrorPopupHelper errorHelper;
    /**
     * Rebuilt from scratch each time showDeviceCountDialog opens, so repeated opens do not append
     * duplicate entries.
     */
    private ArrayList<String> deviceCountList = new ArrayList<>();
    /**
     * Starts empty, which makes the first onResume take the permission-check path. In the HTTP
     * route it is kept only when the phone's current SSID starts with the device prefix, meaning
     * the phone is joined to the device's own network. Otherwise it is reset to empty.
     */
    private String ssid = "";
    /**
     * Filled lazily in the SmartConfig branch of resumeFragment. EspNetUtil turns it into bytes
     * for the Esptouch task in onClick and again on retry.
     */
    private String bssid;
    /**
     * Timestamps taken around the HTTP calls and stored as TimeElapsed JSON in the log rows.
     */
    private String startTime = "", endTime = "";
    private TextView lblWiFiTitle;
    private TextView lblWiFiDescription;
    ProgressDialog mProgressBar;
    private RelativeLayout rlWifiInfo, rlSmartGetInfo, rlGarrage200Info;
    private Activity activity;
    private DeviceType deviceType;
    private PostDevice postDevice;
    private TextView tvSetWifiNexx200;
    private OnResetWiFiListener onResetWiFiListener;
    /**
     * Comes from the "isEdit" argument. It selects which listener receives the result, the log
     * screen names used by setLog, the "(3" rather than "(1" payload prefix, and whether the
     * alarm-only fields are filled.
     */
    boolean isChangeWiFi = false;
    /**
     * Name of the BLE device being reconfigured. In change-WiFi mode onDeviceFound accepts only a
     * device whose name equals this, ignoring case.
     */
    private String connectionInfo;
    private BKLocationManager locationManager;
    /**
     * Stops a second failure dialog from stacking when the 60 s timeout and a failed CONFIG reply
     * both call showBLEFailedAlert. It is cleared again in the bleFailedDialog negative callback.
     */
    private boolean isBLEFailedAlertShowing;
    /**
     * Carries the delayed showFailAlert posted after a BLE config is sent. configureDevice removes
     * that callback when connection or authentication fails.
     */
    private final Handler mHandler = new Handler();
    /**
     * productCode is copied from deviceType in resumeFragment and later read by onClick and for
     * the BLE name prefix. venderId comes from device info (HTTP route) or from the BLE name
     * suffix, and sendToServer uses it as the default device id.
     */
    private String productCode = "", venderId;
    /**
     * Kept in step with blueList: this list holds device names for de-duplication, and blueList
     * holds maps with "title" and "device" keys. Both are handed to BLEFragment when more than one
     * device is found.
     */
    private ArrayList<String> stringArrayList = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> blueList = new ArrayList<>();
    /**
     * Makes initBLE start only one scan. It is reset only when Bluetooth has to be enabled first,
     * so the initBLE call that follows the enable result can scan.
     */
    private boolean isBLEScanning;

    public SelectWiFiFragment() {
        _instance = this;
    }

    /**
     * Gets one entry per Esptouch result through myListener. Nothing in this class clears it, so
     * its size carries across retries, and onPreExecute adds that size to the expected count.
     */
    private final ArrayList<PostDevice> postDevices = new ArrayList<>();
    /**
     * The SmartConfig task in flight. Any previous task is cancelled before a new one starts, and
     * onPostExecute resets the field to null.
     */
    private EsptouchAsyncTask4 mTask;

    public static SelectWiFiFragment getInstance() {
        return _instance;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    /**
     * Decides the mode from the arguments. With "isEdit" the device type and connection name come
     * from the arguments and the host must implement OnResetWiFiListener. Otherwise the type comes
     * from AddDeviceActivity and the host must implement OnWiFiConfigureListener.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        // Both arguments are optional. With no arguments the code takes the add-device path.
        isChangeWiFi = getArguments() != null && getArguments().getBoolean("isEdit", false);
        if (getArguments() != null && getArguments().containsKey("connectionInfo")) {
            connectionInfo = getArguments().getString("connectionInfo");
        }
        if (isChangeWiFi) {
            deviceType = (DeviceType) getArguments().getSerializable("deviceConfig");
            // The cast throws ClassCastException if the host activity does not implement
            // OnResetWiFiListener.
            onResetWiFiListener = (OnResetWiFiListener) mContext;
            // In change-WiFi mode there is no pager visibility hint, so the fragment marks itself
            // visible and sets up the screen right away.
            isVisible = true;
            resumeFragment();
        } else {
            // In add mode the host must be AddDeviceActivity. requireActivity throws if the
            // fragment is detached.
            deviceType = ((AddDeviceActivity) requireActivity()).selectedDeviceType;
            mListener = (OnWiFiConfigureListener) mContext;
        }
    }

    /**
     * Public entry point that lets the host start BLE permission checks and scanning.
     */
    public void init() {
        initBLE();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_wifi, container, false);
        initView();
        tvDeviceCount.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        rootView.findViewById(R.id.btnWifiSetting).setOnClickListener(this);
        errorHelper = new ErrorPopupHelper();
        rlWifiInfo.setVisibility(View.GONE);
        rlSmartGetInfo.setVisibility(View.VISIBLE);
        return rootView;
    }

    /**
     * Caches the views every other method relies on. It must run before resumeFragment, so it is
     * called from onCreateView.
     */
    private void initView() {
        containerSelectWiFi = rootView.findViewById(R.id.containerSelectWiFi);
        lblWiFiTitle = rootView.findViewById(R.id.tvSetWifiTitle);
        lblWiFiDescription = rootView.findViewById(R.id.tvSetWifi);
        rlWifiInfo = rootView.findViewById(R.id.rlWifiInfo);
        rlSmartGetInfo = rootView.findViewById(R.id.rlSmartGetInfo);
        rlGarrage200Info = rootView.findViewById(R.id.rlGarrage200Info);
        edtHomeWiFINetwork = rootView.findViewById(R.id.edtHomeWiFINetwork);
        edtWiFiPassword = rootView.findViewById(R.id.edtWiFiPassword);
        edtWiFiPasswordCnf = rootView.findViewById(R.id.edtWiFiPasswordCnf);
        tvDeviceCount = rootView.findViewById(R.id.tvDeviceCount);
        mConfirmBtn = rootView.findViewById(R.id.btnConfigureDevice);
        tvSetWifiNexx200 = rootView.findViewById(R.id.tvSetWifiNexx200);
        TextView lblWiFiNO = rootView.findViewById(R.id.tvWiFInstruction);
        // The two-argument Html.fromHtml exists only from API 24, so older releases use the
        // deprecated one-argument form. LinkMovementMethod is what makes the embedded link respond
        // to taps.
        lblWiFiNO.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml("Nexx work only with 2.4 GHz. <a href=\"https://vendor.example/pages/how-to-tell-if-you-have-2-4-ghz-or-5-ghz-wifi-network\">Click here for help.</a>", 0)
                : Html.fromHtml("Nexx work only with 2.4 GHz. <a href=\"https://vendor.example/pages/how-to-tell-if-you-have-2-4-ghz-or-5-ghz-wifi-network\">Click here for help.</a>"));
        lblWiFiNO.setMovementMethod(LinkMovementMethod.getInstance());
        lblWiFiNO.setClickable(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
    }

    /**
     * Only a successful Bluetooth-enable result is handled. It re-enters initBLE, which can scan
     * because the enable branch had reset isBLEScanning.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BLEManager.REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            initBLE();
        }
    }

    /**
     * Runs route-specific checks before resumeFragment. BLE asks for GPS when location is off.
     * HTTP with no SSID yet goes through the permission check. HTTP with a known SSID connects if
     * the phone is now on a device network, for example after returning from WiFi settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        if (CommonUtils.getConfigurationType(deviceType.getProductCode()) == CommonUtils.ConfigurationType.BLE) {
            if (!manager.isLocationOn()) {
                DialogUtil.showOkButtonDialog(getActivity(), "Ok", "Alert!", "Please Turn ON GPS to get Current WiFi Info for configuration.");
            }
        } else if (TextUtils.isEmpty(ssid)) {
            setLog("NormalTrace", "SSID On resume check permission " + ssid, "", "");
            // checkPermissions reads the SSID itself once location access is granted, and may call
            // connectWiFi from there.
            checkPermissions();
        } else {
            String wifiName = CommonUtils.getCurrentSsid(getActivity());
            if (wifiName != null) {
                // isConnected stops the heartbeat and info requests from repeating on every resume
                // once connectWiFi has succeeded.
                if (wifiName.startsWith("Nexx") && !isConnected) {
                    connectWiFi();
                }
            }
            setLog("NormalTrace", "SSID onResume " + wifiName, "", "");
        }
        resumeFragment();
    }

    /**
     * Builds the panel and texts for the current route. When the fragment is hidden it only clears
     * the password errors.
     */
    private void resumeFragment() {
        if (!isVisible) {
            try {
                errorHelper.setError(edtWiFiPassword, null);
                errorHelper.setError(edtWiFiPasswordCnf, null);
            } catch (Exception e) {
                LogUtil.displayException("SelectWifi", e);
            }
        } else {
            activity = mContext;
            // Cached here because onClick compares the configuration type from productCode, not
            // from deviceType.
            productCode = deviceType.getProductCode();
            tvDeviceCount.setVisibility(View.GONE);
            rootView.findViewById(R.id.lblDeviceCount).setVisibility(View.GONE);
            if (deviceType != null) {
                if (CommonUtils.getConfigurationType(deviceType.getProductCode()) == CommonUtils.ConfigurationType.BLE) {
                    // Scanning starts only while no device has been collected. Resuming after
                    // devices were found leaves the current scan results alone.
                    if (blueList.size() == 0) {
                        if (deviceType.getDeviceType().equalsIgnoreCase("NexxGate")) {
                            tvSetWifiNexx200.setText(NexxHomeApplication.get_instance().getString(R.string.msg_wifi_nexx_gate));
                        }
                        if (deviceType.getDeviceType().equalsIgnoreCase("NexxGarage")) {
                            tvSetWifiNexx200.setText(NexxHomeApplication.get_instance().getString(R.string.msg_wifi_nexx_200));
                        }
                        // Registers this fragment for scan results before initBLE starts the scan,
                        // so no onDeviceFound call is missed.
                        manager.setOnDeviceScan(this);
                        initBLE();
                    }
                } else if (deviceType != null) {
                    // SmartConfig needs all three conditions: the product's configuration type, an
                    // AddDeviceActivity host, and its static isSmartConfig flag. Otherwise the
                    // HTTP instruction panel is shown.
                    if (CommonUtils.getConfigurationType(deviceType.getProductCode()) == CommonUtils.ConfigurationType.SMARTCONFIG && mContext instanceof AddDeviceActivity && AddDeviceActivity.isSmartConfig) {

                        rlSmartGetInfo.setVisibility(View.GONE);
                        rlGarrage200Info.setVisibility(View.GONE);
                        tvDeviceCount.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.lblDeviceCount).setVisibility(View.VISIBLE);
                        rlWifiInfo.setVisibility(View.VISIBLE);
                        // SSID and BSSID are read from the current connection only when not yet
                        // known, so values from an earlier resume are kept.
                        if (TextUtils.isEmpty(ssid))
                            ssid = CommonUtils.getCurrentSsid(getActivity());
                        if (TextUtils.isEmpty(bssid))
                            bssid = CommonUtils.getCurrentBssid(getActivity());
                        edtHomeWiFINetwork.setText(ssid);
                        LogUtil.displayErrorLog("SelectWiFiFragment setUserVisibleHint", "isVisibleToUser--- " + ssid + "---");
                    } else if (TextUtils.isEmpty(edtHomeWiFINetwork.getText().toString())) {
                        rlWifiInfo.setVisibility(View.GONE);
                        rlSmartGetInfo.setVisibility(View.VISIBLE);
                        rlGarrage200Info.setVisibility(View.GONE);
                        ssid = CommonUtils.getCurrentSsid(getActivity());
                        // A non-empty SSID is kept only if it starts with the device prefix. Any
                        // other network becomes empty, which makes the next onResume run
                        // checkPermissions again.
                        if (!TextUtils.isEmpty(ssid)) {
                            if (!ssid.startsWith("Nexx")) {
                                ssid = "";
                            }
                        }
                        setLog("NormalTrace", "SSID " + ssid, "", "");
                        LogUtil.displayErrorLog("SelectWiFiFragment setUserVisibleHint", "isVisibleToUser--- " + ssid + "---");

                        if (deviceType.getDeviceType().equalsIgnoreCase("NexxGarage")) {

                            // The literal is 41 characters: 20 for the leading words, then a
                            // newline at index 20, two quotes at 21 and 22, the 17-character name
                            // at 23 to 39, and a closing quote at 40.
                            SpannableStringBuilder str = new SpannableStringBuilder("Set WiFi Network to \n\"\"NexxGarage-xxxxxx\"");

                            Typeface othfont = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.corisandebold));
                            CustomTypefaceSpan span = new CustomTypefaceSpan("", othfont);
                            if (!TextUtils.isEmpty("Set WiFi Network to \n\"\"NexxGarage-xxxxxx\"")) {
                                // Offsets 22 to 41 cover the last quote, the name and the closing
                                // quote. The colour span is found with indexOf of the type name
                                // plus "-xxxxxx", which gives 23 to 40 when the type matches the
                                // literal.
                                str.setSpan(span, 22, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                str.setSpan(new ForegroundColorSpan(mContext.getColor(R.color.c_5c5c5c)), ("Set WiFi Network to \n\"\"NexxGarage-xxxxxx\"").indexOf(deviceType.getDeviceType() + "-xxxxxx"), ("Set WiFi Network to \n\"\"NexxGarage-xxxxxx\"").indexOf(deviceType.getDeviceType() + "-xxxxxx") + (deviceType.getDeviceType() + "-xxxxxx").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            lblWiFiTitle.setText(str);
                            String message = NexxHomeApplication.get_instance().getString(R.string.set_device_wifi);
                            SpannableStringBuilder sbWifi = new SpannableStringBuilder(message);
                            CustomTypefaceSpan spanWifi = new CustomTypefaceSpan("", othfont);
                            if (!TextUtils.isEmpty(message)) {
                                // 19 is the length of the quoted name searched for: 17 characters
                                // plus two quotation marks. If the resource string does not
                                // contain it, indexOf returns -1 and setSpan throws.
                                sbWifi.setSpan(spanWifi, message.indexOf("\"NexxGarage-xxxxxx\""), message.indexOf("\"NexxGarage-xxxxxx\"") + 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                sbWifi.setSpan(new ForegroundColorSpan(mContext.getColor(R.color.c_5c5c5c)), message.indexOf("\"NexxGarage-xxxxxx\""), message.indexOf("\"NexxGarage-xxxxxx\"") + 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            lblWiFiDescription.setText(sbWifi);
                        } else {
                            // Other types build the placeholder from their own type name, so the
                            // span offsets come from indexOf and the string length instead of
                            // fixed numbers.
                            String message = "Set WiFi Network to \n\"" + deviceType.getDeviceType() + "-xxxxxx\"";
                            SpannableStringBuilder str = new SpannableStringBuilder(message);
                            Typeface othfont = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.corisandebold));
                            CustomTypefaceSpan span = new CustomTypefaceSpan("", othfont);
                            if (!TextUtils.isEmpty(message)) {
                                str.setSpan(span, message.indexOf("\"" + deviceType.getDeviceType() + "-xxxxxx\""), message.indexOf("\"" + deviceType.getDeviceType() + "-xxxxxx\"") + ("\"" + deviceType.getDeviceType() + "-xxxxxx\"").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                str.setSpan(new ForegroundColorSpan(mContext.getColor(R.color.c_5c5c5c)), message.indexOf("\"" + deviceType.getDeviceType() + "-xxxxxx\""), message.indexOf("\"" + deviceType.getDeviceType() + "-xxxxxx\"") + ("\"" + deviceType.getDeviceType() + "-xxxxxx\"").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            lblWiFiTitle.setText(str);
                            // The resource is a format string with one %s that receives the device
                            // type name.
                            String message2 = String.format(NexxHomeApplication.get_instance().getString(R.string.set_device_wifi_plug), deviceType.getDeviceType());
                            SpannableStringBuilder sb = new SpannableStringBuilder(message2);
                            if (!TextUtils.isEmpty(message2)) {
                                sb.setSpan(span, message2.indexOf("\"" + deviceType.getDeviceType() + "-xxxxxx\""), message2.indexOf("\"" + deviceType.getDeviceType() + "-xxxxxx\"") + ("\"" + deviceType.getDeviceType() + "-xxxxxx\"").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                sb.setSpan(new ForegroundColorSpan(mContext.getColor(R.color.c_5c5c5c)), message.indexOf("\"" + deviceType.getDeviceType() + "-xxxxxx\""), message.indexOf("\"" + deviceType.getDeviceType() + "-xxxxxx\"") + ("\"" + deviceType.getDeviceType() + "-xxxxxx\"").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            lblWiFiDescription.setText(sb);
                        }
                    }
                }
            }
            // Last fallback for every route: show the phone's current SSID when the field is still
            // blank.
            if (edtHomeWiFINetwork.getText().toString().trim().length() == 0) {
                edtHomeWiFINetwork.setText(CommonUtils.getCurrentSsid(getActivity()));
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Dispatches the buttons. The configure button checks input and then starts SmartConfig, BLE
     * or HTTP configuration depending on the product.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Either LED-state answer switches from the instruction panel to the credential form.
            case R.id.btnBlinkingEverySecond:
            case R.id.btnSolidGreen:
                rlSmartGetInfo.setVisibility(View.GONE);
                rlGarrage200Info.setVisibility(View.GONE);
                rlWifiInfo.setVisibility(View.VISIBLE);
                break;

            case R.id.btnConfigureDevice:
                // Any progress dialog still showing is dismissed before the checks, so a
                // validation error leaves no spinner behind.
                CommonUtils.hideKeyboard(mContext, edtWiFiPassword);
                dismiss();
                // Checks run in order: network name present, then password and confirmation equal
                // after trimming, then (SmartConfig only) a device count chosen. The first failure
                // sets an error and stops.
                if (TextUtils.isEmpty(edtHomeWiFINetwork.getText().toString().trim())) {
                    errorHelper.setError(edtHomeWiFINetwork, getString(R.string.error_wifi_name_empty));
                } else {
                    errorHelper.setError(edtHomeWiFINetwork, null);
                    if (edtWiFiPasswordCnf.getText().toString().trim().equals(edtWiFiPassword.getText().toString().trim())) {
                        errorHelper.setError(edtWiFiPasswordCnf, null);
                        if (CommonUtils.getConfigurationType(productCode) == CommonUtils.ConfigurationType.SMARTCONFIG && AddDeviceActivity.isSmartConfig) {
                            if (tvDeviceCount.getText().toString().trim().length() == 0) {
                                errorHelper.setError(tvDeviceCount, "Please select number of device");
                                return;
                            } else {
                                errorHelper.setError(edtWiFiPassword, null);
                            }
                            // If the network field carries a byte[] tag, those raw SSID bytes are
                            // used. Otherwise the shown text is converted with ByteUtil.
                            byte[] ssid = edtHomeWiFINetwork.getTag() == null ? ByteUtil.getBytesByString(edtHomeWiFINetwork.getText().toString()) : (byte[]) edtHomeWiFINetwork.getTag();
                            byte[] password = ByteUtil.getBytesByString(edtWiFiPassword.getText().toString().trim());
                            byte[] bssidBytes = EspNetUtil.parseBssid2bytes(bssid);
                            // The count travels as its text digits, for example "3" becomes the
                            // byte for '3', and doInBackground parses them back to 3.
                            byte[] deviceCount = tvDeviceCount.getText().toString().getBytes();
                            // The first byte is 0, so in doInBackground the test broadcastData[0]
                            // == 1 is false and setPackageBroadcast receives false.
                            byte[] broadcast = {(byte) 0x00};
                            // An earlier task is cancelled first so two Esptouch runs never
                            // transmit at the same time.
                            if (mTask != null) {
                                mTask.cancelTask();
                            }
                            mTask = new EsptouchAsyncTask4(this);
                            mTask.execute(ssid, bssidBytes, password, deviceCount, broadcast);
                            return;
                        } else {
                            if (CommonUtils.getConfigurationType(deviceType.getProductCode()) == CommonUtils.ConfigurationType.BLE) {
                                try {
                                    if (!TextUtils.isEmpty(deviceType.getDeviceConfig())) {
                                        // When the manager reports no connection, the user sees a
                                        // snackbar and nothing is sent or scheduled.
                                        if (!manager.isConnected()) {
                                            DialogUtil.showErrorSnackBar(mContext, containerSelectWiFi, "Bluetooth not enabled.");
                                            return;
                                        }
                                        // The waiting dialog stays up until dismiWaiting, called
                                        // from showFailAlert or the failure path of onResponse.
                                        showWaitingDialog();
                                        Gson gson = new Gson();
                                        // The vendor id is the part after the first '-' in the BLE
                                        // name, for example "AB-12CD" gives "12CD". A name without
                                        // '-' throws ArrayIndexOutOfBoundsException, and the outer
                                        // catch logs it, so nothing is sent.
                                        String vendorId = bleDeviceName.split("-")[1];
                                        if (deviceType.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                                            // The product's stored device config JSON is the
                                            // template. Vendor id, product, product code, account
                                            // id and WiFi credentials are filled in on top.
                                            BleAlarmConfig alarmConfig = gson.fromJson(deviceType.getDeviceConfig(), BleAlarmConfig.class);
                                            alarmConfig.setVendorDeviceId(vendorId);
                                            alarmConfig.setProduct(deviceType.getDeviceType());
                                            alarmConfig.setProductCode(deviceType.getProductCode());
                                            // The account id is added only when a stored account
                                            // parses and has a non-empty id.
                                            if (!TextUtils.isEmpty(AppPreference.getStringPreferences("userAccount"))) {
                                                Account account = new Gson().fromJson(AppPreference.getStringPreferences("userAccount"), Account.class);
                                                if (account != null) {
                                                    if (!TextUtils.isEmpty(account.getAccountId())) {
                                                        alarmConfig.setAccountId(account.getAccountId());
                                                    }
                                                }
                                            }
                                            BleAlarmConfig.Wifi wifi = new BleAlarmConfig.Wifi();
                                            wifi.setSsid(edtHomeWiFINetwork.getText().toString());
                                            wifi.setPassword(edtWiFiPassword.getText().toString().trim());
                                            alarmConfig.setWifi(wifi);

                                            // Only when adding: the access token is moved into the
                                            // token field and the access token blanked, and the
                                            // keypad, master and installer codes and the panel
                                            // type come from the host's alarm model.
                                            if (!isChangeWiFi) {
                                                alarmConfig.setToken(alarmConfig.getAccessToken());
                                                alarmConfig.setAccessToken("");
                                                alarmConfig.setKeypadNumber(((AddDeviceActivity) activity).alarmModel.getKeypadNumber());
                                                alarmConfig.setMaster(((AddDeviceActivity) activity).alarmModel.getMasterCode());
                                                alarmConfig.setInstaller(((AddDeviceActivity) activity).alarmModel.getInstallerCode());
                                                // "HON2" is tested before "HON" because any code
                                                // containing "HON2" also contains "HON". So "HON2x"
                                                // gives "3", "HONx" gives "1", and everything else
                                                // gives "2".
                                                alarmConfig.setAlarmPanelType(((AddDeviceActivity) activity).alarmModel.getBrandCode().contains("HON2") ? "3" : ((AddDeviceActivity) activity).alarmModel.getBrandCode().contains("HON") ? "1" : "2");
                                            }
                                            try {
                                                LogTable logTable = new LogTable();
                                                logTable.setActivityType("NormalTrace");
                                                logTable.setScreenName("AddDevice BLE Configuration");
                                                logTable.setRemarks("Start sending json to BLE:");
                                                logTable.save();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            rlGarrage200Info.setVisibility(View.VISIBLE);
                                            rlSmartGetInfo.setVisibility(View.GONE);
                                            rootView.findViewById(R.id.lblBle200Info).setVisibility(View.INVISIBLE);
                                            rootView.findViewById(R.id.imgBluetooth).setVisibility(View.INVISIBLE);
                                            lblWiFiDescription.setText("");
                                            // If the status text already reads "Configuring
                                            // device...", a send is in progress and a second tap
                                            // returns here without sending again.
                                            if (tvSetWifiNexx200.getText().toString().equalsIgnoreCase("Configuring device...")) {
                                                return;
                                            }
                                            tvSetWifiNexx200.setText("");
                                            rlWifiInfo.setVisibility(View.GONE);
                                            Gson json = new GsonBuilder().disableHtmlEscaping().create();
                                            // The frame is "(3" or "(1", then the JSON, then ")".
                                            // For example {"a":1} is sent as (1{"a":1}) when
                                            // adding.
                                            if (isChangeWiFi) {
                                                configureDevice(alarmConfig, "(3" + json.toJson(alarmConfig) + ")");
                                            } else {
                                                configureDevice(alarmConfig, "(1" + json.toJson(alarmConfig) + ")");
                                            }
                                        } else {


                                            // Same steps as the alarm branch, using the general
                                            // BleConfigModel and without the alarm-only fields.
                                            BleConfigModel config = gson.fromJson(deviceType.getDeviceConfig(), BleConfigModel.class);
                                            config.setVendorDeviceId(vendorId);
                                            config.setProduct(deviceType.getDeviceType());
                                            config.setProductCode(deviceType.getProductCode());
                                            if (!TextUtils.isEmpty(AppPreference.getStringPreferences("userAccount"))) {
                                                Account account = new Gson().fromJson(AppPreference.getStringPreferences("userAccount"), Account.class);
                                                if (account != null) {
                                                    if (!TextUtils.isEmpty(account.getAccountId())) {
                                                        config.setAccountId(account.getAccountId());
                                                    }
                                                }
                                            }
                                            BleConfigModel.Wifi wifi = new BleConfigModel.Wifi();
                                            wifi.setSsid(edtHomeWiFINetwork.getText().toString());
                                            wifi.setPassword(edtWiFiPassword.getText().toString().trim());
                                            config.setWifi(wifi);
                                            try {
                                                LogTable logTable = new LogTable();
                                                logTable.setActivityType("NormalTrace");
                                                logTable.setScreenName("AddDevice BLE Configuration");
                                                logTable.setRemarks("Start sending json to BLE:");
                                                logTable.save();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            rlGarrage200Info.setVisibility(View.VISIBLE);
                                            rlSmartGetInfo.setVisibility(View.GONE);
                                            lblWiFiDescription.setText("");
                                            rootView.findViewById(R.id.lblBle200Info).setVisibility(View.INVISIBLE);
                                            rootView.findViewById(R.id.imgBluetooth).setVisibility(View.INVISIBLE);
                                            if (tvSetWifiNexx200.getText().toString().equalsIgnoreCase("Configuring device...")) {
                                                return;
                                            }
                                            tvSetWifiNexx200.setText("");
                                            rlWifiInfo.setVisibility(View.GONE);
                                            Gson json = new GsonBuilder().disableHtmlEscaping().create();
                                            if (isChangeWiFi) {
                                                configureDevice(config, "(3" + json.toJson(config) + ")");
                                            } else {
                                                configureDevice(config, "(1" + json.toJson(config) + ")");
                                            }
                                        }
                                        // Posted only after a send was started. showFailAlert runs
                                        // 60 000 ms later and branches on isBLEConfigured, unless
                                        // a configureDevice failure callback removes it first.
                                        mHandler.postDelayed(showFailAlert, 60000);
                                    }
                                } catch (Exception e) {
                                    LogUtil.displayException("", e);
                                }
                            } else {
                                // The HTTP route sends the credentials to the device the phone is
                                // joined to.
                                sendToServer();
                            }
                        }
                    } else {
                        errorHelper.setError(edtWiFiPasswordCnf, getString(R.string.error_wifi_cnf_not_match));
                    }
                }
                break;

            case R.id.tvDeviceCount:
                // The number picked sets how many results the SmartConfig task waits for.
                showDeviceCountDialog();
                break;

            // Opens the system WiFi settings so the user can join the device network. The next
            // onResume notices the new SSID.
            case R.id.btnWifiSetting:
                try {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Timeout handler for BLE configuration. Without a CONFIG success it shows the failure path.
     * With one it returns to the form and asks the user to confirm the device LED before reporting
     * success.
     */
    private Runnable showFailAlert = new Runnable() {
        @Override
        public void run() {
            if (mContext != null) {
                if (!isBLEConfigured) {
                    dismiWaiting();
                    showBLEFailedAlert();
                } else {
                    dismiWaiting();

                    rlGarrage200Info.setVisibility(View.GONE);
                    rlSmartGetInfo.setVisibility(View.GONE);
                    rlWifiInfo.setVisibility(View.VISIBLE);
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder.setTitle("WiFi Verification");
                    builder.setMessage(NexxHomeApplication.get_instance().getString(R.string.msg_wifi_light_nexx_200))
                            .setCancelable(false).setPositiveButton(Html.fromHtml(NexxHomeApplication.get_instance().getString(R.string.yes_blue)), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.dismiss();
                            try {
                                if (getActivity() != null) {
                                    if (mContext instanceof AddDeviceActivity) {


                                        // The add path writes the WiFi name into the host's
                                        // PostDevice, reports it as a one-element list, and then
                                        // disconnects every BLE device.
                                        if (mListener != null) {

                                            ((AddDeviceActivity) activity).getPostDevice().setWifiName(edtHomeWiFINetwork.getText().toString().trim());
                                            ArrayList<PostDevice> list = new ArrayList<>();
                                            list.add(((AddDeviceActivity) activity).getPostDevice());
                                            mListener.onWiFiConfigured(true, list, edtHomeWiFINetwork.getText().toString().trim());
                                            manager.disConnectAllDevice();
                                        }
                                    } else {
                                        // The change-WiFi path reports only the network name.
                                        if (mContext instanceof ResetWiFiActivity) {
                                            if (onResetWiFiListener != null) {
                                                onResetWiFiListener.onReset(edtHomeWiFINetwork.getText().toString().trim());
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(Html.fromHtml((NexxHomeApplication.get_instance().getString(R.string.no_gray))), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    if (getActivity() != null)
                        builder.create().show();
                }
            }
        }
    };

    /**
     * Writes one log row. Screen and activity names depend on isChangeWiFi. Any exception while
     * saving is printed and swallowed, so callers are never interrupted by logging.
     */
    final void setLog(String activityType, String log, String timeElapsed, String exceptionDetail) {
        try {
            LogTable logTable = new LogTable();
            logTable.setActivityType(activityType);
            if (isChangeWiFi) {
                logTable.setScreenName("DeviceDeviceInfo");
                logTable.setActivityName("WifiChange");
            } else {
                logTable.setScreenName("DeviceWifi");
                logTable.setActivityName("Wifi");
            }
            logTable.setRemarks(" " + log);
            logTable.setLogTimeStamp(CommonUtils.getLogTIme());
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
            logTable.setTimeElapsed(timeElapsed);
            logTable.setExceptionDetail(exceptionDetail);
            logTable.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a WiFiDeviceConfigRequest from the product's config template, fills ids, account and
     * credentials, and posts it to the device. The response leads to a LED verification dialog,
     * and a confirmed success is reported to the host.
     */
    private void sendToServer() {
        if (getActivity() != null) {
            if (mContext instanceof AddDeviceActivity) {
                ((AddDeviceActivity) activity).getPostDevice().setWifiName(edtHomeWiFINetwork.getText().toString().trim());
            }
        }
        LogTable logTable = new LogTable();
        logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
        logTable.setScreenName("ConfigurationDevice");
        logTable.setActivityName("AddDevice");
        WiFiDeviceConfigRequest getInfoRequest = new WiFiDeviceConfigRequest();
        Gson gsonRoot = new GsonBuilder().disableHtmlEscaping().create();
        // With an empty template the request keeps its default-constructed values.
        if (!TextUtils.isEmpty(deviceType.getDeviceConfig())) {
            getInfoRequest = gsonRoot.fromJson(deviceType.getDeviceConfig(), WiFiDeviceConfigRequest.class);
        }


        WiFiDeviceConfigRequest.Mqtt mqtt = getInfoRequest.getMqtt();
        // The MQTT password is percent-encoded with Uri.encode, so "a b" becomes "a%20b".
        mqtt.setPassword(Uri.encode(mqtt.getPassword()));
        getInfoRequest.setMqtt(mqtt);
        getInfoRequest.setName(deviceType.getDeviceType());
        // venderId is the default device id. Both branches below overwrite it when they find a
        // better source.
        getInfoRequest.setDeviceId(venderId);
        // For BLE products the id is the BLE name suffix after '-'. For others it is the host's
        // PostDevice vendor id, or the static home device when changing WiFi.
        if (CommonUtils.getConfigurationType(deviceType.getProductCode()) == CommonUtils.ConfigurationType.BLE) {
            try {
                if (!TextUtils.isEmpty(bleDeviceName)) {
                    String[] arr = bleDeviceName.split("-");
                    if (arr.length > 1) {
                        if (mContext instanceof AddDeviceActivity) {
                            ((AddDeviceActivity) activity).getPostDevice().setVendorDeviceId(arr[1]);
                        }
                        getInfoRequest.setDeviceId(arr[1]);
                    }
                }
            } catch (Exception e) {
                LogUtil.displayException("SelectWiFiFragment BLE VendorId", e);
            }
        } else {
            try {
                if (mContext != null) {
                    if (mContext instanceof AddDeviceActivity) {
                        String venderDeviceId = ((AddDeviceActivity) activity).getPostDevice().getVendorDeviceId();
                        getInfoRequest.setDeviceId(venderDeviceId);
                    } else if (mContext instanceof ResetWiFiActivity) {
                        if (ResetWiFiActivity.homeDevice != null) {
                            String venderDeviceId = ResetWiFiActivity.homeDevice.getVendorDeviceId();
                            getInfoRequest.setDeviceId(venderDeviceId);
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(AppPreference.getStringPreferences("userAccount"))) {
            Account account = new Gson().fromJson(AppPreference.getStringPreferences("userAccount"), Account.class);
            if (account != null) {
                if (!TextUtils.isEmpty(account.getAccountId())) {
                    getInfoRequest.setAccountId(account.getAccountId());
                }
            }
        }
        // Both user account and user id are set to the logged-in user name.
        getInfoRequest.setUserAccount(NexxHomeApplication.getLoggedInUser().getUserName());
        getInfoRequest.setUserId(NexxHomeApplication.getLoggedInUser().getUserName());
        WiFiDeviceConfigRequest.ConfigWifi wifi = new WiFiDeviceConfigRequest.ConfigWifi();
        // SSID and password are percent-encoded too, so "My Net" is sent as "My%20Net".
        wifi.setSsid(Uri.encode(edtHomeWiFINetwork.getText().toString().trim()));
        wifi.setPassword(Uri.encode(edtWiFiPassword.getText().toString().trim()));
        getInfoRequest.setWifi(wifi);
        // copy of the WiFi settings without the password, used only for logging
        WiFiDeviceConfigRequest.ConfigWifi loggedWifi = new WiFiDeviceConfigRequest.ConfigWifi();
        loggedWifi.setSsid(Uri.encode(edtHomeWiFINetwork.getText().toString().trim()));

        LogUtil.displayErrorLog("WiFiDevice", loggedWifi.toString());
        // When offline, no request is made and the snackbar asks the user to check the connection.
        if (NetworkUtil.isOnline(getActivity())) {
            showProgress("");
            startTime = CommonUtils.getLogTIme();
            DialogUtil.startTimer(mContext, containerSelectWiFi);
            WiFiDeviceConfigRequest finalGetInfoRequest = getInfoRequest;
            DeviceWiFiConfigApiClient.configWiFiDevice(getInfoRequest, new ApiResponse<Response<WiFiDeviceConfigResponse>>() {
                @Override
                public void onSuccess(Response<WiFiDeviceConfigResponse> response) {
                    // Releases the WiFi binding made by connectWiFi before anything else, in both
                    // success and failure callbacks.
                    NetworkUtil.getInstance().unregisterForcefullyWiFi();
                    dismiss();
                    DialogUtil.dismissTimer();

                    try {
                        endTime = CommonUtils.getLogTIme();
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(startTime);
                        timeElapsed.setEndtime(endTime);
                        logTable.setActivityType("NormalTrace");
                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed));

                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                    } catch (Exception e) {
                        LogUtil.displayException("Login", e);
                    }
                    // Success needs HTTP 200 and a body whose isSuccess is true. The verification
                    // wording then depends on whether the device type equals "NexxPlug".
                    if (response.code() == 200) {
                        if (response.isSuccessful()) {

                            WiFiDeviceConfigResponse deviceConfigResponse = response.body();
                            if (deviceConfigResponse.isSuccess()) {
                                if (deviceType.getDeviceType().equalsIgnoreCase("NexxPlug")) {
                                    DialogUtil.showTwoButtonDialog(mContext, "WiFi Verification", getString(R.string.msg_plugwifi_light_status),
                                            getString(R.string.yes_blue_led_off), getString(R.string.no_blue_led_blinking), new DialogUtil.OnAlertOptionSelection() {
                                                @Override
                                                public void onPositiveButtonSelected() {
                                                    try {
                                                        if (getActivity() != null) {
                                                            if (mContext instanceof AddDeviceActivity) {

                                                                if (mListener != null) {
                                                                    ArrayList<PostDevice> list = new ArrayList<>();
                                                                    list.add(((AddDeviceActivity) activity).getPostDevice());
                                                                    mListener.onWiFiConfigured(true, list, edtHomeWiFINetwork.getText().toString().trim());
                                                                }
                                                            } else {
                                                                if (mContext instanceof ResetWiFiActivity) {
                                                                    if (onResetWiFiListener != null) {
                                                                        onResetWiFiListener.onReset(edtHomeWiFINetwork.getText().toString().trim());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onNegativeButtonSelected() {

                                                }
                                            });
                                } else {
                                    DialogUtil.showTwoButtonDialog(mContext, "WiFi Verification", getString(R.string.msg_wifi_light_status),
                                            getString(R.string.yes_green_led_off), getString(R.string.no_green_led_blinking), new DialogUtil.OnAlertOptionSelection() {
                                                @Override
                                                public void onPositiveButtonSelected() {
                                                    try {
                                                        if (getActivity() != null) {
                                                            if (mContext instanceof AddDeviceActivity) {

                                                                if (mListener != null) {
                                                                    ArrayList<PostDevice> list = new ArrayList<>();
                                                                    list.add(((AddDeviceActivity) activity).getPostDevice());
                                                                    mListener.onWiFiConfigured(true, list, edtHomeWiFINetwork.getText().toString().trim());
                                                                }
                                                            } else {
                                                                if (mContext instanceof ResetWiFiActivity) {
                                                                    if (onResetWiFiListener != null) {
                                                                        onResetWiFiListener.onReset(edtHomeWiFINetwork.getText().toString().trim());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onNegativeButtonSelected() {

                                                }
                                            });
                                }
                            }
                            // After the dialog is shown, the response message and the
                            // password-free WiFi copy are also saved to the log table.
                            logTable.setActivityType("Exception");
                            logTable.setRemarks(response.message() + response.toString());
                            logTable.setExceptionDetail(logTable.getRemarks() + " " + new Gson().toJson(loggedWifi));
                            logTable.save();
                        } else {
                            logTable.setActivityType("Exception");
                            logTable.setRemarks(response.message() + response.toString());
                            logTable.setExceptionDetail(logTable.getRemarks() + " " + new Gson().toJson(loggedWifi));
                            logTable.save();
                            if (mContext != null && !mContext.isFinishing()) {
                                DialogUtil.showErrorSnackBar(mContext, containerSelectWiFi, getString(R.string.error_wifi_config_failed));
                            }
                        }
                    } else {
                        logTable.setRemarks(response.message() + response.toString());
                        logTable.setExceptionDetail(logTable.getRemarks() + " " + new Gson().toJson(loggedWifi));
                        logTable.save();
                        if (mContext != null && !mContext.isFinishing()) {
                            DialogUtil.showErrorSnackBar(mContext, containerSelectWiFi, getString(R.string.error_wifi_config_failed));
                        }
                    }
                }

                @Override
                public void onFailed(Throwable ex) {
                    try {
                        NetworkUtil.getInstance().unregisterForcefullyWiFi();
                        dismiss();
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        endTime = CommonUtils.getLogTIme();
                        TimeElapsed timeElapsed = new TimeElapsed();
                        timeElapsed.setStarttime(startTime);
                        timeElapsed.setEndtime(endTime);
                        logTable.setActivityType("Exception");
                        logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                        logTable.setTimeElapsed(new Gson().toJson(timeElapsed));
                        logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                        // IO failures show the snackbar without an anchor view, while other errors
                        // anchor it to the container.
                        if (ex instanceof IOException) {
                            logTable.setRemarks(ex.getLocalizedMessage() + " " + ex.getMessage());

                            if (mContext != null && !mContext.isFinishing()) {
                                DialogUtil.showErrorSnackBar(mContext, null, getString(R.string.error_wifi_config_failed));
                            }
                        } else {
                            if (mContext != null && !mContext.isFinishing()) {
                                DialogUtil.showErrorSnackBar(mContext, containerSelectWiFi, getString(R.string.error_wifi_config_failed));
                            }
                        }
                        // log a copy of the request without the WiFi and MQTT passwords
                        WiFiDeviceConfigRequest loggedRequest = new Gson().fromJson(new Gson().toJson(finalGetInfoRequest), WiFiDeviceConfigRequest.class);
                        loggedRequest.setWifi(loggedWifi);
                        if (loggedRequest.getMqtt() != null) {
                            loggedRequest.getMqtt().setPassword("");
                        }
                        logTable.setExceptionDetail(logTable.getRemarks() + " " + new Gson().toJson(loggedRequest));
                        logTable.save();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            if (mContext != null && !mContext.isFinishing()) {
                DialogUtil.showErrorSnackBar(mContext, containerSelectWiFi, getString(R.string.error_net_not_found_no_pull));
            }
        }
    }

    /**
     * Talks to the device over its own access point in two steps: a heartbeat request, then on
     * HTTP 200 a device-info request. Info fills venderId, updates the PostDevice, and reveals the
     * credential form.
     */
    private void connectWiFi() {
        // The binding made here is released by unregisterForcefullyWiFi in sendToServer's
        // callbacks and in uploadFile.
        NetworkUtil.getInstance().forcefullySwitchOWiFiToWIFI();
        LogTable logTable = new LogTable();
        logTable.setScreenName("WifiDevice");
        logTable.setActivityName("Wifi");
        if (NetworkUtil.isOnline(getActivity())) {
            showProgress("");
            startTime = CommonUtils.getLogTIme();
            DialogUtil.startTimer(mContext, containerSelectWiFi);
            // A failed heartbeat only closes the progress and logs the error. The user stays on
            // the instruction panel.
            DeviceWiFiConfigApiClient.getDeviceHeartBeat(new ApiResponse<Response<DeviceHeartBeat>>() {
                @Override
                public void onFailed(Throwable throwable) {
                    try {
                        dismiss();
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        TraceUtil.saveExceptionLog("WifiDevice", "Wifi", startTime, CommonUtils.getLogTIme(), "connectWifi heart Error ", throwable.getLocalizedMessage());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(Response<DeviceHeartBeat> deviceHeartBeatResponse) {

                    DialogUtil.dismissTimer();
                    TraceUtil.saveNormalLog("WifiDevice", "Wifi", startTime, CommonUtils.getLogTIme(), deviceHeartBeatResponse.message() + " " + deviceHeartBeatResponse.code());
                    if (deviceHeartBeatResponse.code() == 200) {
                        if (deviceHeartBeatResponse.isSuccessful()) {
                            DialogUtil.dismissSnackbar();
                            DeviceWiFiConfigApiClient.getWiFiDeviceInfo(new ApiResponse<Response<WiFiDeviceInfo>>() {
                                @Override
                                public void onSuccess(Response<WiFiDeviceInfo> wiFiDeviceInfoResponse) {
                                    if (wiFiDeviceInfoResponse.code() == 200) {
                                        if (wiFiDeviceInfoResponse.isSuccessful()) {
                                            dismiss();
                                            DialogUtil.dismissTimer();
                                            DialogUtil.dismissSnackbar();
                                            WiFiDeviceInfo wiFiDeviceInfo = wiFiDeviceInfoResponse.body();
                                            if (wiFiDeviceInfo != null) {
                                                try {
                                                    // The device id saved here becomes the default
                                                    // device id in sendToServer. In add mode it is also
                                                    // copied, with the firmware version, into the host's
                                                    // PostDevice.
                                                    venderId = wiFiDeviceInfo.getDeviceId();
                                                    if (mContext != null) {
                                                        if (mContext instanceof AddDeviceActivity) {
                                                            ((AddDeviceActivity) activity).getPostDevice().setVendorDeviceId(venderId);
                                                            ((AddDeviceActivity) activity).getPostDevice().setFirmwareVer(wiFiDeviceInfo.getHomieVersion());
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                            rlSmartGetInfo.setVisibility(View.GONE);
                                            rlWifiInfo.setVisibility(View.VISIBLE);
                                            // The network field is prefilled with the previous
                                            // home WiFi stored statically by the hosting activity
                                            // type.
                                            edtHomeWiFINetwork.setText(mContext instanceof ResetWiFiActivity ? ResetWiFiActivity.PREVIOUS_WIFI : AddDeviceActivity.PREVIOUS_WIFI);
                                            // Marks the device as reached so later resumes and
                                            // permission results do not call connectWiFi again.
                                            isConnected = true;
                                        } else {
                                            dismiss();
                                            TraceUtil.saveExceptionLog("WifiDevice", "Wifi", startTime, CommonUtils.getLogTIme(), "connectWifi DeviceInfo Error ", deviceHeartBeatResponse.message() + " " + deviceHeartBeatResponse.code());
                                            DialogUtil.dismissTimer();
                                            DialogUtil.dismissSnackbar();

                                            if (mContext != null && !mContext.isFinishing()) {
                                                DialogUtil.showErrorSnackBar(mContext, containerSelectWiFi, getString(R.string.error_wifi_get_info));
                                            }
                                        }
                                    } else {
                                        dismiss();
                                        DialogUtil.dismissTimer();
                                        DialogUtil.dismissSnackbar();
                                        TraceUtil.saveExceptionLog("WifiDevice", "Wifi", startTime, CommonUtils.getLogTIme(), "connectWifi DeviceInfo Error ", deviceHeartBeatResponse.message() + " " + deviceHeartBeatResponse.code());
                                        if (mContext != null && !mContext.isFinishing()) {
                                            DialogUtil.showErrorSnackBar(mContext, containerSelectWiFi, getString(R.string.error_wifi_get_info));
                                        }
                                    }
                                }

                                @Override
                                public void onFailed(Throwable ex) {
                                    try {
                                        dismiss();
                                        TraceUtil.saveExceptionLog("WifiDevice", "Wifi", startTime, CommonUtils.getLogTIme(), "connectWifi DeviceInfo Error ", ex.getLocalizedMessage());
                                        DialogUtil.dismissTimer();
                                        DialogUtil.dismissSnackbar();
                                    } catch (Exception e) {
                                        LogUtil.displayException("WiFiDeviceInfo", e);
                                    }
                                    if (mContext != null && !mContext.isFinishing()) {
                                        DialogUtil.showErrorSnackBar(mContext, containerSelectWiFi, getString(R.string.error_wifi_get_info));
                                    }
                                }
                            });
                        } else {
                            dismiss();
                            TraceUtil.saveExceptionLog("WifiDevice", "Wifi", startTime, CommonUtils.getLogTIme(), "connectWifi heart Error ", deviceHeartBeatResponse.message() + " " + deviceHeartBeatResponse.code());
                        }
                    } else {
                        dismiss();
                        TraceUtil.saveExceptionLog("WifiDevice", "Wifi", startTime, CommonUtils.getLogTIme(), "connectWifi heart Error ", deviceHeartBeatResponse.message() + " " + deviceHeartBeatResponse.code());
                    }
                }
            });

        } else {
            dismiss();
            if (mContext != null && !mContext.isFinishing()) {
                DialogUtil.showErrorSnackBar(mContext, containerSelectWiFi, NexxHomeApplication.get_instance().getString(R.string.error_net_not_found_no_pull));
            }
        }
    }

    /**
     * Offers counts 1 to 50 with none preselected (index -1). The chosen text goes into
     * tvDeviceCount, which onClick and the Esptouch task read back.
     */
    public void showDeviceCountDialog() {
        deviceCountList.clear();
        for (int i = 1; i <= 50; i++) {
            deviceCountList.add("" + i);
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Please Select");
        final String[] items = new String[deviceCountList.size()];
        for (int i = 0; i < deviceCountList.size(); i++) {

            items[i] = deviceCountList.get(i);
        }

        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                tvDeviceCount.setText(items[which]);
                dialog.dismiss();
            }

        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Reports the add-device result. bleDeviceSelected passes false with a null list and an empty
     * name when no device could be chosen.
     */
    public interface OnWiFiConfigureListener {
        void onWiFiConfigured(boolean isSuccess, ArrayList<PostDevice> postDevices, String wifiName);
    }

    /**
     * Reports a finished WiFi change with the trimmed network name.
     */
    public interface OnResetWiFiListener {
        void onReset(String wifiName);
    }

    /**
     * Runs one SmartConfig session off the UI thread. It holds the fragment only through a
     * WeakReference and reads the device count and postDevices from it.
     */
    private static class EsptouchAsyncTask4 extends AsyncTask<byte[], Void, List<IEsptouchResult>> {

        private WeakReference<SelectWiFiFragment> mFragmentWeakReference;
        /**
         * Guards creation of mEsptouchTask against the cancel handlers that interrupt it from the
         * UI thread.
         */
        private final Object mLock = new Object();
        private ProgressDialog mProgressDialog;
        private androidx.appcompat.app.AlertDialog mResultDialog;
        private IEsptouchTask mEsptouchTask;

        EsptouchAsyncTask4(SelectWiFiFragment fragment) {
            mFragmentWeakReference = new WeakReference<>(fragment);
        }

        /**
         * Cancels the AsyncTask, closes its dialogs, and interrupts the running Esptouch
         * transmission.
         */
        void cancelTask() {
            cancel(true);
            if (mProgressDialog != null && mFragmentWeakReference != null && mFragmentWeakReference.get().mContext != null && !mFragmentWeakReference.get().mContext.isFinishing())
                mProgressDialog.dismiss();
            if (mResultDialog != null)
                mResultDialog.dismiss();
            if (mEsptouchTask != null)
                mEsptouchTask.interrupt();
        }

        @Override
        protected List<IEsptouchResult> doInBackground(byte[]... params) {
            SelectWiFiFragment fragment = mFragmentWeakReference.get();
            int taskResultCount;
            synchronized (mLock) {
                byte[] apSsid = params[0];
                byte[] apBssid = params[1];
                byte[] apPassword = params[2];
                byte[] deviceCountData = params[3];
                byte[] broadcastData = params[4];
                // Empty count bytes give -1. Otherwise the digits are parsed, so "3" gives 3.
                taskResultCount = deviceCountData.length == 0 ? -1 : Integer.parseInt(new String(deviceCountData));
                Context context = fragment.getContext();
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, context);
                mEsptouchTask.setPackageBroadcast(broadcastData[0] == 1);
                // myListener adds a PostDevice as each device answers, before executeForResults
                // returns.
                mEsptouchTask.setEsptouchListener(fragment.myListener);
            }
            // Called outside the lock so the cancel handlers can take mLock and interrupt the task
            // while it is waiting.
            return mEsptouchTask.executeForResults(taskResultCount);
        }

        int expectedDeviceCount = 0;

        @Override
        protected void onPreExecute() {
            SelectWiFiFragment fragment = mFragmentWeakReference.get();
            // Expected = newly requested count + devices already collected. With 0 collected and
            // "3" chosen it is 3. On a retry that asks for 1 more with 2 collected it is again 3.
            expectedDeviceCount = Integer.parseInt(fragment.tvDeviceCount.getText().toString()) + fragment.postDevices.size();

            mProgressDialog = new ProgressDialog(fragment.getActivity());
            mProgressDialog.setMessage("NexxHome is configuring, please wait for a moment...");
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Both the back press and the Cancel button interrupt the Esptouch task under the same
            // lock used when it was created.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    synchronized (mLock) {
                        Log.i("", "progress dialog back pressed canceled");
                        if (mEsptouchTask != null) {
                            mEsptouchTask.interrupt();
                        }
                    }
                }
            });
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, fragment.getText(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            synchronized (mLock) {
                                Log.i("", "progress dialog cancel button canceled");
                                if (mEsptouchTask != null) {
                                    mEsptouchTask.interrupt();
                                }
                            }
                        }
                    });
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            SelectWiFiFragment fragment = mFragmentWeakReference.get();
            if (fragment.mContext != null && !fragment.mContext.isFinishing())
                mProgressDialog.dismiss();

            // A null result means the Esptouch task could not start, so only an explanatory dialog
            // is shown.
            if (result == null) {
                mResultDialog = new androidx.appcompat.app.AlertDialog.Builder(fragment.getActivity())
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
                mResultDialog.setCanceledOnTouchOutside(false);
                mResultDialog.setMessage("Create Esptouch task failed, the esptouch port could be used by other thread");
                mResultDialog.show();
                return;
            }

            StringBuilder sb = new StringBuilder();
            // Zero devices means failure. Fewer than expected offers a retry. Reaching or passing
            // the expected count goes straight to LED verification.
            if (fragment.postDevices.size() == 0) {
                sb.append("Configuration failed ");
                DialogUtil.showOkButtonDialog(fragment.mContext, "Ok", "Error", sb.toString());
            } else if (fragment.postDevices.size() < expectedDeviceCount) {
                // With 3 expected and 2 collected the message starts with "1 device has not been
                // configured".
                sb.append(expectedDeviceCount - fragment.postDevices.size()).append(" device has not been configured. Do you want to retry?\n");
                mResultDialog = new androidx.appcompat.app.AlertDialog.Builder(fragment.getActivity())
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The retry asks only for the missing devices: chosen "3" minus 2
                                // collected gives "1", and the new task's expected count becomes 1
                                // + 2 = 3.
                                int devices = Integer.parseInt(fragment.tvDeviceCount.getText().toString()) - fragment.postDevices.size();
                                fragment.tvDeviceCount.setText(devices + "");
                                byte[] ssid = fragment.edtHomeWiFINetwork.getTag() == null ? ByteUtil.getBytesByString(fragment.edtHomeWiFINetwork.getText().toString()) : (byte[]) fragment.edtHomeWiFINetwork.getTag();
                                byte[] password = ByteUtil.getBytesByString(fragment.edtWiFiPassword.getText().toString().trim());
                                byte[] bssid = EspNetUtil.parseBssid2bytes(fragment.bssid);
                                byte[] deviceCount = fragment.tvDeviceCount.getText().toString().getBytes();
                                byte[] broadcast = {(byte) 0x00};
                                if (fragment.mTask != null) {
                                    fragment.mTask.cancelTask();
                                }
                                fragment.mTask = new EsptouchAsyncTask4(fragment);
                                fragment.mTask.execute(ssid, bssid, password, deviceCount, broadcast);
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining the retry still lets the user confirm the LED state
                                // and report the devices that were configured.
                                DialogUtil.showTwoButtonDialog(fragment.getContext(), "WiFi Verification", fragment.getString(R.string.msg_plugwifi_light_status),
                                        fragment.getString(R.string.yes_blue_led_off), fragment.getString(R.string.no_blue_led_blinking), new DialogUtil.OnAlertOptionSelection() {
                                            @Override
                                            public void onPositiveButtonSelected() {
                                                try {
                                                    if (fragment != null) {
                                                        if (fragment.mListener != null) {
                                                            fragment.mListener.onWiFiConfigured(true, fragment.postDevices, fragment.edtHomeWiFINetwork.getText().toString());
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onNegativeButtonSelected() {

                                            }
                                        });
                            }
                        }).create();
                mResultDialog.setCanceledOnTouchOutside(false);
                mResultDialog.setMessage(sb.toString());
                mResultDialog.show();
            } else if (fragment.postDevices.size() >= expectedDeviceCount) {
                DialogUtil.showTwoButtonDialog(fragment.getContext(), "WiFi Verification", fragment.getString(R.string.msg_plugwifi_light_status),
                        fragment.getString(R.string.yes_blue_led_off), fragment.getString(R.string.no_blue_led_blinking), new DialogUtil.OnAlertOptionSelection() {
                            @Override
                            public void onPositiveButtonSelected() {
                                try {
                                    if (fragment != null) {
                                        if (fragment.mListener != null) {
                                            fragment.mListener.onWiFiConfigured(true, fragment.postDevices, fragment.edtHomeWiFINetwork.getText().toString());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onNegativeButtonSelected() {

                            }
                        });
            }
            // Clears the fragment's task reference so the next tap starts a fresh task.
            fragment.mTask = null;
        }
    }

    /**
     * Uploads the downloaded firmware to the device over FTP on a new thread. UI work is posted
     * back with runOnUiThread. On success the WiFi binding is released and the BLE device is
     * disconnected.
     */
    private void uploadFile(String server, File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    FTPClient con = null;

                    try {
                        con = new FTPClient();
                        // Port 21. The host can be overridden by a system property and otherwise
                        // is the address passed in, which is the localIp sent by the device.
                        con.connect(System.getProperty("nexx.device.ftp.host", server), 21);

                        System.out.println("Connected to " + server);

                        if (con.login("FTP_USER", "FTP_PASSWORD")) {
                            // Passive mode has the client open the data connection, and binary
                            // type keeps the firmware bytes unchanged.
                            con.enterLocalPassiveMode();

                            con.setFileType(FTP.BINARY_FILE_TYPE);
                            con.setFileTransferMode(FTP.BINARY_FILE_TYPE);
                            String data = file.getAbsolutePath();

                            FileInputStream in = new FileInputStream(new File(data));
                            // The file is stored under a fixed remote path, and the stream is
                            // closed before the result is examined.
                            boolean result1 = con.storeFile("/pxfw4.bin", in);
                            in.close();

                            // Only a true result counts as transferred. A false result, like any
                            // exception, shows "Not able to Transfer" and disconnects the BLE
                            // device.
                            if (result1 == true) {

                                NetworkUtil.getInstance().unregisterForcefullyWiFi();
                                setLog("NormalTrace", "Transferred", "", "");
                                mContext.runOnUiThread(() -> DialogUtil.showOkButtonDialog(mContext, "Ok", "Success", "Update Successfully. Please recycle your device power it will reboot in normal mode."));
                                manager.disConnectDeviceOnly(bleDeviceName);
                                if (mProgressBar != null)
                                    mProgressBar.cancel();
                                return;
                            } else {
                                setLog("Exception", "Transfer failed", "", "");
                                mContext.runOnUiThread(() -> DialogUtil.showOkButtonDialog(mContext, "Ok", "Failed", "Not able to Transfer"));
                                manager.disConnectDeviceOnly(bleDeviceName);
                            }
                        }

                    } catch (Exception e) {
                        setLog("Exception", "Transfer exception", "", e.getLocalizedMessage());
                        mContext.runOnUiThread(() -> DialogUtil.showOkButtonDialog(mContext, "Ok", "Failed", "Not able to Transfer"));
                        manager.disConnectDeviceOnly(bleDeviceName);
                    }

                } catch (Exception e) {
                    setLog("Exception", "Transfer exception", "", e.getLocalizedMessage());
                    mContext.runOnUiThread(() -> DialogUtil.showOkButtonDialog(mContext, "Ok", "Failed", "Not able to Transfer"));
                    manager.disConnectDeviceOnly(bleDeviceName);
                }

            }
        }).start();
    }

    final byte[] getbyteFile(File inputFile, int size) {

        byte[] buffer = new byte[size];
        try {
            InputStream inputStream = new FileInputStream(inputFile.getAbsolutePath());

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Base64OutputStream output64 = new Base64OutputStream(output, Base64.DEFAULT);

            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output64.write(buffer, 0, bytesRead);
            }
            output64.close();

            String encoded = output.toString();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return buffer;
    }

    /**
     * Returns the whole file as Base64 text. Base64.DEFAULT inserts line breaks into the output.
     * An IOException yields an empty string.
     */
    final String getStringFile(File f) {
        InputStream inputStream = null;
        String encodedFile = "", lastVal;
        try {
            inputStream = new FileInputStream(f.getAbsolutePath());

            byte[] buffer = new byte[10240];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Base64OutputStream output64 = new Base64OutputStream(output, Base64.DEFAULT);

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output64.write(buffer, 0, bytesRead);
            }
            output64.close();
            encodedFile = output.toString();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        lastVal = encodedFile;
        return lastVal;
    }

    /**
     * Reads the three location permission states and either requests them or, for non-BLE products
     * with access granted, reads the SSID and connects to the device if the phone is on its
     * network.
     */
    private void checkPermissions() {

        int ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Below API 29 there is no separate background permission, so the fine-location result
        // stands in for it.
        int ACCESS_BACKGROUND_LOCATION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) : ACCESS_FINE_LOCATION;
        boolean isFine = false, isCoarse = false, isBackGroundPermission = false;
        if (ACCESS_BACKGROUND_LOCATION == 0) isBackGroundPermission = true;
        else
            isBackGroundPermission = false;
        if (ACCESS_FINE_LOCATION == 0)
            isFine = true;
        if (ACCESS_COARSE_LOCATION == 0)
            isCoarse = true;
        List<String> listPermissionsNeeded = new ArrayList<>();
        // Permission counts as missing unless background access is granted or both fine and coarse
        // are granted.
        if (!isBackGroundPermission && !(isFine && isCoarse)) {
            // The stored "isLocationAttempt" flag decides between requesting the full set and, on
            // API 29+, only showing a warning snackbar.
            boolean isPermissionAtemp = AppPreference.getBooleanPreferences("isLocationAttempt");
            String requestArray[] = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}
                    : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (!isPermissionAtemp) {
                ActivityCompat.requestPermissions((Activity) mContext, requestArray, REQUEST_ID_MULTIPLE_PERMISSIONS);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (mContext instanceof Activity) {
                    DialogUtil.showWarningSnackBar(mContext, "Your app some feature will work perfectly once you grant Always allow to access the device location.");
                }
            }
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(mContext, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        } else if (CommonUtils.getConfigurationType(deviceType.getProductCode()) != CommonUtils.ConfigurationType.BLE) {
            ssid = CommonUtils.getCurrentSsid(getActivity());
            if (!TextUtils.isEmpty(ssid)) {
                if (ssid.startsWith("Nexx") && !isConnected) {
                    connectWiFi();
                }
            }
            setLog("NormalTrace", "SSID check permission " + ssid, "", "");
        }
    }

    /**
     * Handles results for the location requests and for the storage request code 401. Only the
     * first listed permission decides whether anything is done.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        if (permissions.length > 0 && grantResults.length > 0) {
            String message;
            if (ContextCompat.checkSelfPermission(mContext, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                // Code 401 skips the location handling and ends in the "Permission granted" toast.
                if (requestCode != 401) {
                    int locationFinePermission = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION);
                    int locationCoarsePermission = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (locationFinePermission == PackageManager.PERMISSION_GRANTED && locationCoarsePermission == PackageManager.PERMISSION_GRANTED) {
                        ssid = CommonUtils.getCurrentSsid(getActivity());

                        // Non-BLE products connect only when the phone is on a device-prefixed
                        // network and not yet connected.
                        if (CommonUtils.getConfigurationType(this.deviceType.getProductCode()) != CommonUtils.ConfigurationType.BLE) {
                            if (!TextUtils.isEmpty(ssid) && ssid.startsWith("Nexx")) {
                                if (!isConnected) {
                                    connectWiFi();
                                }
                            }
                            return;
                        }
                        if (CommonUtils.getConfigurationType(deviceType.getProductCode()) == CommonUtils.ConfigurationType.BLE) {
                            boolean backgroundLocation = false;
                            int index = 0;
                            // Walks results in request order. Any denial sets the flag false, and
                            // only a granted background (API 29+) or fine (older) permission sets
                            // it true. For fine granted, background denied, coarse granted, the
                            // result is false.
                            for (final String permission : permissions) {
                                try {
                                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                                                backgroundLocation = true;
                                            }
                                        } else if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                            backgroundLocation = true;
                                        }
                                    } else {
                                        backgroundLocation = false;
                                    }
                                    index++;
                                } catch (Exception ex) {
                                    TraceUtil.saveCriticalLog("WifiDevice", "SettingDeviceWifi", "", "", "exceptio onRequestPermissionsResult Select WiFiFragment", ex.getLocalizedMessage() + " " + grantResults);
                                }
                            }
                            // Records the attempt so initBLE no longer requests permission and
                            // instead warns, then explains that all-the-time location is needed.
                            if (!backgroundLocation) {
                                AppPreference.setBooleanPreferences("isLocationAttemptConfig", true);
                                DialogUtil.showOkButtonDialogWithNavigation(mContext, "Ok", "Permission", "Location Permission with Allow all time is neccasary for Just Drive feature and Bluetooth communication with your device. Go to Setting->Location->App Permission->Nexx-> Allow all the time", new DialogUtil.OnOkOptionSelected() {
                                    @Override
                                    public void onOkClicked() {

                                    }
                                });
                                return;
                            }
                            // With location fully granted, BLE scanning can begin.
                            initBLE();
                            return;
                        }
                    }
                    return;
                }
                message = "Permission granted";
            } else {
                message = "Permission denied";
            }
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every BLE reply is moved to the UI thread. Each successful reply type advances a different
     * step: OTA starts the firmware download, CONFIG marks success, WIFILIST fills the network
     * choice, FWVERSION decides between update and WiFi list.
     */
    @Override
    public void onResponse(boolean success, BLEManager.BLERequestType requestType, String response) {
        mContext.runOnUiThread(() -> {
            isBLEWifiListShowed = false;
            Log.e("res ", " " + success + " " + requestType);
            if (success && mContext != null) {
                switch (requestType) {
                    case OTA:
                        // For OTA the reply text is the device's local address, which uploadFile
                        // later uses as the FTP host.
                        localIp = response;
                        setLog("NormalTrace", "OTA " + bleDeviceName + " msg : " + localIp, "", "");
                        String downloadStart = CommonUtils.getLogTIme();
                        setLog("NormalTrace", "File download start", "", response);
                        if (!mContext.isFinishing() && !mContext.isDestroyed()) {
                            dismiss();
                        }
                        ProgressDialog progressBar = ProgressDialog.show(mContext, "Downloading firmware...", "Please wait...");
                        // Downloads the firmware from the product's release path. A null body or a
                        // failure shows a power-cycle message, and the failure path also
                        // disconnects the device.
                        DeviceApiClient.downloadFile(deviceType.getReleaseFirmwareDownloadPath(), new ApiResponse() {
                            @Override
                            public void onSuccess(Object result) {
                                String downloadEnd = CommonUtils.getLogTIme();
                                TimeElapsed timeElapsed = new TimeElapsed();
                                timeElapsed.setStarttime(downloadStart);
                                timeElapsed.setEndtime(downloadEnd);
                                setLog("NormalTrace", "File download end", new Gson().toJson(timeElapsed), response);
                                if (!mContext.isFinishing() && !mContext.isDestroyed()) {
                                    progressBar.dismiss();
                                    if (result != null) {
                                        mProgressBar = new ProgressDialog(getActivity());
                                        mProgressBar.setIndeterminate(false);
                                        mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                        mProgressBar.setCancelable(false);
                                        mProgressBar.setMax(100);
                                        mProgressBar.show();
                                        // The bar is set to 10 before the background save starts
                                        // reporting progress.
                                        downloadZipFileTask = new DownloadZipFileTask();
                                        downloadZipFileTask.publishProgress(10);
                                        downloadZipFileTask.execute((ResponseBody) result);
                                    } else {
                                        DialogUtil.showOkButtonDialog(mContext, "Ok", NexxHomeApplication.get_instance().getString(R.string.alert), "Unable to download file, please recycle device power and try again");
                                    }
                                }
                            }

                            @Override
                            public void onFailed(Throwable throwable) {
                                if (!mContext.isFinishing() && !mContext.isDestroyed()) {
                                    progressBar.dismiss();
                                }
                                manager.disConnectDeviceOnly(bleDeviceName);
                                String downloadEnd = CommonUtils.getLogTIme();
                                TimeElapsed timeElapsed = new TimeElapsed();
                                timeElapsed.setStarttime(downloadStart);
                                timeElapsed.setEndtime(downloadEnd);
                                DialogUtil.showOkButtonDialog(mContext, "Ok", NexxHomeApplication.get_instance().getString(R.string.alert), "Unable to download file, please recycle device power and try again");
                                setLog("Exception", "File download end", new Gson().toJson(timeElapsed), throwable.getLocalizedMessage());
                            }
                        });
                        break;
                    case CONFIG:
                        // Only the first CONFIG success counts. Repeated replies return without
                        // dismissing again.
                        if (isBLEConfigured)
                            return;
                        isBLEConfigured = true;
                        dismiss();
                        break;
                    case WIFILIST:
                        // response format: {"AP": ["ssid1", "ssid2", ...]}
                        try {
                            dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonObjectRes = jsonObject.getJSONArray("AP");
                            ArrayList<WifiNetwork> wifiArray = new ArrayList<>();
                            for (int i = 0; i < jsonObjectRes.length(); i++) {
                                WifiNetwork wifiNetwork = new WifiNetwork();
                                wifiNetwork.setSsid(jsonObjectRes.getString(i));
                                wifiArray.add(wifiNetwork);
                            }
                            // After the networks are shown, the polling timer started by
                            // showBLEWiFiList is stopped.
                            showDialogWithList(wifiArray);
                            timer.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case FWVERSION:
                        // A version reply ends any countdown that was waiting for it.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        try {

                            setLog("NormalTrace", "Firmware version " + bleDeviceName + " msg : " + response, "", "");
                            final JSONObject res = new JSONObject(response);
                            if (res.has("data")) {
                                String version = res.getString("data");
                                // An up-to-date version, or a reply without "data", continues to
                                // the WiFi list. An older version requests storage permission with
                                // code 401 for the update path.
                                if (manager.isLatestFirwareVersion(version)) {
                                    showBLEWiFiList();
                                } else {
                                    askForPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 401);
                                }
                            } else {
                                showBLEWiFiList();
                            }

                            if (mProgressBar != null)
                                mProgressBar.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // The failure branch closes both dialogs and shows a toast naming the request type
                // before handling each type.
                dismiWaiting();
                Toast.makeText(mContext, "dismiss " + success + " " + requestType, Toast.LENGTH_LONG).show();
                dismiss();
                // A failed CONFIG goes straight to the failure alert instead of waiting for the 60
                // s timeout.
                if (requestType == BLEManager.BLERequestType.CONFIG) {
                    showBLEFailedAlert();


                }
                // A failed version query is handled like an outdated version and requests storage
                // permission.
                if (requestType == BLEManager.BLERequestType.FWVERSION) {
                    setLog("Exception", "Firmware request failed " + bleDeviceName + " msg : " + response, "", "");

                    askForPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 401);
                } else {
                    // Other failures show the device's message only when there is one, and stop
                    // WiFi-list polling.
                    if (!TextUtils.isEmpty(response)) {
                        dismiss();
                        timer.cancel();
                        setLog("Exception", "Request failed " + bleDeviceName + " msg : " + response, "", "");
                        DialogUtil.showOkButtonDialog(mContext, "Ok", "Failed", response);
                    }
                }
            }
        });
    }

    /**
     * One Timer shared by WiFi-list polling. onResponse and the polling task both cancel it.
     */
    final Timer timer = new Timer();
    /**
     * Empty until a device is selected. Vendor ids and the "(7...)" auth strings are built from
     * the part after its first '-'.
     */
    String bleDeviceName = "";

    /**
     * Requests the device's WiFi list right away and then every 20 000 ms, at t=0, 20 s, 40 s,
     * until a non-empty list has arrived.
     */
    private void showBLEWiFiList() {
        dismiss();
        showProgress("");
        timer.schedule(new TimerTask() {
            public void run() {
                if (mContext != null) {
                    mContext.runOnUiThread(new Runnable() {
                        public void run() {
                            if (wifiNetworkArrayList.size() == 0 && !isBLEWifiListShowed) {
                                // The "(6)" request is sent only while no networks are stored and
                                // the list flag is clear. A stored non-empty list cancels the
                                // timer instead.
                                manager.sendDataForWiFiList("(6)", bleDeviceName);
                            } else if (wifiNetworkArrayList.size() > 0) {
                                timer.cancel();
                            }
                        }
                    });
                }
            }
        }, 0, 20000);
    }


    /**
     * Records the chosen device name, copies its vendor id and name into the host's PostDevice,
     * shows the credential form, and registers this fragment for replies. A null device or an
     * exception reports failure to the add listener.
     */
    private void bleDeviceSelected(BluetoothDevice device) {
        if (device != null) {
            try {
                bleDeviceName = device.getName();
                if (!TextUtils.isEmpty(bleDeviceName)) {
                    // Only names with at least one '-' set the vendor id. The panels still switch
                    // for names without one.
                    String[] arr = bleDeviceName.split("-");
                    if (arr.length > 1) {
                        try {
                            venderId = arr[1];
                            if (getActivity() != null) {
                                if (mContext instanceof AddDeviceActivity) {
                                    ((AddDeviceActivity) activity).getPostDevice().setVendorDeviceId(arr[1]);
                                    ((AddDeviceActivity) activity).getPostDevice().setConnectionInfo(bleDeviceName);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                rlGarrage200Info.setVisibility(View.GONE);
                rlSmartGetInfo.setVisibility(View.GONE);
                rlWifiInfo.setVisibility(View.VISIBLE);
                manager.setOnBLEListener(this);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("BLE", "Cancle");
        }
        // Reached only when no device is given or selection threw. mListener is set only in add
        // mode.
        mListener.onWiFiConfigured(false, null, "");
    }

    /**
     * Shared BLEManager singleton. BLEFragment's selection callback can replace this reference
     * with the manager it used.
     */
    BLEManager manager = BLEManager.getInstance();

    @Override
    public void onDataSendResponse(boolean isSuccess, String status) {
    }

    /**
     * Turns each Esptouch result into a PostDevice that copies product code and type from the
     * host's PostDevice. The vendor id is the result's BSSID and the IP address comes from the
     * result.
     */
    private IEsptouchListener myListener = new IEsptouchListener() {
        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result) {
            PostDevice device = new PostDevice();
            device.setProductCode(((AddDeviceActivity) activity).getPostDevice().getProductCode());
            device.setDeviceType(((AddDeviceActivity) activity).getPostDevice().getDeviceType());
            device.setIsEnabled(true);
            device.setSignalStrength("0");
            device.setDeviceStatus(0);
            device.setVendorDeviceId(result.getBssid());
            String deviceName = "";
            String username = NexxHomeApplication.getLoggedInUser().getUserFullName();

            String nameArr[] = NexxHomeApplication.getLoggedInUser().getUserFullName().split(" ");

            // The first device is named "<full name>'s home plug". Later ones add the count before
            // adding, so the second gets " 1" and the third " 2".
            if (postDevices.size() > 0) {
                deviceName = username + "'s home plug " + postDevices.size();
            } else {
                deviceName = username + "'s home plug";

            }
            device.getDeviceInfo().setDeviceName(deviceName);
            device.getDeviceInfo().setDeviceNickName(deviceName);
            device.getDeviceInfo().setDeviceIpAddress(result.getInetAddress().getHostAddress());
            postDevices.add(device);
        }
    };


    /**
     * Type erasure removes the cast to T at run time, so any Throwable, checked or not, is
     * rethrown without a throws clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    private DownloadZipFileTask downloadZipFileTask;

    /**
     * Streams the body to a file in the public Downloads directory in 4096-byte chunks, updating
     * mProgressBar as it goes. On IOException the partial file is deleted.
     */
    private void saveToDisk(ResponseBody body, String filename) {
        try {
            try {
                File destinationFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
                destinationFile.deleteOnExit();
                InputStream is = null;
                OutputStream os = null;
                long downloadProgress = 0;
                try {
                    is = body.byteStream();
                    os = new FileOutputStream(destinationFile);
                    byte[] fileReader = new byte[4096];
                    long fileSize = body.contentLength();
                    Log.d("", "File Size=" + fileSize);
                    int read;
                    while ((read = is.read(fileReader)) != -1) {
                        os.write(fileReader, 0, read);
                        downloadProgress += read;
                        // The ratio of bytes read to Content-Length becomes a percent, for example
                        // 2048 of 8192 gives 0.25 and a progress of 25.
                        float percent = (float) downloadProgress / fileSize;
                        Log.e("Progress", "Progress: " + downloadProgress + "/" + fileSize + " >>>> " + percent);
                        mProgressBar.setProgress((int) (percent * 100));
                    }
                    os.flush();
                    Pair<Integer, Long> pair = new Pair<>(100, 100L);
                } catch (IOException e) {
                    e.printStackTrace();
                    destinationFile.delete();
                    Pair<Integer, Long> pair = new Pair<>(-1, -1L);
                    // On a write failure the bar is set to 100 and the failure is logged.
                    // onPostExecute then finds no file and shows no update prompt.
                    downloadZipFileTask.publishProgress(100);
                    Log.d("", "Failed to save the file!");
                    setLog("Exception", "Download failed " + bleDeviceName + " msg : " + e.getLocalizedMessage(), "", "");
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("", "Failed to save the file!");
                setLog("Exception", "Download failed " + bleDeviceName + " msg : " + e.getLocalizedMessage(), "", "");
            }
        } catch (Throwable th) {
            // Rethrows unchanged anything not already caught, without a checked declaration.
            throw sneakyThrow(th);
        }
    }

    /**
     * Saves the downloaded firmware in the background and, when done, hands the file to
     * showUpdateAlert.
     */
    private class DownloadZipFileTask extends AsyncTask<ResponseBody, Long, String> {

        /**
         * Its own int overload, separate from AsyncTask.publishProgress, that posts straight to
         * the UI thread so callers on any thread can move the bar.
         */
        private void publishProgress(int progress) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setProgress(progress);
                }
            });
        }

        @Override
        protected String doInBackground(ResponseBody... bodies) {
            // Always saves under the same name in Downloads, and onPostExecute looks up that same
            // path.
            saveToDisk(bodies[0], "NexxGarage.bin");
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "NexxGarage.bin");
                    if (!mContext.isFinishing() && !mContext.isDestroyed()) {
                        mProgressBar.dismiss();
                    }
                    // The update prompt appears only when the file exists, so a failed save ends
                    // silently after the bar closes.
                    if (file.exists()) {
                        showUpdateAlert(file);
                    }
                }
            });
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            mProgressBar.setProgress(values[0].intValue());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    /**
     * Asks the user to join the device's WiFi and press Continue. Continue checks the SSID prefix
     * before uploading and re-asks otherwise. No disconnects the device.
     */
    private void showUpdateAlert(File f) {
        NetworkUtil.getInstance().forcefullySwitchOWiFiToWIFI();
        DialogUtil.showTwoButtonDialog(mContext, "Update Firmware", "Please go to Setting -> WiFi and select nxg200-xxxx as current WiFi. Make sure it is properly connected, after that click on Continue button.\n\n Have you select nxg200-xxxx as WiFi? Do you want to Update?",
                "Continue", "No", new DialogUtil.OnAlertOptionSelection() {
                    @Override
                    public void onPositiveButtonSelected() {
                        String ssid = CommonUtils.getCurrentSsid(getActivity());
                        if (ssid != null) {
                            // The upload proceeds only when the current SSID starts with "nxg".
                            // Any other network re-shows this dialog, and a null SSID does
                            // nothing.
                            if (ssid.startsWith("nxg")) {
                                uploadFile(localIp, f);
                            } else {
                                setLog("Exception", "", "", "Device not connected as WiFi ");
                                showUpdateAlert(f);
                            }
                        }
                    }

                    @Override
                    public void onNegativeButtonSelected() {
                        manager.disConnectDeviceOnly(bleDeviceName);
                        DialogUtil.showOkButtonDialog(mContext, "Ok", "Update cancelled", "Please recycle your device power it will reboot in normal mode.");
                    }
                });
    }


    /**
     * Non-cancellable, untitled dialog with a transparent background, shown while BLE config runs.
     * dismiWaiting closes it.
     */
    private void showWaitingDialog() {
        waittingDialog = new Dialog(mContext);
        waittingDialog.setCancelable(false);
        waittingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_waiting, null);
        TextView tvTitle = dialogView.findViewById(R.id.tvDescription);
        tvTitle.setText(HtmlCompat.fromHtml((NexxHomeApplication.get_instance().getString(R.string.waitting_msg)), HtmlCompat.FROM_HTML_MODE_LEGACY));
        waittingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        waittingDialog.setContentView(dialogView);
        waittingDialog.show();

    }

    /**
     * Collects scan results. Change-WiFi mode connects to the single expected device. Add mode
     * gathers new devices for 4 s and then either auto-selects the only one or opens BLEFragment
     * to let the user choose.
     */
    @Override
    public void onDeviceFound(BluetoothDevice device) {
        Log.e("BLE", " name " + device.getName());

        if (isChangeWiFi) {
            // In change-WiFi mode scanning stops at the first name matching connectionInfo, and
            // that device is selected immediately.
            if (device.getName().equalsIgnoreCase(connectionInfo)) {
                manager.stopScan();
                stringArrayList.add(device.getName());
                final HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("title", device.getName());
                item.put("device", device);
                blueList.add(item);
                bleDeviceSelected(device);
            }
        } else {
            // A device is skipped if already listed in this scan or already known app-wide in
            // bleDeviceList.
            if (!stringArrayList.contains(device.getName()) && !NexxHomeApplication.bleDeviceList.contains(device.getName())) {
                stringArrayList.add(device.getName());
                final HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("title", device.getName());
                item.put("device", device);
                blueList.add(item);
                Log.e("BLE", " size " + blueList.size());
                // The 4 s window opens on the first device only. If devices appear at 0 s and 1.5
                // s, the timer fires at 4 s with two entries and the picker opens.
                if (blueList.size() == 1) {
                    if (bleTimer != null) {
                        bleTimer.cancel();
                        bleTimer = null;
                    }
                    bleTimer = new Timer();
                    bleTimer.schedule(new TimerTask() {
                        public void run() {
                            if (mContext != null) {
                                mContext.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (blueList.size() > 1) {
                                            // Scan callbacks are detached before the picker opens,
                                            // so no late result changes the shared lists it
                                            // displays.
                                            manager.setOnDeviceScan(null);
                                            manager.stopScan();
                                            BLEFragment bleFragment = new BLEFragment();
                                            bleFragment.manager = manager;
                                            bleFragment.stringArrayList = stringArrayList;
                                            bleFragment.blueList = blueList;
                                            bleFragment.prefix = CommonUtils.getPrefixForProduct(productCode);
                                            bleFragment.setmListener(new BLEFragment.OnBLEDeviceSelectListemer() {
                                                @Override
                                                public void onSelect(BLEManager bleManager, BluetoothDevice selectedDevice) {
                                                    manager = bleManager;
                                                    manager.stopScan();

                                                    bleDeviceSelected(selectedDevice);
                                                    if (bleTimer != null) {
                                                        bleTimer.cancel();
                                                        bleTimer = null;
                                                    }
                                                }
                                            });
                                            // The fragment may have been removed during the 4 s
                                            // wait. A transaction then would throw, so it returns
                                            // here.
                                            if (!isAdded())
                                                return;
                                            FragmentTransaction fragmentTransaction;
                                            if (getActivity() != null && !getActivity().isFinishing()) {
                                                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            } else {
                                                fragmentTransaction = getChildFragmentManager().beginTransaction();
                                            }
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.replace(R.id.containerBLE, bleFragment).commit();
                                        } else {
                                            // A single device is selected directly, and both
                                            // timers are cancelled so the no-device screen cannot
                                            // appear afterwards.
                                            manager.stopScan();
                                            bleDeviceSelected((BluetoothDevice) blueList.get(0).get("device"));
                                            if (bleTimer != null) {
                                                bleTimer.cancel();
                                                bleTimer = null;
                                            }
                                            if (scanTimer != null) {
                                                scanTimer.cancel();
                                                scanTimer = null;
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }, 4000);
                }
            }
        }
    }

    /**
     * Scan failures are only logged. The 30 s scanTimer in initBLE still shows the no-device
     * screen if nothing was found.
     */
    @Override
    public void onScanFailed(String error) {
        setLog("Exception", "Scan failed  msg : " + error, "", "");
    }


    /**
     * Shows the BLE failure alert at most once at a time and never after CONFIG success. Alarm
     * devices get the LED-state dialog, and others get DialogUtil's failure dialog.
     */
    private void showBLEFailedAlert() {
        if (!isBLEFailedAlertShowing) {
            if (!isBLEConfigured) {
                isBLEFailedAlertShowing = true;
                if (deviceType.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                    showBleAlertFailed();
                } else {
                    DialogUtil.bleFailedDialog(mContext, new DialogUtil.OnBLEFailedOptionSelection() {
                        @Override
                        public void onNegativeButtonSelected(String description) {
                            isBLEFailedAlertShowing = false;
                            // A non-empty description is a help message: it is shown and the user
                            // returns to the form to try again.
                            if (!TextUtils.isEmpty(description)) {
                                DialogUtil.showOkButtonDialog(mContext, "Ok", "", description);
                                rlGarrage200Info.setVisibility(View.GONE);
                                rlSmartGetInfo.setVisibility(View.GONE);
                                rlWifiInfo.setVisibility(View.VISIBLE);
                            } else {
                                try {
                                    LogTable logTable = new LogTable();
                                    logTable.setActivityType("NormalTrace");
                                    logTable.setScreenName("AddDevice BLE Configuration");
                                    logTable.setRemarks("Completed configuration:");
                                    logTable.setRemarks("Start sending json to BLE:");
                                    logTable.save();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (getActivity() != null) {
                                        if (mContext instanceof AddDeviceActivity) {

                                            if (mListener != null) {

                                                ((AddDeviceActivity) activity).getPostDevice().setWifiName(edtHomeWiFINetwork.getText().toString().trim());
                                                ArrayList<PostDevice> list = new ArrayList<>();
                                                list.add(((AddDeviceActivity) activity).getPostDevice());
                                                mListener.onWiFiConfigured(true, list, edtHomeWiFINetwork.getText().toString().trim());
                                            }
                                        } else {
                                            if (mContext instanceof ResetWiFiActivity) {
                                                if (onResetWiFiListener != null) {
                                                    onResetWiFiListener.onReset(edtHomeWiFINetwork.getText().toString().trim());
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        }
                    });
                }


            }
        }
    }

    /**
     * Closes the waiting dialog while the activity is alive. requireActivity throws if the
     * fragment is detached, so callers must run while it is attached.
     */
    final void dismiWaiting() {
        Log.e("res ", "isBLE dismiss " + isBLEConfigured + " ");
        if (waittingDialog != null && !requireActivity().isFinishing() && !requireActivity().isDestroyed()) {
            waittingDialog.dismiss();
            waittingDialog = null;
        }
    }

    /**
     * Networks from the device's last WIFILIST reply. The polling timer checks its size to decide
     * whether to ask again.
     */
    ArrayList<WifiNetwork> wifiNetworkArrayList = new ArrayList<>();

    /**
     * One network fills the field directly. Several fill the first one and open a single-choice
     * list with it preselected. An empty list only replaces the stored list, so polling continues.
     */
    final void showDialogWithList(ArrayList<WifiNetwork> wifiNetworks) {
        wifiNetworkArrayList = wifiNetworks;
        if (wifiNetworks.size() == 1) {
            edtHomeWiFINetwork.setText(wifiNetworkArrayList.get(0).getSsid());
        } else if (wifiNetworkArrayList.size() > 1) {
            edtHomeWiFINetwork.setText(wifiNetworkArrayList.get(0).getSsid());
            ArrayList<String> segment = new ArrayList<>();
            String[] ssids = new String[wifiNetworks.size()];
            int count = 0;
            for (WifiNetwork wn : wifiNetworks) {
                ssids[count] = wn.getSsid();
                count++;
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("Please select the Wi-Fi network you like the Nexx device to connect from the list below.");
            alert.setSingleChoiceItems(ssids, 0, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int item) {
                    edtHomeWiFINetwork.setText(wifiNetworks.get(item).getSsid());
                    dialogInterface.dismiss();// dismiss the alertbox after chose option
                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }
    }

    private Dialog waittingDialog;
    private Timer scanTimer;

    /**
     * Full-screen, non-cancellable help shown when scanning finds nothing. The "NexxAlarm" type
     * uses its own layout, animated GIF from assets and message, and other types use a static
     * image.
     */
    private void showNoDeviceScreen() {
        Dialog scanDialog = new Dialog(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_nxg200_nodevice, null);
        String msg = NexxHomeApplication.get_instance().getString(R.string.nxg_200_no_device);
        if (deviceType.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
            dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_no_deviefound_nxal100, null);
            msg = NexxHomeApplication.get_instance().getString(R.string.nxal_100_no_device);
            try {

                GifDrawable gifFromAssets = new GifDrawable(getContext().getAssets(), "nxa_reset.gif");
                GifImageView imgGif = dialogView.findViewById(R.id.imgResetInstruction);
                imgGif.setImageDrawable(gifFromAssets);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            ((GifImageView) dialogView.findViewById(R.id.imgResetInstruction)).setImageResource(R.drawable.press_to_reset);
        }
        Window window = scanDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scanDialog.setCancelable(false);
        scanDialog.setContentView(dialogView);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        dialogView.findViewById(R.id.dialogClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanDialog.dismiss();
            }
        });
        TextView txtWarning = dialogView.findViewById(R.id.txtVStep2);
        // The message resource contains HTML markup, rendered with legacy mode.
        txtWarning.setText(HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_LEGACY));

        scanDialog.show();

    }


    /**
     * With location permission, shows the BLE panel and starts one scan with a 30 s no-device
     * timeout. If the manager reports not connected, it asks the system to enable Bluetooth.
     * Without permission it requests it once, then only warns.
     */
    private void initBLE() {

        locationManager = new BKLocationManager(mContext);
        if (locationManager.checkPermissions()) {
            rlGarrage200Info.setVisibility(View.VISIBLE);
            rlWifiInfo.setVisibility(View.GONE);
            rlSmartGetInfo.setVisibility(View.GONE);
            if (!isBLEScanning) {
                isBLEScanning = true;
                // Results from an earlier scan are dropped so onDeviceFound and its 4 s window
                // start from an empty list.
                blueList.clear();
                stringArrayList.clear();
                if (manager.isConnected()) {
                    manager.disConnectAllDevice();
                    manager.intializeBLEManager(mContext, CommonUtils.getPrefixForProduct(productCode));

                    // Devices already connected elsewhere in the app are disconnected before
                    // scanning, so they can be found again.
                    if (manager.isDeviceAlreadyConnected(NexxHomeApplication.bleDeviceList)) {
                        manager.disConnectPreviousDevice(NexxHomeApplication.bleDeviceList);
                    }
                    manager.statScan(true);

                    if (scanTimer != null) {
                        scanTimer.cancel();
                        scanTimer = null;
                    }
                    scanTimer = new Timer();
                    // After 30 000 ms with no device collected, scanning stops and the no-device
                    // screen appears, unless the activity is finishing or destroyed.
                    scanTimer.schedule(new TimerTask() {
                        public void run() {
                            if (mContext != null) {
                                mContext.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (blueList.size() == 0) {
                                            if (manager != null) {
                                                manager.stopScan();
                                                if (mContext.isDestroyed() || mContext.isFinishing()) {
                                                    return;
                                                } else
                                                    showNoDeviceScreen();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }, 30000);
                } else {
                    isBLEScanning = false;
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The result comes back through onActivityResult with REQUEST_ENABLE_BT.
                    // isBLEScanning was reset just above so that call can start a scan.
                    mContext.startActivityForResult(enableBtIntent, BLEManager.REQUEST_ENABLE_BT);
                }
            }
        } else {

            boolean isPermissionAtemp = AppPreference.getBooleanPreferences("isLocationAttemptConfig");
            String requestArray[] = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}
                    : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (!isPermissionAtemp) {
                // The request code reused here is REQUEST_ENABLE_BT, not 401, so
                // onRequestPermissionsResult handles it as a location result.
                requestPermissions(requestArray, BLEManager.REQUEST_ENABLE_BT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                DialogUtil.showWarningSnackBar(mContext, "Please  you grant Always allow to access the device bluetooth service.");
            }
        }
    }


    /**
     * Runs the 4 s selection window in onDeviceFound. It is cancelled whenever a device is chosen.
     */
    private Timer bleTimer;

    /**
     * Requests the given permissions only when the first one is not yet granted. The result
     * arrives with the given code, which is 401 for the storage request.
     */
    private void askForPermission(String[] permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(mContext, permission[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                    permission[0]);
            ActivityCompat.requestPermissions(mContext,
                    permission,
                    requestCode);
        } else if (ContextCompat.checkSelfPermission(mContext, permission[0]) == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(mContext, "Permission was denied", Toast.LENGTH_SHORT).show();
        } else {
            ContextCompat.checkSelfPermission(mContext, permission[0]);
        }
    }

    /**
     * Alarm-device failure dialog that asks which LED state the user sees. Three answers show a
     * matching hint and return to the form. Solid reports success to the host.
     */
    private void showBleAlertFailed() {
        Dialog dialog = new Dialog(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_ble_failed_alert, null);

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(dialogView);
        dialogView.findViewById(R.id.BlinkingNexx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showOkButtonDialog(mContext, "Ok", "", NexxHomeApplication.get_instance().getString(R.string.led_off));
                dialog.dismiss();
                rlGarrage200Info.setVisibility(View.GONE);
                rlSmartGetInfo.setVisibility(View.GONE);
                rlWifiInfo.setVisibility(View.VISIBLE);
            }
        });
        dialogView.findViewById(R.id.BlinkingSlow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showOkButtonDialog(mContext, "Ok", "", NexxHomeApplication.get_instance().getString(R.string.blinking_slow));
                dialog.dismiss();
                rlGarrage200Info.setVisibility(View.GONE);
                rlSmartGetInfo.setVisibility(View.GONE);
                rlWifiInfo.setVisibility(View.VISIBLE);
            }
        });
        dialogView.findViewById(R.id.BlinkingFast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showOkButtonDialog(mContext, "Ok", "", NexxHomeApplication.get_instance().getString(R.string.blinking_fast));
                dialog.dismiss();
                rlGarrage200Info.setVisibility(View.GONE);
                rlSmartGetInfo.setVisibility(View.GONE);
                rlWifiInfo.setVisibility(View.VISIBLE);
            }
        });

        dialogView.findViewById(R.id.BlinkingSolid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    LogTable logTable = new LogTable();
                    logTable.setActivityType("NormalTrace");
                    logTable.setScreenName("AddDevice BLE Configuration");
                    logTable.setRemarks("Completed configuration:");
                    logTable.setRemarks("Start sending json to BLE:");
                    logTable.save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (getActivity() != null) {
                        if (mContext instanceof AddDeviceActivity) {

                            if (mListener != null) {

                                ((AddDeviceActivity) activity).getPostDevice().setWifiName(edtHomeWiFINetwork.getText().toString().trim());
                                ArrayList<PostDevice> list = new ArrayList<>();
                                list.add(((AddDeviceActivity) activity).getPostDevice());
                                mListener.onWiFiConfigured(true, list, edtHomeWiFINetwork.getText().toString().trim());
                            }
                        } else {
                            if (mContext instanceof ResetWiFiActivity) {
                                if (onResetWiFiListener != null) {
                                    onResetWiFiListener.onReset(edtHomeWiFINetwork.getText().toString().trim());
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        dialog.show();

    }

    /**
     * Device address received in the OTA reply and used as the FTP host by showUpdateAlert.
     */
    private String localIp;

    /**
     * Sends the alarm config: it authenticates with "(7" + vendor id + ")" and then sends the
     * framed JSON. If the device is not connected yet, it connects first and then runs the same
     * steps.
     */
    private void configureDevice(BleAlarmConfig alarmConfig, String sendData) {

        if (manager.isConnectedDevice(bleDeviceName)) {

            // For vendor id "12CD" the auth string is "(712CD)".
            String deviceId = "(7" + alarmConfig.getVendorDeviceId() + ")";
            manager.authenticateDevice(bleDeviceName, deviceId, new BLEManager.OnDeviceAuth() {

                @Override
                public void onAuthSuccess(BluetoothDevice device) {

                    manager.sendData(sendData, bleDeviceName, true);
                }

                @Override
                public void onAuthFailed(String msg) {
                    // Auth failure cancels the pending 60 s showFailAlert, so this failure is only
                    // logged and the waiting dialog is not dismissed by the timeout.
                    mHandler.removeCallbacks(showFailAlert);
                    setLog("Exception", "Auth failed " + bleDeviceName + " msg : " + msg, "", "");
                }
            });
        } else {
            manager.connectDevice(bleDeviceName, new BLEManager.OnDeviceConnected() {
                @Override
                public void onConnected(BluetoothDevice device, BluetoothGatt gatt) {
                    String deviceId = "(7" + alarmConfig.getVendorDeviceId() + ")";
                    manager.authenticateDevice(bleDeviceName, deviceId, new BLEManager.OnDeviceAuth() {

                        @Override
                        public void onAuthSuccess(BluetoothDevice device) {
                            manager.sendData(sendData, bleDeviceName, true);

                        }

                        @Override
                        public void onAuthFailed(String status) {
                            mHandler.removeCallbacks(showFailAlert);
                            setLog("Exception", "Auth failed " + bleDeviceName + " msg : " + status, "", "");
                        }
                    });
                }

                @Override
                public void onDisconnected(BluetoothDevice device, String status) {
                    // A disconnect is only logged. The 60 s timeout stays posted and later decides
                    // through isBLEConfigured.
                    setLog("Exception", "Disconnected " + bleDeviceName + " msg : " + status, "", "");
                }

                @Override
                public void onConnectionFailed(BluetoothDevice device, String status) {
                    mHandler.removeCallbacks(showFailAlert);
                    setLog("Exception", "connection failed " + bleDeviceName + " msg : " + status, "", "");
                }
            });
        }
    }


    /**
     * Same connect, authenticate and send sequence as the alarm overload, for BleConfigModel.
     */
    private void configureDevice(BleConfigModel bleConfigModel, String sendData) {
        if (manager.isConnectedDevice(bleDeviceName)) {

            String deviceId = "(7" + bleConfigModel.getVendorDeviceId() + ")";
            manager.authenticateDevice(bleDeviceName, deviceId, new BLEManager.OnDeviceAuth() {

                @Override
                public void onAuthSuccess(BluetoothDevice device) {

                    manager.sendData(sendData, bleDeviceName, true);
                }

                @Override
                public void onAuthFailed(String msg) {
                    mHandler.removeCallbacks(showFailAlert);
                    setLog("Exception", "Auth failed " + bleDeviceName + " msg : " + msg, "", "");
                }
            });
        } else {
            manager.connectDevice(bleDeviceName, new BLEManager.OnDeviceConnected() {
                @Override
                public void onConnected(BluetoothDevice device, BluetoothGatt gatt) {
                    String deviceId = "(7" + bleConfigModel.getVendorDeviceId() + ")";
                    manager.authenticateDevice(bleDeviceName, deviceId, new BLEManager.OnDeviceAuth() {

                        @Override
                        public void onAuthSuccess(BluetoothDevice device) {
                            manager.sendData(sendData, bleDeviceName, true);

                        }

                        @Override
                        public void onAuthFailed(String status) {

                            mHandler.removeCallbacks(showFailAlert);
                            setLog("Exception", "Auth failed " + bleDeviceName + " msg : " + status, "", "");
                        }
                    });
                }

                @Override
                public void onDisconnected(BluetoothDevice device, String status) {
                    setLog("Exception", "Disconnected " + bleDeviceName + " msg : " + status, "", "");
                }

                @Override
                public void onConnectionFailed(BluetoothDevice device, String status) {
                    mHandler.removeCallbacks(showFailAlert);
                    setLog("Exception", "connection failed " + bleDeviceName + " msg : " + status, "", "");
                }
            });
        }
    }

    /**
     * Gets the firmware version over BLE: the device is found (scanning by name if needed),
     * connected if needed, and authenticated, then "(8)" is sent. Each step waits 1 s after the
     * previous one. The reply arrives in onResponse as FWVERSION.
     */
    final void checkDeviceFirmaware() {
        // Index 1 of this split is used in every auth string below, so bleDeviceName must contain
        // a '-'.
        String[] arr = bleDeviceName.split("-");
        if (manager.isDeviceFound(bleDeviceName)) {
            if (manager.isConnectedDevice(bleDeviceName)) {
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        new Timer().schedule(new TimerTask() {
                            public void run() {
                                mContext.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Log.e("GATT", "Connected Sending data");
                                        String deviceId = "(7" + arr[1] + ")";
                                        manager.authenticateDevice(bleDeviceName, deviceId, new BLEManager.OnDeviceAuth() {
                                            @Override
                                            public void onAuthFailed(String msg) {
                                                Log.e("GATT", "failed Sending data " + msg);
                                                setLog("Exception", "Auth failed " + bleDeviceName + " msg : " + msg, "", "");
                                            }

                                            @Override
                                            public void onAuthSuccess(BluetoothDevice device) {

                                                mContext.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        new Timer().schedule(new TimerTask() {
                                                            public void run() {
                                                                mContext.runOnUiThread(new Runnable() {
                                                                    public void run() {
                                                                        manager.sendDataForFwVersion("(8)", bleDeviceName);
                                                                    }
                                                                });
                                                            }
                                                        }, 1000);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        }, 1000);
                    }
                });
            } else {
                manager.connectDevice(bleDeviceName, new BLEManager.OnDeviceConnected() {
                    @Override
                    public void onConnected(BluetoothDevice device, BluetoothGatt gatt) {
                        mContext.runOnUiThread(new Runnable() {
                            public void run() {
                                new Timer().schedule(new TimerTask() {
                                    public void run() {
                                        mContext.runOnUiThread(new Runnable() {
                                            public void run() {
                                                Log.e("GATT", "Connected Sending data");
                                                String deviceId = "(7" + arr[1] + ")";
                                                manager.authenticateDevice(bleDeviceName, deviceId, new BLEManager.OnDeviceAuth() {
                                                    @Override
                                                    public void onAuthFailed(String msg) {
                                                        Log.e("GATT", "failed Sending data " + msg);
                                                        setLog("Exception", "Auth failed " + bleDeviceName + " msg : " + msg, "", "");
                                                    }

                                                    @Override
                                                    public void onAuthSuccess(BluetoothDevice device) {

                                                        mContext.runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                new Timer().schedule(new TimerTask() {
                                                                    public void run() {
                                                                        mContext.runOnUiThread(new Runnable() {
                                                                            public void run() {
                                                                                manager.sendDataForFwVersion("(8)", bleDeviceName);
                                                                            }
                                                                        });
                                                                    }
                                                                }, 1000);
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }, 1000);
                            }
                        });

                    }

                    @Override
                    public void onConnectionFailed(BluetoothDevice device, String msg) {
                        setLog("Exception", "conection failed " + bleDeviceName + " msg : " + msg, "", "");
                    }

                    @Override
                    public void onDisconnected(BluetoothDevice device, String msg) {
                        setLog("Exception", "Disconnected" + bleDeviceName + " msg : " + msg, "", "");
                    }
                });
            }

        } else {
            // Scans for the stored name. The callback below clears itself on the first report, so
            // a first result with a different name ends this attempt.
            manager.startScan(bleDeviceName);
            manager.setOnDeviceScan(new BLEManager.OnDeviceScan() {
                @Override
                public void onDeviceFound(BluetoothDevice d) {
                    manager.setOnDeviceScan(null);
                    if (mContext != null) {
                        mContext.runOnUiThread(new Runnable() {
                            public void run() {
                                if (d == null)
                                    return;
                                String name = d.getName();
                                if (!TextUtils.isEmpty(name)) {
                                    if (bleDeviceName.equalsIgnoreCase(name)) {
                                        manager.stopScan();
                                        manager.connectDevice(bleDeviceName, new BLEManager.OnDeviceConnected() {
                                            @Override
                                            public void onConnected(BluetoothDevice device, BluetoothGatt gatt) {
                                                mContext.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        new Timer().schedule(new TimerTask() {
                                                            public void run() {
                                                                mContext.runOnUiThread(new Runnable() {
                                                                    public void run() {
                                                                        Log.e("GATT", "Connected Sending data");
                                                                        String deviceId = "(7" + arr[1] + ")";
                                                                        manager.authenticateDevice(bleDeviceName, deviceId, new BLEManager.OnDeviceAuth() {
                                                                            @Override
                                                                            public void onAuthFailed(String msg) {
                                                                                Log.e("GATT", "failed Sending data " + msg);
                                                                                setLog("Exception", "Auth failed " + bleDeviceName + " msg : " + msg, "", "");
                                                                            }

                                                                            @Override
                                                                            public void onAuthSuccess(BluetoothDevice device) {

                                                                                mContext.runOnUiThread(new Runnable() {
                                                                                    public void run() {
                                                                                        new Timer().schedule(new TimerTask() {
                                                                                            public void run() {
                                                                                                manager.sendDataForFwVersion("(8)", bleDeviceName);
                                                                                            }
                                                                                        }, 1000);
                                                                                    }
                                                                                });
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            }
                                                        }, 1000);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onConnectionFailed(BluetoothDevice device, String msg) {
                                                setLog("Exception", "connection failed " + bleDeviceName + " msg : " + msg, "", "");
                                            }

                                            @Override
                                            public void onDisconnected(BluetoothDevice device, String msg) {
                                                setLog("Exception", "Disconnected " + bleDeviceName + " msg : " + msg, "", "");
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onScanFailed(String error) {
                    if (mContext != null) {
                        Log.e("BLE Scan", error);
                        setLog("Exception", "Scan failed " + bleDeviceName + " msg : " + error, "", error);
                        mContext.runOnUiThread(new Runnable() {
                            public void run() {
                            }
                        });
                    }
                }
            });
        }
    }


}
