/*
 * Receives the result of the home device-list request and turns each outcome into fragment state,
 * a cached copy, a log entry and a user message. Both callbacks first clear isLoading, the refresh
 * spinner, the progress dialog and any snackbar or timer, then branch. Data with results is saved
 * in preferences under "offline_devices", and an empty result wipes that cache and the shared
 * device collections. Most failure paths fall back to loadOfflineData. Snackbars appear only while
 * the activity exists and is not finishing, but the TraceUtil log calls do not depend on that.
 */
package com.dranetix.nexxhome.fragments;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.models.DeviceListResponse;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.io.IOException;

import retrofit2.Response;

/**
 * methodName labels every log entry, and forceRefresh is used only so the 505 Retry can repeat the
 * request with the same flag.
 */
class HomeDeviceListCallback implements ApiResponse<Response<DeviceListResponse>> {
    final HomeFragment fragment;
    final String methodName;
    final boolean forceRefresh;

    HomeDeviceListCallback(final HomeFragment fragment,
                           String methodName, boolean forceRefresh) {
        this.fragment = fragment;
        this.methodName = methodName;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void onFailed(Throwable t) {
        // All steps share one try block, so an exception in an early step skips the rest,
        // including the message and the log, and is only printed.
        try {
            fragment.swipeRefreshHome.setRefreshing(false);
            fragment.dismiss();
            fragment.loadOfflineData();
            DialogUtil.dismissTimer();
            DialogUtil.dismissSnackbar();

            fragment.isLoading = false;
            String logTime = CommonUtils.getLogTIme();
            String deviceErrorLog = "";
            // A network-level IOException gets the no-network text and any other throwable gets
            // the generic one. deviceErrorLog stays empty when the activity is gone, so the log
            // then records an empty detail.
            if (t instanceof IOException) {
                if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    DialogUtil.showErrorSnackBar(fragment.mContext, fragment.containerHome,
                            fragment.getActivity().getString(R.string.error_net_not_found_no_pull));
                    deviceErrorLog = fragment.getActivity().getString(R.string.error_net_not_found_no_pull);
                }
            } else {
                if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    DialogUtil.showErrorSnackBar(fragment.mContext, fragment.containerHome,
                            fragment.getActivity().getString(R.string.something_went_wrong));
                    deviceErrorLog = fragment.mContext.getString(R.string.something_went_wrong);

                }
            }
            TraceUtil.saveExceptionLog("Home",
                    "HomeDeviceList", methodName, logTime,
                    "No Device found.", deviceErrorLog);

            // This check runs after loadOfflineData, so the no-device label shows only if the list
            // is still empty at this point.
            if (fragment.listDevices.size() == 0) {
                fragment.tvNoDeviceFound.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(Response<DeviceListResponse> response) {
        fragment.isLoaded = false;
        fragment.isLoading = false;
        DialogUtil.dismissTimer();
        DialogUtil.dismissSnackbar();
        fragment.dismiss();
        fragment.swipeRefreshHome.setRefreshing(false);
        String logTIme = CommonUtils.getLogTIme();
        if (response.code() == 200) {
            DeviceListResponse res = response.body();
            if (res != null) {
                switch (res.getStatus()) {
                    case 0:
                        // For status 0 with a non-empty result, the whole response object, not
                        // just its list, is serialised with Gson. It is saved before
                        // loadOfflineData is called.
                        if (res.getResult() != null && !res.getResult().isEmpty()) {
                            Gson gson = new Gson();
                            AppPreference.setStringPreferences("offline_devices",
                                    gson.toJson(res));
                            fragment.loadOfflineData();
                            TraceUtil.saveNormalLog("Home",
                                    "HomeDeviceList", methodName, logTIme, "Success Device list");
                        } else {
                            // For status 0 with a null or empty result, the cache, the fragment
                            // list and the two application-wide collections are cleared. The try
                            // lets the empty-state views below still be set if one of these steps
                            // throws.
                            try {
                                AppPreference.setStringPreferences("offline_devices", null);
                                fragment.listDevices.clear();
                                NexxHomeApplication.listFilterForHistory.clear();
                                NexxHomeApplication.AVAILABLE_DEVICE_NUMBER.clear();
                                fragment.notifyAdapter();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Both the list and its pull-to-refresh container are hidden, leaving
                            // only the no-device label visible.
                            fragment.tvNoDeviceFound.setVisibility(View.VISIBLE);
                            fragment.swipeRefreshHome.setVisibility(View.GONE);
                            fragment.recyclerViewDevice.setVisibility(View.GONE);
                            TraceUtil.saveNormalLog("Home",
                                    "HomeDeviceList", methodName, logTIme, "No Device found.");
                        }
                        break;
                    // Status 1 keeps the cached data on screen and prefers the server message over
                    // the generic text. Any status other than 0 or 1 matches no case and leaves
                    // only the dismissals done above.
                    case 1:
                        fragment.loadOfflineData();
                        String errorText = NexxHomeApplication.get_instance().getString(R.string.something_went_wrong);
                        if (!TextUtils.isEmpty(res.getMessage())) {
                            errorText = res.getMessage();
                        }

                        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                            DialogUtil.showErrorSnackBar(fragment.mContext, fragment.containerHome, errorText);
                        }
                        TraceUtil.saveExceptionLog("Home",
                                "HomeDeviceList", methodName, logTIme,
                                "No Device found.", "Error code: " + res.getStatusCode() +
                                        "Error message: " + res.getMessage());
                        break;
                }
            } else {
                // For a 200 with a null body, the text comes from the error body's
                // errorDescription when present, otherwise from the HTTP status message, otherwise
                // from the generic string.
                fragment.loadOfflineData();
                DialogUtil.dismissSnackbar();
                String errorText = NexxHomeApplication.get_instance().getString(R.string.something_went_wrong);
                if (response.errorBody() != null) {
                    try {
                        Gson gson = new Gson();
                        // An empty or malformed error body makes parsing fail or return null, and
                        // the catch then leaves errorText at its previous value.
                        DeviceListResponse errorBodyResponse = gson.fromJson(response.errorBody().string(), DeviceListResponse.class);
                        if (!TextUtils.isEmpty(errorBodyResponse.getErrorDescription())) {
                            errorText = errorBodyResponse.getErrorDescription();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!TextUtils.isEmpty(response.message())) {
                    errorText = response.message();
                }
                TraceUtil.saveExceptionLog("Home",
                        "HomeDeviceList", methodName, logTIme,
                        "No Device found.", errorText);
                if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    DialogUtil.showErrorSnackBar(fragment.mContext, fragment.containerHome,
                            errorText);
                }
            }
        } else if (response.code() == 505 && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {

            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showTwoButtonDialog(fragment.getActivity(), "Alert!", fragment.getString(R.string.error_time_out_list), "Retry", "Cancel", new DialogUtil.OnAlertOptionSelection() {
                        @Override
                        public void onNegativeButtonSelected() {
                            fragment.loadOfflineData();
                        }

                        @Override
                        public void onPositiveButtonSelected() {
                            fragment.getDeviceList(forceRefresh);
                        }
                    });
                }
            });
        } else {
            // For example, a 500 with message "Internal Server Error" logs that message, while the
            // snackbar shows the generic text followed by " Device id ".
            fragment.loadOfflineData();
            String errorText = NexxHomeApplication.get_instance().getString(R.string.something_went_wrong) + " Device id ";
            // The log records the server message; the snackbar keeps the generic text
            String logText = TextUtils.isEmpty(response.message()) ? errorText : response.message();
            TraceUtil.saveExceptionLog("Home",
                    "HomeDeviceList", methodName, logTIme,
                    "No Device found.", logText);
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                DialogUtil.showErrorSnackBar(fragment.mContext, fragment.containerHome, errorText);
            }
        }
    }
}
