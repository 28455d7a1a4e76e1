/*
 * Shows the requirement step for adding an alarm. When the step becomes visible, it stores the
 * phone's current Wi-Fi SSID in the shared static AddDeviceActivity.PREVIOUS_WIFI, first
 * requesting fine location permission if that is missing. setUserVisibleHint runs the check when
 * the page is shown and sets isVisible, which onResume consumes once to retry while PREVIOUS_WIFI
 * is still empty. onRequestPermissionsResult stores the SSID if the permission was granted. The
 * Next button hands the postDevice field to the listener that onAttach takes from the host.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.adddevice.AddDeviceActivity;
import com.dranetix.nexxhome.models.PostDevice;
import com.dranetix.nexxhome.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AlarmRequirementFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code given to requestPermissions; onRequestPermissionsResult does not compare
     * against it and rereads the permission state instead.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;

    private TextView lblInfo;
    private Button btnPowerYes;
    private RelativeLayout rlSmartPlugInfo;
    /**
     * Set from setUserVisibleHint and cleared by onResume after one use, so onResume retries the
     * SSID check at most once each time the page is shown.
     */
    private boolean isVisible;

    private OnAlarmRequrementSelectionListener mListener;
    private PostDevice postDevice;
    private String deviceName = "";
    AddDeviceActivity addDeviceActivity;

    /**
     * Without fine location it only requests the permission and leaves PREVIOUS_WIFI for
     * onRequestPermissionsResult. With the permission it stores the current SSID right away. Any
     * exception is printed and swallowed.
     */
    private void checkPermissions() {
        try {
            int ACCESSFINELOACTION = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION);
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (ACCESSFINELOACTION != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
                if (!listPermissionsNeeded.isEmpty()) {
                    requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                }
            } else {
                AddDeviceActivity.PREVIOUS_WIFI = CommonUtils.getCurrentSsid(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAlarmRequrementSelectionListener) {
            mListener = (OnAlarmRequrementSelectionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alarm_requirement_device, container, false);

        lblInfo = (TextView) rootView.findViewById(R.id.lblInfo);
        btnPowerYes = (Button) rootView.findViewById(R.id.btnNext);
        btnPowerYes.setOnClickListener(this::onClick);


        return rootView;
    }


    @Override
    public void onClick(View v) {
        // Only btnNext is handled. The null check covers clicks after onDetach and hosts that do
        // not implement the interface.
        switch (v.getId()) {
            case R.id.btnNext:

                if (mListener != null) {
                    mListener.onAlarmRequirementSelected(postDevice);
                }
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    /**
     * Ignores requestCode and the grant arrays and checks the live permission instead, so the SSID
     * is stored whenever fine location is granted by the time this runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        try {
            int ACCESSFINELOACTION = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (ACCESSFINELOACTION == PackageManager.PERMISSION_GRANTED) {
                AddDeviceActivity.PREVIOUS_WIFI = CommonUtils.getCurrentSsid(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consuming the flag limits this retry to the first resume after the page became visible, and
     * it runs only while no SSID has been stored.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isVisible) {
            isVisible = false;
            if (TextUtils.isEmpty(AddDeviceActivity.PREVIOUS_WIFI)) {
                Log.e("OnResume", "");
                checkPermissions();
            }
        }
    }

    /**
     * Records visibility for onResume. When the page is shown and attached, it reads the selected
     * device name from the host and starts the SSID check if none is stored. The cast assumes the
     * host is AddDeviceActivity; a failure is caught and printed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;

        if (isVisibleToUser) {
            try {
                if (getActivity() != null) {

                    addDeviceActivity = (AddDeviceActivity) getActivity();
                    deviceName = addDeviceActivity.getSelectedDeviceName();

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
     * Receives the postDevice field when Next is pressed.
     */
    public interface OnAlarmRequrementSelectionListener {
        void onAlarmRequirementSelected(PostDevice postDevice);
    }
}
