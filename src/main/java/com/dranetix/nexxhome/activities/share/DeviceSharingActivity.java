/*
 * Shows the users a home device is shared with and lets each share be changed. onCreate reads the
 * device name and the serialized device from the launching Intent and binds an adapter over the
 * activity's own user list. onResume then calls getSharingList, which fetches the list through
 * DeviceApiClient and refills that same list in place. Adapter callbacks reach updateSharing,
 * which sends one entry back to the server and, on a status 0 reply, reloads the list through
 * getSharingList. Both requests use the progress dialog, a DialogUtil timer and snackbars anchored
 * on containerDeviceSharing.
 */
package com.dranetix.nexxhome.activities.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.adapters.SharingUserAdapter;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.SharingInfo;
import com.dranetix.nexxhome.models.SharingInfoResponse;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Registers itself as the click listener for the back, help and share buttons, so onClick
 * dispatches on the view id.
 */
public class DeviceSharingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Root layout that every snackbar and the request timer are attached to.
     */
    private RelativeLayout containerDeviceSharing;
    private RecyclerView rvShareDeviceUser;
    private TextView tvNoShareUser;

    /**
     * Stays empty unless the Intent carries a non-empty deviceName. It is shown in the header,
     * passed to the adapter, appended to the list-load log and forwarded to the share screen.
     */
    private String deviceName = "";
    /**
     * Only ever cleared and refilled, never reassigned, so it stays the object that was passed to
     * the adapter's constructor; positions reported by the adapter index into it.
     */
    private ArrayList<SharingInfo> listUsers;
    private SharingUserAdapter sharingUserAdapter;
    /**
     * Null unless the Intent has both a non-empty deviceName and a selectedDevice extra; while
     * null, onResume skips the load and the help button does nothing.
     */
    private HomeDevice homeDevice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds the content, so this call
        // comes before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        CommonUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_device_sharing);
        containerDeviceSharing = findViewById(R.id.containerDeviceSharing);

        findViewById(R.id.ivBack).setOnClickListener(this);

        //Set help button
        findViewById(R.id.ivDeviceSharingHelp).setOnClickListener(this);
        // The save action is hidden; changes here go to the server one entry at a time through
        // updateSharing.
        findViewById(R.id.tvDeviceSettingSave).setVisibility(View.GONE);

        //Set interface
        findViewById(R.id.btnShareDevice).setOnClickListener(this);
        TextView tvDeviceName = findViewById(R.id.tvDeviceSharingDeviceName);
        ((TextView) findViewById(R.id.tvDeviceTitle)).setText(getString(R.string.device_sharing));

        rvShareDeviceUser = findViewById(R.id.rvShareDeviceUser);
        rvShareDeviceUser.setLayoutManager(new LinearLayoutManager(this));
        tvNoShareUser = findViewById(R.id.tvNoShareUser);

        // The selectedDevice extra is read only inside this branch, so an Intent with an empty or
        // missing deviceName leaves homeDevice null even when the device extra is present.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("deviceName"))) {
            deviceName = getIntent().getStringExtra("deviceName");
            tvDeviceName.setText(deviceName);

            if (getIntent().hasExtra("selectedDevice")) {
                homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
            }
        }
        listUsers = new ArrayList<>();
        // homeDevice is passed as it stands at this point, which may be null. The listener hands
        // the tapped position and the isSetting flag straight to updateSharing.
        sharingUserAdapter = new SharingUserAdapter(this, listUsers, deviceName, homeDevice, new SharingUserAdapter.OnSelectSharingListener() {
            @Override
            public void onSharingSelected(int position, boolean isSetting) {
                updateSharing(position, isSetting);
            }
        });
        rvShareDeviceUser.setAdapter(sharingUserAdapter);
    }

    /**
     * Loads the share list for homeDevice and swaps it into listUsers. homeDevice must be
     * non-null, since both the request body and the device type are read from it without a check;
     * onResume tests this, and updateSharing calls it only after its own request has already used
     * homeDevice. When offline, only an error snackbar is shown and the list is left unchanged.
     */
    private void getSharingList() {
        if (NetworkUtil.isOnline(DeviceSharingActivity.this)) {
            showProgress("");
            // Captured before the request so each log entry records both the start time and the
            // time the reply or failure arrived.
            final String strLogTime = CommonUtils.getLogTIme();
            JSONObject jsonParam = new JSONObject();
            // If putting the id fails, the error is logged and the request is still sent with the
            // object as it stands.
            try {
                jsonParam.put("DeviceId", homeDevice.getDeviceId());
            } catch (Exception ex) {
                ex.printStackTrace();
                TraceUtil.saveCriticalLog("DeviceSharing", "SettingDeviceSharing", "", "", "getSharingList()", " " + ex.getLocalizedMessage());
            }

            // onSuccess dismisses this timer as its first step.
            DialogUtil.startTimer(this, containerDeviceSharing);
            DeviceApiClient.getDeviceSharingInfo(jsonParam, homeDevice.getDeviceType(), new ApiResponse<Response<SharingInfoResponse>>() {
                @Override
                public void onFailed(Throwable t) {
                    try {
                        dismiss();
                        // IOException covers network failures and socket timeouts, which get the
                        // no-network message; any other throwable is reported as a server error.
                        if (t instanceof IOException) {
                            //  timeout error.
                            TraceUtil.saveExceptionLog("DeviceSharing", "SettingDeviceSharing", strLogTime, CommonUtils.getLogTIme(), "time out", t.getLocalizedMessage());
                            DialogUtil.showErrorSnackBar(DeviceSharingActivity.this, containerDeviceSharing, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            //  Server error.
                            TraceUtil.saveExceptionLog("DeviceSharing", "SettingDeviceSharing", strLogTime, CommonUtils.getLogTIme(), "Server", t.getLocalizedMessage());
                            DialogUtil.showErrorSnackBar(DeviceSharingActivity.this, containerDeviceSharing, getString(R.string.something_went_wrong));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(Response<SharingInfoResponse> response) {
                    DialogUtil.dismissTimer();
                    dismiss();
                    TraceUtil.saveNormalLog("DeviceSharing", "SettingDeviceSharing", strLogTime, CommonUtils.getLogTIme(), "Sharing " + deviceName);
                    // Only HTTP 200 with a non-null body reaches the status switch. A non-200 code
                    // or a missing body both log response.message() as the detail, falling back to
                    // the generic text if it is empty, and show the generic error.
                    if (response.code() == 200) {
                        final SharingInfoResponse responseData = response.body();
                        DialogUtil.dismissSnackbar();

                        if (responseData != null) {
                            // Status 0 means the list came back and 1 carries a server error. Any
                            // other status has no case, so nothing is shown and the previous list
                            // stays on screen.
                            switch (responseData.getStatus()) {
                                case 0:
                                    //Get List successful.
                                    if (null != responseData.getListSharingInfo() && 0 == responseData.getListSharingInfo().size()) {
                                        listUsers.clear();
                                        listUsers.addAll(responseData.getListSharingInfo());
                                        if (sharingUserAdapter != null) {
                                            sharingUserAdapter.notifyDataSetChanged();
                                        }
                                        tvNoShareUser.setVisibility(View.VISIBLE);
                                        rvShareDeviceUser.setVisibility(View.GONE);
                                    }

                                    // For example, a reply with three entries clears the old rows,
                                    // copies in the three and notifies the adapter. It also makes
                                    // the RecyclerView visible again if an earlier empty reply had
                                    // hidden it.
                                    if (responseData.getListSharingInfo() != null && responseData.getListSharingInfo().size() > 0) {
                                        tvNoShareUser.setVisibility(View.GONE);
                                        rvShareDeviceUser.setVisibility(View.VISIBLE);
                                        listUsers.clear();
                                        listUsers.addAll(responseData.getListSharingInfo());
                                        if (sharingUserAdapter != null) {
                                            sharingUserAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;
                                case 1:
                                    //Error.
                                    String strError = getString(R.string.something_went_wrong);
                                    // The logged detail always includes the numeric code and the
                                    // message, while the user sees the server message or, if that
                                    // is empty, the generic text.
                                    String strDetail = "Error code: " + responseData.getStatusCode() + ", Error message: " + responseData.getMessage();
                                    if (!TextUtils.isEmpty(responseData.getMessage())) {
                                        strError = responseData.getMessage();
                                    }
                                    TraceUtil.saveExceptionLog("DeviceSharing", "SettingDeviceSharing", strLogTime, CommonUtils.getLogTIme(), strError, strDetail);
                                    DialogUtil.showErrorSnackBar(DeviceSharingActivity.this, containerDeviceSharing, strError);
                                    break;
                            }
                        } else {
                            String strError = getString(R.string.something_went_wrong);
                            String strDetail = strError;
                            if (!TextUtils.isEmpty(response.message())) {
                                strDetail = response.message();
                            }
                            TraceUtil.saveExceptionLog("DeviceSharing", "SettingDeviceSharing", strLogTime, CommonUtils.getLogTIme(), strError, strDetail);
                            DialogUtil.showErrorSnackBar(DeviceSharingActivity.this, containerDeviceSharing, strError);
                        }
                    } else {
                        String strError = getString(R.string.something_went_wrong);
                        String strDetail = strError;
                        if (!TextUtils.isEmpty(response.message())) {
                            strDetail = response.message();
                        }
                        TraceUtil.saveExceptionLog("DeviceSharing", "SettingDeviceSharing", strLogTime, CommonUtils.getLogTIme(), strError, strDetail);
                        DialogUtil.showErrorSnackBar(DeviceSharingActivity.this, containerDeviceSharing, strError);
                    }
                }
            });
        } else {
            DialogUtil.showErrorSnackBar(DeviceSharingActivity.this, containerDeviceSharing, getString(R.string.error_net_not_found_no_pull));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when this screen returns to the foreground, for example after
        // ShareDeviceUserActivity closes, so the list is fetched again each time. Without a device
        // there is nothing to query.
        if (homeDevice != null) {
            getSharingList();
        }
    }

    /** Flips a user's enable flag back after its update failed or was rejected. */
    private void flipEnabled(SharingInfo sharingInfo) {
        // Inverting works as an undo because exactly one flip was applied before the request.
        // notifyDataSetChanged redraws every row so the toggle shows its old state.
        sharingInfo.setIsEnabled(!sharingInfo.isIsEnabled());
        if (sharingUserAdapter != null) {
            sharingUserAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends one listUsers entry to the server, and position must be a valid index into the list as
     * it currently stands. When isSetting is false the call toggles that entry's enabled flag.
     * When it is true the entry is sent unchanged, and only the log action and the isSetting
     * argument to updateSharingInfo differ.
     */
    private void updateSharing(int position, boolean isSetting) {
        if (NetworkUtil.isOnline(DeviceSharingActivity.this)) {
            showProgress("");
            final String strLogTime = CommonUtils.getLogTIme();

            // The action name appears only in the start-of-request log below; both reply paths log
            // under SettingDeviceSharing.
            final String strLogAction = isSetting ? "SettingDeviceSharing" : "SharingUserSave";
            // The callbacks hold this same reference, so flipEnabled undoes the change on the
            // object that was uploaded.
            final SharingInfo sharingInfo = listUsers.get(position);
            if (!isSetting) {
                // The flag is flipped on the list element itself before the request is sent, so
                // that element is what gets uploaded. Only a status 0 reply reloads the list from
                // the server; if the update fails or is rejected, the element is flipped back.
                sharingInfo.setIsEnabled(!listUsers.get(position).isIsEnabled());
            }

            DialogUtil.startTimer(this, containerDeviceSharing);
            TraceUtil.saveNormalLog("DeviceSharing", "SettingDeviceSharing", strLogTime, CommonUtils.getLogTIme(), strLogAction);
            DeviceApiClient.updateSharingInfo(sharingInfo, homeDevice.getDeviceType(), isSetting, new ApiResponse<Response<CommonResponse>>() {
                @Override
                public void onFailed(Throwable t) {
                    // The rollback runs before the try block, so an exception while dismissing
                    // dialogs or showing the snackbar cannot skip it.
                    if (!isSetting) {
                        flipEnabled(sharingInfo);
                    }
                    try {
                        dismiss();
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        if (t instanceof IOException) {
                            //  timeout error.
                            TraceUtil.saveExceptionLog("DeviceSharing", "SettingDeviceSharing", strLogTime, CommonUtils.getLogTIme(), "time out", t.getLocalizedMessage());
                            DialogUtil.showErrorSnackBar(DeviceSharingActivity.this, containerDeviceSharing, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            //  Server error.
                            TraceUtil.saveExceptionLog("DeviceSharing", "SettingDeviceSharing", strLogTime, CommonUtils.getLogTIme(), "server", t.getLocalizedMessage());
                            DialogUtil.showErrorSnackBar(DeviceSharingActivity.this, containerDeviceSharing, getString(R.string.something_went_wrong));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(Response<CommonResponse> response) {
                    DialogUtil.dismissTimer();
                    dismiss();
                    TraceUtil.saveNormalLog("DeviceSharing", "SettingDeviceSharing", strLogTime, CommonUtils.getLogTIme(), "");
                    // Any outcome other than HTTP 200 with a body whose status is 0 undoes the
                    // toggle. For example, a 200 reply with status 2 flips the entry back, but
                    // shows no message because the switch below has no case for it.
                    if (!isSetting && (response.code() != 200 || response.body() == null || response.body().getStatus() != 0)) {
                        flipEnabled(sharingInfo);
                    }
                    if (response.code() == 200) {
                        final CommonResponse responseData = response.body();
                        if (responseData != null) {
                            switch (responseData.getStatus()) {
                                case 0:
                                    //Update sharing successful.
                                    DialogUtil.showSuccessSnackBar(DeviceSharingActivity.this, containerDeviceSharing, responseData.getMessage());
                                    // Reloading replaces every entry in listUsers with server
                                    // data, so the local toggle is replaced by whatever state the
                                    // server now reports.
                                    getSharingList();
                                    break;
                                case 1:
                                    //Error.
                                    DialogUtil.dismissSnackbar();
                                    String strError = getString(R.string.something_went_wrong);
                                    if (!TextUtils.isEmpty(responseData.getMessage())) {
                                        strError = responseData.getMessage();
                                    }
                                    TraceUtil.saveExceptionLog("DeviceSharing", "SettingDeviceSharing", strLogTime, CommonUtils.getLogTIme(), strError, strError);
                                    DialogUtil.showErrorSnackBar(DeviceSharingActivity.this, containerDeviceSharing, strError);
                                    break;
                            }
                        } else {
                            String strError = getString(R.string.something_went_wrong);
                            String strDetail = strError;
                            if (!TextUtils.isEmpty(response.message())) {
                                strDetail = response.message();
                            }
                            TraceUtil.saveExceptionLog("DeviceSharing", "SettingDeviceSharing", strLogTime, CommonUtils.getLogTIme(), strError, strDetail);
                            DialogUtil.showErrorSnackBar(DeviceSharingActivity.this, containerDeviceSharing, strError);
                        }
                    } else {
                        String strError = getString(R.string.something_went_wrong);
                        String strDetail = strError;
                        if (!TextUtils.isEmpty(response.message())) {
                            strDetail = response.message();
                        }
                        TraceUtil.saveExceptionLog("DeviceSharing", "SettingDeviceSharing", strLogTime, CommonUtils.getLogTIme(), strError, strDetail);
                        DialogUtil.showErrorSnackBar(DeviceSharingActivity.this, containerDeviceSharing, strError);
                    }
                }
            });
        } else {
            DialogUtil.showErrorSnackBar(DeviceSharingActivity.this, containerDeviceSharing, getString(R.string.error_net_not_found_no_pull));
        }
    }

    /************************************************* HANDLE CLICK EVENT ************************************************************/
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                //back screen
                finish();
                break;

            case R.id.btnShareDevice:
                // Go to share device screen
                Intent intentShareDevice = new Intent(DeviceSharingActivity.this, ShareDeviceUserActivity.class);
                // Forwards deviceName and homeDevice as this screen holds them, so the name may be
                // empty and the device null.
                intentShareDevice.putExtra("isNewUser", true);
                intentShareDevice.putExtra("deviceName", deviceName);
                intentShareDevice.putExtra("selectedDevice", homeDevice);
                startActivity(intentShareDevice);
                break;

            case R.id.ivDeviceSharingHelp:
                // The help dialog reads the product code and device id from homeDevice, so the tap
                // is ignored until a device has been received.
                if (homeDevice != null) {
                    DialogUtil.showHelpDialog(this, homeDevice.getProductCode(), "justshare", homeDevice.getDeviceId());
                }
                break;

            default:
                break;
        }
    }
}
