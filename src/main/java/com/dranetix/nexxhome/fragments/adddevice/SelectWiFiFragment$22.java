/*
 * Polls on a timer for the Wi-Fi network list from DeviceWiFiConfigApiClient and shows it in a
 * dialog once it arrives. Each run adds 2 to retryCountWifiList and, while the count stays at or
 * under 90, moves to the UI thread. There it requests the list only if none is stored and no
 * request is in flight, using isBLEWifiListShowed as that flag, and it cancels the fragment timer
 * once a list exists. A failed or non-200 reply leaves the list empty, so a later run asks again.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceWiFiConfigApiClient;
import com.dranetix.nexxhome.models.NetworkResult;
import com.dranetix.nexxhome.utils.DialogUtil;

import java.util.ArrayList;
import java.util.TimerTask;

import retrofit2.Response;

class SelectWiFiFragment$22 extends TimerTask {
    /**
     * Must be set from outside before the task runs, because run dereferences it without a null
     * check.
     */
    SelectWiFiFragment fragment;

    public void run() {
        this.fragment.retryCountWifiList += 2;
        // Starting from 0, runs 1 to 45 reach at most 90 and still poll, and run 46 reaches 92 and
        // cancels the timer.
        if (this.fragment.retryCountWifiList <= 90) {
            this.fragment.mContext.runOnUiThread(new Runnable() {
                public void run() {
                    if (SelectWiFiFragment$22.this.fragment.wifiNetworkArrayList.size() == 0 && !SelectWiFiFragment$22.this.fragment.isBLEWifiListShowed) {
                        // Set before the asynchronous call so later timer runs do not start a
                        // second request while this one is pending, and both callbacks clear it.
                        SelectWiFiFragment$22.this.fragment.isBLEWifiListShowed = true;
                        DeviceWiFiConfigApiClient.getWiFiNetworks(new ApiResponse() {
                            public void onSuccess(Object obj) {
                                SelectWiFiFragment$22.this.fragment.isBLEWifiListShowed = false;
                                Response response = (Response) obj;
                                if (response.code() == 200) {
                                    SelectWiFiFragment$22.this.fragment.dismiss();
                                    // Always true here, because isSuccessful covers the 2xx range
                                    // that includes 200.
                                    if (response.isSuccessful()) {
                                        DialogUtil.dismissTimer();
                                        DialogUtil.dismissSnackbar();
                                    }
                                    NetworkResult networkResult = (NetworkResult) response.body();
                                    // The networks are copied into a new list that becomes the
                                    // fragment's list, and a non-empty list makes the next timer
                                    // run cancel the timer.
                                    ArrayList networkList = new ArrayList(networkResult.getNetworks());
                                    SelectWiFiFragment$22.this.fragment.wifiNetworkArrayList = networkList;
                                    SelectWiFiFragment$22.this.fragment.showDialogWithList(networkList);
                                    return;
                                }
                                SelectWiFiFragment$22.this.fragment.dismiss();
                                SelectWiFiFragment$22.this.fragment.setLog("Exception", "Wifi List failed  msg : " + response.message(), "", "");
                                DialogUtil.dismissTimer();
                                DialogUtil.dismissSnackbar();
                                DialogUtil.showErrorSnackBar(SelectWiFiFragment$22.this.fragment.mContext, SelectWiFiFragment$22.this.fragment.containerSelectWiFi, NexxHomeApplication.get_instance().getString(R.string.error_wifi_get_info));
                            }

                            public void onFailed(Throwable th) {
                                SelectWiFiFragment$22.this.fragment.isBLEWifiListShowed = false;
                                SelectWiFiFragment$22.this.fragment.dismiss();
                                SelectWiFiFragment$22.this.fragment.setLog("Exception", "Wifi List failed msg : " + th.getMessage(), "", "");
                                DialogUtil.dismissTimer();
                                DialogUtil.dismissSnackbar();
                                DialogUtil.showErrorSnackBar(SelectWiFiFragment$22.this.fragment.mContext, SelectWiFiFragment$22.this.fragment.containerSelectWiFi, NexxHomeApplication.get_instance().getString(R.string.error_wifi_get_info));
                            }
                        });
                    } else if (SelectWiFiFragment$22.this.fragment.wifiNetworkArrayList.size() > 0) {
                        SelectWiFiFragment$22.this.fragment.timer.cancel();
                        SelectWiFiFragment$22.this.fragment.dismiss();
                    }
                }
            });
        } else {
            this.fragment.timer.cancel();
        }
    }
}
