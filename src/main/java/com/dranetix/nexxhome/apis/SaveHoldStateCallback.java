/*
 * Routes the result of a hold-state save, typed to CommonJsonResponse. It keeps the device id and
 * the GetDeviceStatus.Result, so after a 401 and a token refresh the same state can be sent again.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonJsonResponse;
import com.dranetix.nexxhome.models.GetDeviceStatus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SaveHoldStateCallback implements Callback<CommonJsonResponse> {
    final ApiResponse callback;
    final GetDeviceStatus.Result result;
    final String deviceId;

    /**
     * The constructor takes the id before the result, matching the argument order of
     * DeviceApiClient.saveHoldState in the refresh listener.
     */
    SaveHoldStateCallback(ApiResponse ca, String id, GetDeviceStatus.Result re) {
        this.callback = ca;
        this.deviceId = id;
        this.result = re;
    }
    @Override
    public void onFailure(Call<CommonJsonResponse> call, Throwable t) {
        if (callback != null)
            callback.onFailed(t);
    }

    @Override
    public void onResponse(Call<CommonJsonResponse> call, Response<CommonJsonResponse> response) {
        if (callback==null)
            return;

        if (response.code()==401) {
            DeviceApiClient.refreshAccessToken(new SaveHoldStateRefreshListener(this));
        } else
            callback.onSuccess(response);
    }


}
