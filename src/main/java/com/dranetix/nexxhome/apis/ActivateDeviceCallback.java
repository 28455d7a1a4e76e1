/*
 * Routes the result of a device-activation call. A transport error goes to the ApiResponse's
 * onFailed, a 401 starts a token refresh whose listener sends the activation again, and every
 * other status goes to onSuccess.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.DeviceActivationRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ActivateDeviceCallback implements Callback<CommonResponse> {
    final ApiResponse callback;
    final DeviceActivationRequest request;
    /**
     * The request and device id are held only so ActivateDeviceRefreshListener can resend the same
     * activation after the refresh.
     */
    final String deviceId;

    ActivateDeviceCallback(ApiResponse ca, DeviceActivationRequest re, String id) {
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
            DeviceApiClient.refreshAccessToken(new ActivateDeviceRefreshListener(this));
        } else
            callback.onSuccess(response);
    }


}
