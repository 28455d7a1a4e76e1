/*
 * Asks the user about a device's power or light state during the add-device flow. It picks one of
 * two layouts from the configuration type of the host activity's product code. Button and option
 * taps are reported to the host through OnPowerSelectionListener.onPowerSelected. When the
 * fragment is created, becomes visible or resumes, it also tries to store the phone's current
 * Wi-Fi SSID in the static AddDeviceActivity.PREVIOUS_WIFI, requesting fine location permission
 * first if it is not yet granted.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.adddevice.AddDeviceActivity;
import com.dranetix.nexxhome.models.PostDevice;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own clicks: every clickable view in both layouts registers this fragment as
 * listener, and onClick dispatches on the view id.
 */
public class PowerDeviceFragment extends Fragment implements View.OnClickListener {
    /**
     * The host activity, bound in onAttach and cleared in onDetach; the click paths check it for
     * null before calling it.
     */
    private OnPowerSelectionListener mListener;
    private Button btnPowerYes;
    private Button btnPowerNo;
    private TextView lblInfo;
    private TextView lblPowerQues;
    /**
     * Refreshed from the host each time the page is set up; an empty name leaves the
     * layout-specific visibility setup untouched.
     */
    private String deviceName = "";
    /**
     * Set in onCreateView and again in setUserVisibleHint, so methods that run before onCreateView
     * cannot use it.
     */
    AddDeviceActivity addDeviceActivity;
    private RelativeLayout rlSmartPlugInfo;
    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not compare against it and
     * rechecks the permission directly.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;
    private PostDevice postDevice;
    /**
     * Set by setUserVisibleHint so that onResume can run the SSID check once after the page
     * becomes visible.
     */
    private boolean isVisible;

