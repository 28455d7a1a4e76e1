/*
 * Shows the open zones reported for one alarm device and lets the user arm the device while
 * bypassing them. On create, the device comes from the intent, the views are set up, and the zone
 * list is requested with the device id. A successful reply with zones builds the adapter. The
 * adapter's bypass callback then sends the joined, zero-padded zone numbers with the activation
 * action, and the screen finishes when the server accepts it.
 */
package com.dranetix.nexxhome.activities.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.adapters.OpenZoneAdapter;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.OpenZone;
import com.dranetix.nexxhome.models.OpenZoneResponse;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class OpenZoneActivity extends BaseActivity {

    private RecyclerView recyclerViewOpenZone;
    /**
     * Created only in showOpenZones after a successful, non-empty load. bypassOpenZones reads the
     * zone list from it and runs only through this adapter's listener, so the adapter is always
     * set by then.
     */
    private OpenZoneAdapter openZoneAdapter;
    /**
     * Read from the "selectedDevice" extra. It supplies the device id for loading, the status and
     * online flags for the footer, and the changeDeviceStatus call for the bypass.
     */
    private HomeDevice homeDevice;
    private LinearLayout container;
    /**
     * Sent as the action argument of changeDeviceStatus. It stays "ARM" unless the "act_type"
     * extra is present.
     */
    private String activationAction = "ARM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_zone);
        // Must come before loadOpenZones, which reads the device id from homeDevice right away.
        homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
        initView();
        loadOpenZones();

    }

    void initView() {
        recyclerViewOpenZone = (RecyclerView) findViewById(R.id.recycleViewOpenZone);
        LinearLayoutManager llManager = new LinearLayoutManager(this);
        recyclerViewOpenZone.setLayoutManager(llManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerViewOpenZone.getContext(), llManager.getOrientation());
        recyclerViewOpenZone.addItemDecoration(dividerItemDecoration);
        container = (LinearLayout) findViewById(R.id.container);
        // The shared header is repurposed: the back icon is hidden, and a "Cancel" text acts as
        // back. The save button is hidden too.
        View ivBack = findViewById(R.id.ivBack);
        ivBack.setVisibility(View.GONE);
        TextView tvDeviceSettingBack = (TextView) findViewById(R.id.tvDeviceSettingBack);
        tvDeviceSettingBack.setVisibility(View.VISIBLE);
        tvDeviceSettingBack.setText("Cancel");
        tvDeviceSettingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenZoneActivity.this.onBackPressed();
            }
        });
        TextView tvDeviceTitle = (TextView) findViewById(R.id.tvDeviceTitle);
        tvDeviceTitle.setText("Open Zones");
        View tvDeviceSettingSave = findViewById(R.id.tvDeviceSettingSave);
        tvDeviceSettingSave.setVisibility(View.GONE);
        // A missing extra keeps the default action, and any non-null value, even an empty one,
        // replaces it.
        if (getIntent().getStringExtra("act_type") != null) {
            activationAction = getIntent().getStringExtra("act_type");
        }

    }

    /**
     * Does nothing when offline, with no message. Otherwise it joins every listed zone and sends
     * one status change covering all of them.
     */
    void bypassOpenZones() {
        if (NetworkUtil.isOnline(this)) {
            final String logTime = CommonUtils.getLogTIme();
            StringBuilder stringBuilder = new StringBuilder();
            // A comma follows each zone but the last. For example, zones "3", "12" and "7" give
            // "03,12,07", and a single zone "4" gives "04" with no comma.
            for (int i = 0; i <= openZoneAdapter.getListDevices().size() - 1; i++) {
                stringBuilder.append(padZoneNumber(openZoneAdapter.getListDevices().get(i).getZoneNo()));
                if (openZoneAdapter.getListDevices().size() - 1 == i) {
                    break;
                }
                stringBuilder.append(",");
            }
            String openZoneNo = stringBuilder.toString();
            showProgress("Please wait...");
            // The call passes, in order: 0.0, the stored "lat" and "lng" preferences, "Activate",
            // "MANUAL", the activation action, null, and the joined zone string. The progress
            // dialog shown just before is dismissed in both callbacks.
            homeDevice.changeDeviceStatus(0.0, AppPreference.getStringPreferences("lat"), AppPreference.getStringPreferences("lng"),"Activate","MANUAL", activationAction,null, openZoneNo,new ApiResponse() {
                @Override
                public void onFailed(Throwable throwable) {
                    dismiss();
                    TraceUtil.saveCriticalLog("AlarmZone", "Activate", logTime, CommonUtils.getLogTIme(), "", throwable.getMessage());
                    DialogUtil.showErrorSnackBar(OpenZoneActivity.this, container, throwable.getMessage());
                }

                @Override
                public void onSuccess(Object object) {
                    dismiss();
                    CommonResponse response = (CommonResponse) object;
                    // The statusCode field decides the outcome. For 200, status 0 finishes the
                    // screen and any other status shows the server message. For 1, the
                    // unauthorized error is logged and shown, then finishActivityTimer runs. Other
                    // codes only dismiss the progress dialog.
                    switch (response.getStatusCode()) {
                        case 200:
                            if (response.getStatus() == 0) {
                                finish();
                            } else {
                                DialogUtil.showErrorSnackBar(OpenZoneActivity.this, container, response.getMessage());
                            }
                            break;
                        case 1:
                            String errorMessage = getString(R.string.something_went_wrong);
                            if (!TextUtils.isEmpty(response.getMessage())) {
                                errorMessage = response.getMessage();
                            }
                            TraceUtil.saveCriticalLog("AlarmZone", "Activate", logTime, CommonUtils.getLogTIme(), "", getString(R.string.error_unauthorized));
                            DialogUtil.showErrorSnackBar(OpenZoneActivity.this, container, getString(R.string.error_unauthorized));
                            DialogUtil.finishActivityTimer(OpenZoneActivity.this, true);
                            break;
                    }
                }
            });
        }

    }

    /**
     * Zero-pads a zone number below 10 to two digits by prefixing "0". For example, "5" gives
     * "05", while "10" and "23" are returned unchanged. Text that is not an integer makes
     * Integer.parseInt throw NumberFormatException, which is not caught here or in the loop in
     * bypassOpenZones.
     */
    String padZoneNumber(String str) {
        int numberValue = Integer.parseInt(str);
        if (numberValue < 10) {
            return "0" + str;
        }
        return str;
    }

    /**
     * Does nothing when offline. Otherwise it shows progress, starts the dialog timer and posts
     * {"DeviceId": ...} through getOpenZoneList with "NexxAlarm". Both callbacks stop the timer
     * and the progress dialog before anything else.
     */
    void loadOpenZones() {
        if (NetworkUtil.isOnline(this)) {
            showProgress(getString(R.string.please_wait));
            JSONObject jsonObject = new JSONObject();
            try {
                // If put fails, the trace is printed and the request is still sent with whatever
                // the object holds.
                jsonObject.put("DeviceId", homeDevice.getDeviceId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DialogUtil.startTimer(this, container);
            final String logTime = CommonUtils.getLogTIme();
            DeviceApiClient.getOpenZoneList(new ApiResponse() {
                @Override
                public void onFailed(Throwable throwable) {
                    DialogUtil.dismissTimer();
                    // A failed call is only logged with the generic message. No snackbar is shown,
                    // and the list stays empty.
                    TraceUtil.saveExceptionLog("AlarmOpenZone", "GetOpenZone", logTime, CommonUtils.getLogTIme(), "failed", NexxHomeApplication.get_instance().getApplicationContext()
                            .getString(R.string.something_went_wrong));
                    dismiss();
                }

                @Override
                public void onSuccess(Object object) {
                    DialogUtil.dismissTimer();
                    dismiss();
                    // The success callback receives the raw retrofit Response, so the HTTP code,
                    // reason phrase and error body are all available.
                    Response<OpenZoneResponse> response = (Response<OpenZoneResponse>) object;
                    OpenZoneResponse openZoneResponse = response.body();
                    // HTTP 200 is handled in full. Other codes show and log an error message after
                    // the timer and progress dialog are dismissed.
                    switch (response.code()) {
                        case 200:
                            if (response.isSuccessful() && openZoneResponse.getStatus() == 0) {
                                // A null or empty list leaves the RecyclerView without an adapter
                                // and shows no message.
                                if (openZoneResponse.getOpenZoneList() != null && openZoneResponse.getOpenZoneList().size() > 0) {
                                    showOpenZones(new ArrayList<OpenZone>(openZoneResponse.getOpenZoneList()));
                                }
                            } else {
                                // The message is chosen in this order: the body's message when an
                                // error body exists and the message is non-empty, otherwise the
                                // HTTP reason phrase, otherwise the generic string.
                                String errorMessage = getString(R.string.something_went_wrong);
                                if (response.errorBody() != null) {
                                    try {
                                        Gson gson = new Gson();
                                        OpenZoneResponse errorResponse = openZoneResponse;
                                        if (!TextUtils.isEmpty(errorResponse.getMessage())) {
                                            errorMessage = errorResponse.getMessage().toString();
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                } else if (!TextUtils.isEmpty(response.message())) {
                                    errorMessage = response.message();
                                }
                                DialogUtil.showErrorSnackBar(OpenZoneActivity.this, container, errorMessage);
                                TraceUtil.saveExceptionLog("AlarmOpenZone", "GetOpenZone", logTime, CommonUtils.getLogTIme(), "failed", errorMessage);
                            }
                            break;
                        // Any non-200 HTTP code shows the reason phrase, or the generic string
                        // when it is empty, and logs the same text.
                        default: {
                            String errorMessage = getString(R.string.something_went_wrong);
                            if (!TextUtils.isEmpty(response.message())) {
                                errorMessage = response.message();
                            }
                            DialogUtil.showErrorSnackBar(OpenZoneActivity.this, container, errorMessage);
                            TraceUtil.saveExceptionLog("AlarmOpenZone", "GetOpenZone", logTime, CommonUtils.getLogTIme(), "failed", errorMessage);
                            break;
                        }
                    }
                }
            }, "NexxAlarm", jsonObject);
        }

    }

    /**
     * Each call builds a new adapter around the given list and replaces any earlier one on the
     * RecyclerView.
     */
    void showOpenZones(ArrayList<OpenZone> openZoneArrayList) {
        openZoneAdapter = new OpenZoneAdapter(OpenZoneActivity.this, openZoneArrayList);
        // Hide the bypass footer for device statuses 7 to 10 or when the device is offline
        if (homeDevice.getDeviceStatus() == 7 || homeDevice.getDeviceStatus() == 8 || homeDevice.getDeviceStatus() == 10 || homeDevice.getDeviceStatus() == 9 || !homeDevice.isOnline()) {
            openZoneAdapter.setFooterVisible(false);
        }
        recyclerViewOpenZone.setAdapter(openZoneAdapter);
        openZoneAdapter.notifyDataSetChanged();
        // Set after the adapter is attached. Each bypass action from the adapter starts a new
        // status change request.
        openZoneAdapter.setOpenZoneByPassListener(new OpenZoneAdapter.OpenZoneByPassListener() {
            @Override
            public void onBypass() {
                bypassOpenZones();
            }
        });
    }
}
