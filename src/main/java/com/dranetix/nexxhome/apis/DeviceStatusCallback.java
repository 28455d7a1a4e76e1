/*
 * Routes the result of a device-status request. Failures go to onFailed, a 401 starts a token
 * refresh that leads to the same status request, and other responses pass to onSuccess.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.GetDeviceStatus;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeviceStatusCallback implements Callback<GetDeviceStatus> {
    final ApiResponse callback;
    /**
     * The same JSONObject instance is reused for the retry, so it is sent again in whatever state
     * it has at that moment.
     */
    final JSONObject json;
    final String deviceId;

    DeviceStatusCallback(ApiResponse ca, JSONObject j, String id) {
        this.callback = ca;
        this.json = j;
        this.deviceId = id;
    }

    @Override
    public void onFailure(Call<GetDeviceStatus> call, Throwable t) {
        if (callback!=null)
            callback.onFailed(t);
    }

    @Override
    public void onResponse(Call<GetDeviceStatus> call, Response<GetDeviceStatus> response) {
        if (callback==null)
            return;

        if (response.code()==401) {
            DeviceApiClient.refreshAccessToken(new DeviceStatusRefreshListener(this));
        } else
            callback.onSuccess(response);
    }


}
