/*
 * Routes a CommonResponse for a Wi-Fi reset request. An error goes to onFailed, a 401 hands the
 * call to ResetWiFiRefreshListener through a token refresh, and every other code goes to
 * onSuccess.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.ResetWiFiRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ResetWiFiCallback implements Callback<CommonResponse> {
    final ApiResponse callback;
    final ResetWiFiRequest request;
    /**
     * The ResetWiFiRequest and device id stay on this object so the listener can read them after
     * the refresh.
     */
    final String deviceId;

    ResetWiFiCallback(ApiResponse ca, ResetWiFiRequest re, String id) {
        this.callback = ca;
        this.request = re;
        this.deviceId = id;
    }
    @Override
    public void onFailure(Call<CommonResponse> call, Throwable t) {
        if (callback!=null)
            callback.onFailed(t);
    }

    @Override
    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
        if (callback==null)
            return;

        if (response.code()==401) {
            LogTable logTable = new LogTable();

            DeviceApiClient.refreshAccessToken(new ResetWiFiRefreshListener(this));
        } else
            callback.onSuccess(response);
    }


}
