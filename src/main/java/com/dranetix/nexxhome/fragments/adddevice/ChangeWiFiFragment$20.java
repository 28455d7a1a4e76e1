/*
 * Polls for the list of WiFi networks the device can see, and cancels the fragment's wifiListTimer
 * when it is done. Each run adds 2 to wifiListPollTime and stops the timer once the counter passes
 * 90. Otherwise, on the UI thread, it starts one getWiFiNetworks request when no networks are
 * known and none is in flight. A successful response stores the list in wifiNetworks and shows it,
 * and the next run that finds the list non-empty cancels the timer and closes the progress dialog.
 * Errors close the dialog and show an error snackbar, and polling carries on.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.app.Activity;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceWiFiConfigApiClient;
import com.dranetix.nexxhome.models.NetworkResult;
import com.dranetix.nexxhome.utils.DialogUtil;

import java.util.ArrayList;
import java.util.TimerTask;

import retrofit2.Response;

class ChangeWiFiFragment$20 extends TimerTask {
    /**
     * Must be assigned before the first run, since run dereferences it at once.
     */
    ChangeWiFiFragment fragment;

    @Override
    public void run() {
        // Poll for the device's WiFi networks until some arrive or the time runs out
        fragment.wifiListPollTime += 2;
        // Starting from 0, the 45th run brings the counter to 90 and still polls; the 46th reaches
        // 92 and cancels the timer.
        if (fragment.wifiListPollTime > 90) {
            fragment.wifiListTimer.cancel();
            return;
        }
        Activity activity = fragment.getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isFetchingNetworks keeps later ticks from starting a second request while one is
                // slow; both callbacks clear it so the next tick can retry.
                if (fragment.wifiNetworks.size() == 0 && !fragment.isFetchingNetworks) {
                    fragment.isFetchingNetworks = true;
                    DeviceWiFiConfigApiClient.getWiFiNetworks(new ApiResponse() {
                        @Override
                        public void onFailed(Throwable t) {
                            fragment.isFetchingNetworks = false;
                            // The dialog is closed only while the activity is alive and the dialog
                            // is showing, so no dismiss is attempted on a finishing window.
                            if (fragment.mProgressDialog != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing() && fragment.mProgressDialog.isShowing()) {
                                fragment.mProgressDialog.dismiss();
                            }
                            fragment.setLog("Exception", "Wifi List failed msg : "+t.getMessage(), "", "");
                            DialogUtil.dismissTimer();
                            DialogUtil.dismissSnackbar();
                            DialogUtil.showErrorSnackBar(fragment.getActivity(), fragment.containerSelectWiFi, fragment.getString(R.string.error_wifi_get_info));
                        }

                        @Override
                        public void onSuccess(Object object) {
                            fragment.isFetchingNetworks = false;
                            Response response = (Response) object;
                            // Any status other than 200 takes the same error path as a transport
                            // failure.
                            if (response.code() != 200) {
                                if (fragment.mProgressDialog != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing() && fragment.mProgressDialog.isShowing()) {
                                    fragment.mProgressDialog.dismiss();
                                }
                                fragment.setLog("Exception", "Wifi List failed "+" msg : "+response.message(), "", "");
                                DialogUtil.dismissTimer();
                                DialogUtil.dismissSnackbar();
                                DialogUtil.showErrorSnackBar(fragment.getActivity(), fragment.containerSelectWiFi, fragment.getString(R.string.error_wifi_get_info));
                                return;
                            }
                            if (fragment.mProgressDialog != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing() && fragment.mProgressDialog.isShowing()) {
                                fragment.mProgressDialog.dismiss();
                            }
                            if (response.isSuccessful()) {
                                DialogUtil.dismissTimer();
                                DialogUtil.dismissSnackbar();
                            }
                            NetworkResult networkResult = (NetworkResult) response.body();
                            // The networks are copied into a new list. An empty result leaves
                            // wifiNetworks empty, so the next tick requests again.
                            ArrayList<String> arrayList = new ArrayList(networkResult.getNetworks());
                            fragment.wifiNetworks = arrayList;
                            fragment.showDialogWithList(arrayList);
                        }
                    });
                } else if (fragment.wifiNetworks.size() > 0) {
                    fragment.wifiListTimer.cancel();
                    if (fragment.mProgressDialog != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing() && fragment.mProgressDialog.isShowing()) {
                        fragment.mProgressDialog.dismiss();
                    }
                }
            }
        });
    }
}
