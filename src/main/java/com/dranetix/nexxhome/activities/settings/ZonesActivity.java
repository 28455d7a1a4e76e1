/*
 * Shows and edits the alarm zones of one home device, which arrives in the launching Intent.
 * onCreate reads the device and binds the header and buttons, then loadZones fetches the zone list
 * and gives a copy of it to a ZoneAdapter. The adapter reports edits through onChange, which sets
 * the shared isDataChange flag. When the screen stops, onStop posts the edited list with save only
 * if that flag is set. Both requests follow the same pattern: start a timer, call DeviceApiClient,
 * then on reply dismiss the timer, record any failure with TraceUtil and show a dialog or
 * snackbar.
 */
package com.dranetix.nexxhome.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.adapters.ZoneAdapter;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.ZonesPost;
import com.dranetix.nexxhome.models.ZonesResult;
import com.dranetix.nexxhome.services.DownloadService;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ZonesActivity extends BaseActivity implements ZoneAdapter.OnZoneListChanged {

    private LinearLayout containerFragmentSelectDevice;
    private HomeDevice homeDevice;
    private RecyclerView recyclerView;
    private ZoneAdapter adapter;
    /**
     * Dirty flag shared by the adapter callback and onStop; it is true only between an edit and
     * the next stop.
     */
    private boolean isDataChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zones);
        // The "selectedDevice" extra is read here and dereferenced on the next line, so the
        // launching Intent must carry a HomeDevice.
        homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
        ( (TextView)findViewById(R.id.tvDeviceName)).setText(homeDevice.getDeviceNickName());
        containerFragmentSelectDevice = findViewById(R.id.container);
        recyclerView = findViewById(R.id.recyclerViewZone);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // loadZones is started before the button listeners are bound; its callbacks run later, so
        // the order does not matter for the result.
        loadZones();
        // There is no explicit save button because edits are sent automatically from onStop.
        findViewById(R.id.tvDeviceSettingSave).setVisibility(View.GONE);
        findViewById(R.id.ivDeviceSettingBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZonesActivity.this.onBackPressed();
            }
        });
        findViewById(R.id.ivDeviceSettingHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "zonename" is the help topic key, passed with the device's product code and id.
                DialogUtil.showHelpDialog(ZonesActivity.this,homeDevice.getProductCode(),"zonename",
                        homeDevice.getDeviceId());
            }
        });
    }


    void loadZones() {
        // Each load builds its own log record stamped with the current time, before the online
        // check.
        final LogTable logTable = new LogTable();
        logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
        logTable.setScreenName("AlarmZone");
        logTable.setActivityName("GetAlarmZone");
        if (NetworkUtil.isOnline(this)) {
            showProgress("");
            final String strStartTIme = CommonUtils.getLogTIme();
            JSONObject object = new JSONObject();
            try {
                // A JSONException here is only printed, so the request would then go out without a
                // DeviceId.
                object.put("DeviceId", homeDevice.getDeviceId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The timer is tied to the container view and is dismissed in both onSuccess and
            // onFailed.
            DialogUtil.startTimer(this, containerFragmentSelectDevice);
            DeviceApiClient.getZones(new ApiResponse<Response<ZonesResult>>() {
                @Override
                public void onSuccess(Response<ZonesResult> response) {
                    try {
                        // dismiss is wrapped so an exception while closing the progress UI cannot
                        // stop the reply from being handled.
                        dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    DialogUtil.dismissTimer();
                    ZonesResult result = response.body();
                    // message starts as the generic error text and is replaced by the HTTP reason
                    // phrase only when that phrase is non-empty.
                    String message = getString(R.string.something_went_wrong);
                    // HTTP 200 with a body of one or more zones is the only path that fills the
                    // list; any other outcome ends in an error dialog or snackbar.
                    if (response.code() == 200) {
                        DialogUtil.dismissSnackbar();
                        if (result != null) {
                            if ( result.getZone()!=null && result.getZone().size()>0) {
                                // A copy of the server list goes to the adapter, so edits change
                                // the copy rather than the list held by result.
                                adapter = new ZoneAdapter(ZonesActivity.this, new ArrayList<>(result.getZone()));
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                // The listener is attached only after a successful load, so
                                // isDataChange cannot become true before an adapter exists.
                                adapter.setOnZoneListChanged(ZonesActivity.this);
                            } else {
                                // A 200 reply with a null or empty zone list is shown as a generic
                                // error dialog rather than an empty list.
                                DialogUtil.showOkButtonDialog(ZonesActivity.this,
                                        getString(R.string.ok), "",
                                        getString(R.string.something_went_wrong));

                                String othMessage = getString(R.string.something_went_wrong);
                                // othMessage keeps the server's own message for the log, while the
                                // user sees only the generic text.
                                if (!TextUtils.isEmpty(result.getMessage())) {
                                    othMessage = result.getMessage();
                                }
                                TraceUtil.saveExceptionLog("AlarmZone",
                                        "SaveAlarmZone", strStartTIme,
                                        CommonUtils.getLogTIme(), message, othMessage);
                            }
                        } else {
                            // For example, a 200 reply with no body and reason phrase "OK" logs
                            // "OK" as the detail and shows the generic snackbar.
                            if (!TextUtils.isEmpty(response.message())) {
                                message = response.message();
                            }
                            TraceUtil.saveExceptionLog("AlarmZone",
                                    "SaveAlarmZone", strStartTIme,
                                    CommonUtils.getLogTIme(), getString(R.string.something_went_wrong), message);
                            DialogUtil.showErrorSnackBar(ZonesActivity.this, containerFragmentSelectDevice, getString(R.string.something_went_wrong));
                        }

                    } else {
                        // Non-200 replies log the reason phrase when present; the snackbar always
                        // shows the generic text.
                        if (!TextUtils.isEmpty(response.message())) {
                            message = response.message();
                        }
                        TraceUtil.saveExceptionLog("AlarmZone",
                                "SaveAlarmZone", strStartTIme,
                                CommonUtils.getLogTIme(), getString(R.string.something_went_wrong), message);
                        DialogUtil.showErrorSnackBar(ZonesActivity.this, containerFragmentSelectDevice, getString(R.string.something_went_wrong));
                    }
                }

                @Override
                public void onFailed(Throwable error) {
                    try {
                        dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Every cleanup and error step in the failure path sits in one try block, so
                    // an exception part way stops the remaining steps.
                    try {
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        TraceUtil.saveExceptionLog("AlarmZone",
                                "SaveAlarmZone", strStartTIme,
                                CommonUtils.getLogTIme(), "Server Error", error.getLocalizedMessage());
                        // An IOException is reported with the no-network text, and any other
                        // Throwable with the generic text.
                        if (error instanceof IOException) {
                            DialogUtil.showErrorSnackBar(ZonesActivity.this, containerFragmentSelectDevice, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            DialogUtil.showErrorSnackBar(ZonesActivity.this, containerFragmentSelectDevice, getString(R.string.something_went_wrong));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, homeDevice.getDeviceType(), object);
        } else {
            // When offline, no request is made and the user sees an OK dialog with the no-network
            // text.
            DialogUtil.showOkButtonDialog(ZonesActivity.this,
                    getString(R.string.ok), "", getString(R.string.error_net_not_found_no_pull));
        }

    }

    @Override
    public void onChange() {
        // The adapter calls this on every edit; repeated calls only keep the flag true.
        isDataChange = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is cleared before save runs, so a later stop re-sends only after another edit.
        // A failed save does not set it again.
        if(isDataChange){
            isDataChange = false;
            save();
        }
    }

    /**
     * save is reached only through onStop with isDataChange set. That flag is set only by
     * onChange, which is registered at the end of a successful load, so adapter is non-null here
     * as long as only the adapter calls onChange.
     */
    void save() {
        if (NetworkUtil.isOnline(this)) {
            final ZonesPost zonesPost = new ZonesPost();
            zonesPost.setDeviceId(homeDevice.getDeviceId());

            // The payload takes the adapter's current list, so every edit made before the stop is
            // included.
            zonesPost.setZone(adapter.getListZone());
            final String strStartTIme = CommonUtils.getLogTIme();
            // Unlike loadZones, save shows no progress dialog, only the timer.
            DialogUtil.startTimer(this, containerFragmentSelectDevice);
            DeviceApiClient.postZone(zonesPost, homeDevice.getDeviceType(), new ApiResponse<Response<CommonResponse>>() {
                @Override
                public void onSuccess(Response<CommonResponse> response) {
                    DialogUtil.dismissTimer();
                    CommonResponse commonResponse = response.body();
                    if (response.code() == 200) {
                        DialogUtil.dismissSnackbar();
                        if (commonResponse != null) {
                            // Status 0 counts as success; any other status is reported as an error
                            // even though HTTP returned 200.
                            if (commonResponse.getStatus() == 0) {
                                // The exact payload that was posted, serialised with Gson, is
                                // cached in preferences before DownloadService is started.
                                AppPreference.setPrefZonesList(new Gson().toJson(zonesPost));
                                startService(new Intent(ZonesActivity.this, DownloadService.class));
                            } else {
                                String message = getString(R.string.something_went_wrong);
                                String othMessage = getString(R.string.something_went_wrong);
                                if (!TextUtils.isEmpty(commonResponse.getMessage())) {
                                    othMessage = commonResponse.getMessage();
                                }
                                // The dialog always shows the generic text; the server message
                                // goes only into the exception log.
                                DialogUtil.showOkButtonDialog(ZonesActivity.this, getString(R.string.ok), "",
                                        getString(R.string.something_went_wrong));
                                TraceUtil.saveExceptionLog("AlarmZone",
                                        "SaveAlarmZone", strStartTIme,
                                        CommonUtils.getLogTIme(), message, othMessage);
                            }
                        } else {
                            String message = getString(R.string.something_went_wrong);
                            String othMessage = getString(R.string.something_went_wrong);
                            // With no body, the HTTP reason phrase becomes the logged detail when
                            // it is non-empty.
                            if (!TextUtils.isEmpty(response.message())) {
                                othMessage = response.message();
                            }
                            DialogUtil.showOkButtonDialog(ZonesActivity.this, getString(R.string.ok), "",
                                    getString(R.string.something_went_wrong));

                            TraceUtil.saveExceptionLog("AlarmZone",
                                    "SaveAlarmZone", strStartTIme,
                                    CommonUtils.getLogTIme(), message, othMessage);
                        }
                    } else {
                        String message = getString(R.string.something_went_wrong);
                        String othMessage = getString(R.string.something_went_wrong);
                        // For example, a 500 reply with reason "Internal Server Error" logs that
                        // phrase as othMessage while the snackbar shows the generic message.
                        if (!TextUtils.isEmpty(response.message())) {
                            othMessage = response.message();
                        }
                        TraceUtil.saveExceptionLog("AlarmZone",
                                "SaveAlarmZone", strStartTIme,
                                CommonUtils.getLogTIme(), message, othMessage);
                        // Prefixing "" makes the snackbar text a string copy of message, which is
                        // always the generic error text here.
                        DialogUtil.showErrorSnackBar(ZonesActivity.this,
                                containerFragmentSelectDevice, "" + message);
                    }
                }

                @Override
                public void onFailed(Throwable error) {
                    try {
                        // The failure path matches loadZones except that no progress dialog needs
                        // dismissing.
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        TraceUtil.saveExceptionLog("AlarmZone",
                                "SaveAlarmZone", strStartTIme,
                                CommonUtils.getLogTIme(), "server error", error.getLocalizedMessage());
                        // A network IOException gets the no-network snackbar, and any other error
                        // gets the generic one.
                        if (error instanceof IOException) {
                            DialogUtil.showErrorSnackBar(ZonesActivity.this, containerFragmentSelectDevice, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            DialogUtil.showErrorSnackBar(ZonesActivity.this, containerFragmentSelectDevice, getString(R.string.something_went_wrong));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Offline at stop time, the edits are not sent and the dirty flag is already cleared,
            // so they are dropped unless the user edits again.
            DialogUtil.showOkButtonDialog(ZonesActivity.this,
                    getString(R.string.ok), "", getString(R.string.error_net_not_found_no_pull));
        }

    }

}
