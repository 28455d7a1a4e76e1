/*
 * Routes the result of a device-history request. The JSONObject body and the device id are kept so
 * a 401 can be answered with a token refresh and then the same history request.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.HistoryInfoResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeviceHistoryCallback implements Callback<HistoryInfoResponse> {
    final ApiResponse callback;
    final JSONObject json;
    final String deviceId;

    DeviceHistoryCallback(ApiResponse ca, JSONObject j, String id) {
        this.callback = ca;
        this.json = j;
        this.deviceId = id;
    }

    @Override
    public void onFailure(Call<HistoryInfoResponse> call, Throwable t) {
        if (callback!=null)
            callback.onFailed(t);
    }

    @Override
    public void onResponse(Call<HistoryInfoResponse> call, Response<HistoryInfoResponse> response) {
        // A null callback ends the call here, so no refresh or retry happens for it.
        if (callback==null)
            return;

        if (response.code()==401) {
            DeviceApiClient.refreshAccessToken(new DeviceHistoryRefreshListener(this));
        } else
            callback.onSuccess(response);
    }


}
