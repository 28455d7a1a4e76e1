/*
 * Lists the activity history of one device, which comes from the "selectedDevice" extra and can be
 * switched through a dialog over NexxHomeApplication.listFilterForHistory. onResume and each
 * dialog choice call getDeviceHistory, which sends the device id to DeviceApiClient. A status-0
 * reply is turned into date headers by populateHistoryHeaders and shown through a HistoryAdapter.
 * Network and server errors reset the adapter, show an error snackbar and write a TraceUtil
 * exception log, while being offline only shows a snackbar. listHeaders is shared state: it is
 * cleared and refilled on each fetch, and adapters are built over that same list.
 */
package com.dranetix.nexxhome.activities.detail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.BaseActivity;
import com.dranetix.nexxhome.adapters.HistoryAdapter;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.models.History;
import com.dranetix.nexxhome.models.HistoryInfo;
import com.dranetix.nexxhome.models.HistoryInfoResponse;
import com.dranetix.nexxhome.models.HistoryItem;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class HistoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once from the extra; picking another device in the dialog does not update it.
     */
    private String deviceName = "";

    private RelativeLayout containerHistory;
    private TextView tvNotiDeviceName;
    private TextView tvSnoozeLeftDoorTime;
    private TextView tvNoHistory;
    private TextView tvFilterDropDown;
    private String startTime = "";
    private String endTime = "";
    private HomeDevice homeDevice;
    private HistoryAdapter historyAdapter;

    /**
     * Dialog labels in the same order as listFilterForHistory, so one index selects both the label
     * and the device.
     */
    private String[] listItems;
    /**
     * Stays 0 when no entry matches the current device, so the first device's name is shown.
     */
    private int selectedIndex = 0;

    private RecyclerView rvDeviceHistory;
    /**
     * Holds one HistoryItem per date header built by populateHistoryHeaders, and the adapter reads
     * this same list.
     */
    private ArrayList<HistoryItem> listHeaders = new ArrayList<>();
    private int lastExpandedPosition = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_device_history);
        containerHistory = findViewById(R.id.containerHistory);
        findViewById(R.id.ivBack).setOnClickListener(this);

        TextView tvDeviceSettingSave = findViewById(R.id.tvDeviceSettingSave);
        // The layout's save control has no use on this screen, so it is hidden.
        tvDeviceSettingSave.setVisibility(View.GONE);
        tvNoHistory = findViewById(R.id.tvNoHistory);
        tvFilterDropDown = findViewById(R.id.tvFilterDropDown);
        tvFilterDropDown.setOnClickListener(this);
        ((TextView) findViewById(R.id.tvDeviceTitle)).setText(getString(R.string.nexx_home));

        // Opening the screen with a device writes a "NormalTrace" log row with the device id in
        // its remarks, saved through LogTable.save.
        if (getIntent() != null && getIntent().hasExtra("selectedDevice")) {
            homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
            deviceName = homeDevice.getDeviceNickName();
            LogTable logTable = new LogTable();
            logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
            logTable.setScreenName("DeviceHistory");
            logTable.setActivityName("HistoryList");
            logTable.setRemarks("History for Device id " + homeDevice.getDeviceId());
            logTable.setActivityType("NormalTrace");
            logTable.save();
        }

        rvDeviceHistory = findViewById(R.id.rvDeviceHistory);
        rvDeviceHistory.setLayoutManager(new LinearLayoutManager(HistoryActivity.this));
        RecyclerView.ItemAnimator itemAnimator = rvDeviceHistory.getItemAnimator();
        // With change animations off, updating an item (for example toggling a group) redraws it
        // in place instead of cross-fading.
        if (itemAnimator instanceof DefaultItemAnimator)
            ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);

        // If several entries share the device id, the last one wins. Example: for devices A, B, C
        // where the current id equals B's, selectedIndex becomes 1 and the drop-down shows "B".
        if (!NexxHomeApplication.listFilterForHistory.isEmpty()) {
            listItems = new String[NexxHomeApplication.listFilterForHistory.size()];
            for (int i = 0; i < NexxHomeApplication.listFilterForHistory.size(); i++) {
                listItems[i] = NexxHomeApplication.listFilterForHistory.get(i).getDeviceNickName();
                if (homeDevice.getDeviceId().equalsIgnoreCase(NexxHomeApplication.listFilterForHistory.get(i).getDeviceId())) {
                    selectedIndex = i;
                }
            }
            tvFilterDropDown.setText(listItems[selectedIndex]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched here rather than in onCreate, so it refreshes every time the screen
        // comes back to the foreground.
        getDeviceHistory();
    }

    /**
     * Shows progress, posts the device id, and chooses the UI state from the callback. Any reply
     * other than an exception ends up in onSuccess, including non-200 codes.
     */
    private void getDeviceHistory() {
        if (NetworkUtil.isOnline(HistoryActivity.this)) {
            showProgress("");
            // This local start time shadows the field and is captured by both callbacks, so each
            // log records the request's start and end times.
            final String startTime = CommonUtils.getLogTIme();
            JSONObject jsonObject = new JSONObject();
            try {
                // The request body carries only the device id; the device type goes to the client
                // as a separate argument.
                jsonObject.put("DeviceId", homeDevice.getDeviceId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The timer started here is stopped by dismissTimer in both callbacks.
            DialogUtil.startTimer(HistoryActivity.this, containerHistory);
            DeviceApiClient.getDeviceHistory(jsonObject, homeDevice.getDeviceType(), new ApiResponse<Response<HistoryInfoResponse>>() {
                @Override
                public void onFailed(Throwable exception) {
                    try {
                        dismiss();
                        historyAdapter = new HistoryAdapter(null);
                        rvDeviceHistory.setAdapter(historyAdapter);
                        rvDeviceHistory.setVisibility(View.GONE);
                        tvNoHistory.setVisibility(View.VISIBLE);
                        DialogUtil.dismissTimer();
                        DialogUtil.dismissSnackbar();
                        if (exception instanceof IOException) {
                            TraceUtil.saveExceptionLog("DeviceHistory", "HistoryList", startTime, CommonUtils.getLogTIme(), "time out", exception.getLocalizedMessage());
                            DialogUtil.showErrorSnackBar(HistoryActivity.this, containerHistory, getString(R.string.error_net_not_found_no_pull));
                        } else {
                            TraceUtil.saveExceptionLog("DeviceHistory", "HistoryList", startTime, CommonUtils.getLogTIme(), "Cloud error", exception.getLocalizedMessage());
                            DialogUtil.showErrorSnackBar(HistoryActivity.this, containerHistory, getString(R.string.something_went_wrong));
                        }
                    } catch (Exception exception1) {
                        exception1.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(Response<HistoryInfoResponse> response) {
                    dismiss();
                    DialogUtil.dismissTimer();
                    // Only an HTTP 200 body is parsed. Inside it, status 0 means data and 1 means
                    // a server-side error; any other status leaves the screen unchanged.
                    if (response.code() == 200) {
                        DialogUtil.dismissSnackbar();
                        HistoryInfoResponse historyInfoResponse = response.body();
                        if (historyInfoResponse != null) {
                            switch (historyInfoResponse.getStatus()) {
                                case 0:
                                    if (historyInfoResponse.getHistoryInfo() != null && !historyInfoResponse.getHistoryInfo().isEmpty()) {
                                        try {
                                            // The adapter is reset to the emptied list first, so
                                            // if population throws, the list shows nothing instead
                                            // of the previous device's history.
                                            listHeaders.clear();
                                            historyAdapter = new HistoryAdapter(listHeaders);
                                            rvDeviceHistory.setAdapter(historyAdapter);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            // A failure here is caught and printed, which leaves
                                            // the emptied adapter in place.
                                            populateHistoryHeaders((ArrayList<HistoryInfo>) historyInfoResponse.getHistoryInfo());
                                            if (listHeaders.size() > 0) {
                                                rvDeviceHistory.setVisibility(View.VISIBLE);
                                                tvNoHistory.setVisibility(View.GONE);
                                                historyAdapter = new HistoryAdapter(listHeaders);
                                                rvDeviceHistory.setAdapter(historyAdapter);
                                                // Expands the first header so its entries are
                                                // visible without a tap.
                                                historyAdapter.toggleGroup(0);
                                            } else {
                                                rvDeviceHistory.setVisibility(View.GONE);
                                                tvNoHistory.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        listHeaders.clear();
                                        historyAdapter = new HistoryAdapter(listHeaders);
                                        rvDeviceHistory.setAdapter(historyAdapter);
                                        rvDeviceHistory.setVisibility(View.GONE);
                                        tvNoHistory.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 1:
                                    // Visibility is left as it was; only the list contents are
                                    // cleared.
                                    listHeaders.clear();
                                    historyAdapter = new HistoryAdapter(listHeaders);
                                    rvDeviceHistory.setAdapter(historyAdapter);
                                    // The log gets both the code and the text, while the user sees
                                    // the server's message, or the generic text when it is empty.
                                    String message = "Error code: " + historyInfoResponse.getStatusCode() + ", Error message: " + historyInfoResponse.getMessage();
                                    String res = getString(R.string.something_went_wrong);
                                    if (!TextUtils.isEmpty(historyInfoResponse.getMessage())) {
                                        res = historyInfoResponse.getMessage();
                                    }
                                    TraceUtil.saveExceptionLog("DeviceHistory", "HistoryList", startTime, CommonUtils.getLogTIme(), "", message);
                                    DialogUtil.showErrorSnackBar(HistoryActivity.this, containerHistory, res);
                                    break;
                            }
                        } else {
                            listHeaders.clear();
                            historyAdapter = new HistoryAdapter(listHeaders);
                            rvDeviceHistory.setAdapter(historyAdapter);
                            rvDeviceHistory.setVisibility(View.GONE);
                            tvNoHistory.setVisibility(View.VISIBLE);
                            // Message priority: the errorDescription parsed from the error body,
                            // then the HTTP status message, then the generic text. A parse failure
                            // keeps whatever was chosen before it.
                            String message = getString(R.string.something_went_wrong);
                            if (response.errorBody() != null) {
                                try {
                                    Gson gson = new Gson();
                                    HistoryInfoResponse errorResponse = gson.fromJson(response.errorBody().string(), HistoryInfoResponse.class);
                                    if (!TextUtils.isEmpty(errorResponse.getErrorDescription())) {
                                        message = errorResponse.getErrorDescription();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (!TextUtils.isEmpty(response.message())) {
                                message = response.message();
                            }
                            TraceUtil.saveExceptionLog("DeviceHistory", "HistoryList", startTime, CommonUtils.getLogTIme(), "", message);
                            DialogUtil.showErrorSnackBar(HistoryActivity.this, containerHistory, message);
                        }
                    } else {
                        // For non-200 codes the list is cleared, but its visibility is not
                        // changed.
                        listHeaders.clear();
                        historyAdapter = new HistoryAdapter(listHeaders);
                        rvDeviceHistory.setAdapter(historyAdapter);
                        String res = getString(R.string.something_went_wrong);
                        String message = res;
                        if (!TextUtils.isEmpty(response.message())) {
                            message = response.message();
                        }
                        // The server message is only logged; the user sees the generic error
                        TraceUtil.saveExceptionLog("DeviceHistory", "HistoryList", startTime, CommonUtils.getLogTIme(), "", message);
                        DialogUtil.showErrorSnackBar(HistoryActivity.this, containerHistory, res);
                    }
                }
            });
        } else {
            // Offline, no request is sent, nothing is logged and the current list stays as it is.
            DialogUtil.showErrorSnackBar(HistoryActivity.this, containerHistory, getString(R.string.error_net_not_found_no_pull));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvFilterDropDown:
                AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
                builder.setTitle(getString(R.string.select_device));
                // Choosing an entry replaces homeDevice with the device at the same index in
                // listFilterForHistory and fetches its history at once.
                builder.setSingleChoiceItems(listItems, selectedIndex, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedIndex = which;
                                tvFilterDropDown.setText(listItems[which]);
                                homeDevice = null;
                                homeDevice = NexxHomeApplication.listFilterForHistory.get(selectedIndex);
                                dialog.dismiss();
                                getDeviceHistory();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
        }
    }

    /**
     * Builds listHeaders from the first HistoryInfo only; the caller ensures the list is not
     * empty. Each History becomes a header keyed by its date, with one child per activity name.
     * Example: histories with 3 and 1 names give 2 headers holding 3 and 1 children.
     */
    void populateHistoryHeaders(ArrayList<HistoryInfo> historyList) {
        listHeaders.clear();

        HistoryInfo firstInfo = historyList.get(0);

        for (History his : firstInfo.getHistories()) {
            // This local list of children shadows the dialog-label field of the same name.
            ArrayList<HistoryInfo> listItems = new ArrayList<>();

            for (String activityName : his.getActivityName()) {
                // The Gson round trip gives each child its own copy of firstInfo. With one shared
                // object, every child would show the last display message that was set.
                String strObj = new Gson().toJson(firstInfo);
                HistoryInfo historyInfoSplitted = new Gson().fromJson(strObj, HistoryInfo.class);

                historyInfoSplitted.setDisplayMessage(activityName);

                listItems.add(historyInfoSplitted);
            }

            listHeaders.add(new HistoryItem(his.getActivityDateTime(), listItems));
        }
    }
}