    /**
     * Requests ACCESS_FINE_LOCATION when it is missing, with the answer arriving in
     * onRequestPermissionsResult. When the permission is already held, it reads the SSID at once.
     * Any exception is only printed, so a failure leaves PREVIOUS_WIFI unchanged.
     */
    private void checkPermissions() {

        try {
            int accessFineLocation = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION);
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (accessFineLocation != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
                if (!listPermissionsNeeded.isEmpty()) {
                    requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                            REQUEST_ID_MULTIPLE_PERMISSIONS);
                }
            } else {
                // Only reached with the permission granted; the same read happens in
                // onRequestPermissionsResult after the user grants it.
                AddDeviceActivity.PREVIOUS_WIFI = CommonUtils.getCurrentSsid(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so addDeviceActivity and the non-BLE view fields are already
        // bound here.
        super.onActivityCreated(savedInstanceState);
        try {
            if (getActivity() != null) {
                deviceName = addDeviceActivity.getSelectedDeviceName();
                if (!TextUtils.isEmpty(deviceName)) {
                    // SMARTCONFIG devices get the plug info panel in place of the yes/no question.
                    // BLE devices match neither branch and keep their layout as inflated.
                    if (CommonUtils.getConfigurationType(addDeviceActivity.getPostDevice().getProductCode()) == CommonUtils.ConfigurationType.SMARTCONFIG) {
                        rlSmartPlugInfo.setVisibility(View.VISIBLE);
                        btnPowerYes.setVisibility(View.GONE);
                        btnPowerNo.setVisibility(View.GONE);
                        lblPowerQues.setVisibility(View.GONE);
                    } else if (CommonUtils.getConfigurationType(addDeviceActivity.getPostDevice().getProductCode()) != CommonUtils.ConfigurationType.BLE) {
                        String info = getString(R.string.power_device_info);
                        // The two-argument Html.fromHtml exists from API 24 (N); older platforms
                        // use the one-argument form.
                        lblInfo.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(info, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(info));
                        btnPowerYes.setVisibility(View.VISIBLE);
                        btnPowerNo.setVisibility(View.VISIBLE);
                        rlSmartPlugInfo.setVisibility(View.GONE);
                        lblPowerQues.setVisibility(View.VISIBLE);
                    }
                }

                // Skips the permission and SSID work once an SSID has been recorded, so returning
                // to this page does not ask again.
                if (TextUtils.isEmpty(AddDeviceActivity.PREVIOUS_WIFI)) {
                    checkPermissions();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deprecated overload that the platform calls with the Activity; it casts the host to the
     * listener and rethrows a ClassCastException with a message.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        try {
            mListener = (OnPowerSelectionListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener, rather
        // than failing later on a click.
        if (context instanceof OnPowerSelectionListener) {
            mListener = (OnPowerSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPowerSelectionListener");
        }
    }

    @Override
    public void onClick(final View view) {
        // The position of default among the cases does not change matching; only ids with no case
        // of their own fall to it.
        switch (view.getId()) {
            case R.id.btnPowerNo:
                handleNoClick();
                break;
            default:
                break;
            // Reports yes without reboot straight away, with no connectivity check, unlike
            // btnSolidGreen.
            case R.id.btnPowerYes:
                if (mListener != null) {
                    mListener.onPowerSelected(true, false, postDevice);
                }
                break;
            case R.id.optionOrangeLight:
                handleYesClick();
                break;
            // Any of these three light states opens the reset instructions and reports nothing to
            // the host.
            case R.id.optionBlueLight:
            case R.id.optionNoLight:
            case R.id.optionNoOrangeLight:
                showResetScreen();
                break;
            // This is the only path that passes rebootSelected = true, and only when NetworkUtil
            // reports the device online; offline shows an error dialog.
            case R.id.btnBlinkingEverySecond:
                if (mListener != null) {
                    if (NetworkUtil.isOnline(getActivity())) {
                        handleYesClickForLightingStatus();
                    } else {
                        DialogUtil.showOkButtonDialog(getActivity(), getString(R.string.ok), "",
                                getString(R.string.error_net_not_found_no_pull));
                    }
                }
                break;
            case R.id.btnSolidGreen:
                if (mListener != null) {
                    if (NetworkUtil.isOnline(getActivity())) {
                        mListener.onPowerSelected(true, false, postDevice);
                    } else {
                        DialogUtil.showOkButtonDialog(getActivity(), getString(R.string.ok), "",
                                getString(R.string.error_net_not_found_no_pull));
                    }
                }
                break;
            // Shows a fixed English message and does not notify the host.
            case R.id.btnOff:
                DialogUtil.showOkButtonDialog(getActivity(), "Ok",
                        "Power",
                        "Device is configured, reset the device and it should be in smart config mode");
                break;
        }
    }

    /**
     * A "No" answer is reported as onPowerSelected(false, ...) unless the product code equals
     * NXG-200 or NXG-300 (case-insensitive) or the device type equals NexxGate. For example,
     * product code "nxg-300" shows the msg_nxg_200_no_dialog message instead.
     */
    private void handleNoClick() {
        if (!("NXG-200".equalsIgnoreCase(addDeviceActivity.getPostDevice().getProductCode())) && !("NXG-300".equalsIgnoreCase(addDeviceActivity.getPostDevice().getProductCode()))
                && !("NexxGate".equalsIgnoreCase(addDeviceActivity.getPostDevice().getDeviceType()))) {
            if (mListener != null) {
                mListener.onPowerSelected(false, false, postDevice);
            }
        } else {
            DialogUtil.showOkButtonDialog(getActivity(), getString(R.string.ok),
                    "", getString(R.string.msg_nxg_200_no_dialog));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Casts the host straight to AddDeviceActivity; onAttach only checked the listener
        // interface.
        addDeviceActivity = (AddDeviceActivity) getActivity();
        View view;
        // BLE products get the light-status layout, where only the four option views get listeners
        // and the button and label fields stay unbound. Every other type gets the yes/no layout
        // with the status buttons.
        if (CommonUtils.getConfigurationType(addDeviceActivity.getPostDevice().getProductCode()) == CommonUtils.ConfigurationType.BLE) {
            view = inflater.inflate(R.layout.fragment_nxg200_power, container, false);
            view.findViewById(R.id.optionOrangeLight).setOnClickListener(this);
            view.findViewById(R.id.optionNoOrangeLight).setOnClickListener(this);
            view.findViewById(R.id.optionBlueLight).setOnClickListener(this);
            view.findViewById(R.id.optionNoLight).setOnClickListener(this);
            // The same HTML-mode split as in onActivityCreated, applied to the three option
            // labels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ((TextView) view.findViewById(R.id.tvProductNameOrangeLight)).setText(Html.fromHtml(getString(R.string.steady_activity_orange_light), Html.FROM_HTML_MODE_LEGACY));
                ((TextView) view.findViewById(R.id.tvProductNameNoOrangeLight)).setText(Html.fromHtml(getString(R.string.no_activity_orange_light), Html.FROM_HTML_MODE_LEGACY));
                ((TextView) view.findViewById(R.id.tvProductNameBlueLight)).setText(Html.fromHtml(getString(R.string.steady_wifi_nblue_light), Html.FROM_HTML_MODE_LEGACY));
            } else {
                ((TextView) view.findViewById(R.id.tvProductNameOrangeLight)).setText(Html.fromHtml(getString(R.string.steady_activity_orange_light)));
                ((TextView) view.findViewById(R.id.tvProductNameNoOrangeLight)).setText(Html.fromHtml(getString(R.string.no_activity_orange_light)));
                ((TextView) view.findViewById(R.id.tvProductNameBlueLight)).setText(Html.fromHtml(getString(R.string.steady_wifi_nblue_light)));

            }

        } else {
            // Binds the fields that onActivityCreated and setUserVisibleHint later show and hide.
            view = inflater.inflate(R.layout.fragment_power_device, container, false);
            view.findViewById(R.id.btnPowerYes).setOnClickListener(this);
            btnPowerNo = view.findViewById(R.id.btnPowerNo);
            btnPowerNo.setOnClickListener(this);
            lblInfo = view.findViewById(R.id.lblInfo);
            lblPowerQues = view.findViewById(R.id.lblPowerQues);
            btnPowerYes = view.findViewById(R.id.btnPowerYes);
            rlSmartPlugInfo = view.findViewById(R.id.rlplug);
            view.findViewById(R.id.btnBlinkingEverySecond).setOnClickListener(this);
            view.findViewById(R.id.btnSolidGreen).setOnClickListener(this);
            view.findViewById(R.id.btnOff).setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps later callbacks from reaching a detached activity.
        mListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        try {
            // Re-queries the permission instead of reading grantResults, so the SSID is stored
            // whenever the permission is held by the time the result arrives.
            int accessFineLocation = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION);

            if (accessFineLocation == PackageManager.PERMISSION_GRANTED) {
                AddDeviceActivity.PREVIOUS_WIFI = CommonUtils.getCurrentSsid(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Consumes the flag so that only the first resume after the page becomes visible retries
        // the SSID check; later resumes do nothing until the hint is set again.
        if (isVisible) {
            isVisible = false;
            if (TextUtils.isEmpty(AddDeviceActivity.PREVIOUS_WIFI)) {
                Log.e("OnResume", "");
                checkPermissions();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records the hint before the view work below, so onResume sees it even if this method
        // throws.
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            try {
                // The hint can arrive before the fragment is attached; with no activity, only the
                // flag is updated.
                if (getActivity() != null) {
                    addDeviceActivity = (AddDeviceActivity) getActivity();
                    deviceName = addDeviceActivity.getSelectedDeviceName();
                    if (!TextUtils.isEmpty(deviceName)) {
                        if (CommonUtils.getConfigurationType(addDeviceActivity.getPostDevice().getProductCode()) == CommonUtils.ConfigurationType.SMARTCONFIG) {
                            rlSmartPlugInfo.setVisibility(View.VISIBLE);
                            btnPowerYes.setVisibility(View.GONE);
                            btnPowerNo.setVisibility(View.GONE);
                            lblPowerQues.setVisibility(View.GONE);
                        } else {
                            // The BLE branch relabels the yes/no question and buttons with the
                            // msg_nxg_200_* strings.
                            if (CommonUtils.getConfigurationType(addDeviceActivity.getPostDevice().getProductCode()) == CommonUtils.ConfigurationType.BLE) {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                                    lblInfo.setText(HtmlCompat.fromHtml(getString(R.string.msg_nxg_200_power), HtmlCompat.FROM_HTML_MODE_LEGACY));
                                } else {
                                    lblInfo.setText(Html.fromHtml(getString(R.string.msg_nxg_200_power)));
                                }
                                lblPowerQues.setText(getString(R.string.msg_nxg_200_light));
                                btnPowerYes.setText(getString(R.string.msg_nxg_200_yes));
                                btnPowerNo.setText(getString(R.string.msg_nxg_200_no));
                                btnPowerYes.setVisibility(View.VISIBLE);
                                btnPowerNo.setVisibility(View.VISIBLE);
                                rlSmartPlugInfo.setVisibility(View.GONE);
                                lblPowerQues.setVisibility(View.VISIBLE);
                            } else {
                                String info = getString(R.string.power_device_info);
                                lblInfo.setText(HtmlCompat.fromHtml(info, HtmlCompat.FROM_HTML_MODE_LEGACY));
                                btnPowerYes.setVisibility(View.VISIBLE);
                                btnPowerNo.setVisibility(View.VISIBLE);
                                rlSmartPlugInfo.setVisibility(View.GONE);
                                lblPowerQues.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // With no selected device name, only the info text changes, and it shows
                        // the nxg-200 power message.
                        lblInfo.setText(HtmlCompat.fromHtml(getString(R.string.msg_nxg_200_power), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    }

                    // The same guard as onActivityCreated: ask for the permission and read the
                    // SSID only while no SSID is stored.
                    if (TextUtils.isEmpty(AddDeviceActivity.PREVIOUS_WIFI)) {
                        checkPermissions();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented by the host activity. yesSelected is false only from handleNoClick, and
     * rebootSelected is true only from the blinking-every-second button.
     */
    public interface OnPowerSelectionListener {
        void onPowerSelected(boolean yesSelected, boolean rebootSelected, PostDevice postDevice);
    }

    /**
     * Called for the orange-light option. Unlike the other click paths, it calls mListener without
     * a null check.
     */
    private void handleYesClick() {
        mListener.onPowerSelected(true, false, postDevice);
    }

    private void handleYesClickForLightingStatus() {
        if (mListener != null) {
            mListener.onPowerSelected(true, true, postDevice);
        }
    }

    /**
     * Shows the reset instructions in a full-screen dialog. Because it cannot be cancelled, it
     * closes only through the dialogClose view.
     */
    void showResetScreen() {
        final Dialog builder = new Dialog(getContext());
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_reset_nxg200, null);
        Window window = builder.getWindow();
        // The window is stretched to match the parent in both directions, and its background is
        // made transparent below so that only the inflated layout is drawn.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setCancelable(false);
        builder.setContentView(inflate);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        inflate.findViewById(R.id.dialogClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        // The reset steps string is rendered as HTML into the txtVStep2 label before the dialog is
        // shown.
        String resetInfo = getString(R.string.nxg_200_reset);
        ((TextView) inflate.findViewById(R.id.txtVStep2)).setText(HtmlCompat.fromHtml(resetInfo, HtmlCompat.FROM_HTML_MODE_LEGACY));
        builder.show();

    }
}
