/*
 * Routes the result of a Wi-Fi delete call, typed to DeleteWiFiResponse. Errors go to onFailed. A
 * 401 refreshes the token and then DeleteWiFiRefreshListener resends the call.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.DeleteWiFiResponse;
import com.dranetix.nexxhome.models.ResetWiFiRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeleteWiFiCallback implements Callback<DeleteWiFiResponse> {
    final ApiResponse callback;
    final ResetWiFiRequest request;
    final String deviceId;

    DeleteWiFiCallback(ApiResponse ca, ResetWiFiRequest re, String id) {
        this.callback = ca;
        this.request = re;
        this.deviceId = id;
    }
    @Override
    public void onFailure(Call<DeleteWiFiResponse> call, Throwable t) {
        if (callback!=null)
            callback.onFailed(t);
    }

    @Override
    public void onResponse(Call<DeleteWiFiResponse> call, Response<DeleteWiFiResponse> response) {
        if (callback==null)
            return;

        // Only 401 takes the retry path: a 404 or 500, for example, still goes to onSuccess, so
        // the status has to be checked there.
        if (response.code()==401) {
            DeviceApiClient.refreshAccessToken(new DeleteWiFiRefreshListener(this));
        } else
            callback.onSuccess(response);
    }


}
