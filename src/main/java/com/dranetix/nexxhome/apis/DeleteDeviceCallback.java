/*
 * Routes the result of a device-delete call. A transport error goes to onFailed, a 401 triggers a
 * token refresh followed by a fresh delete, and any other status code reaches onSuccess.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.DeleteDeviceRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeleteDeviceCallback implements Callback<CommonResponse> {
    final ApiResponse callback;
    final DeleteDeviceRequest request;
    final String deviceId;

    DeleteDeviceCallback(ApiResponse ca, DeleteDeviceRequest re, String id) {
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
        // With no callback, even a 401 is dropped here, so no token refresh starts.
        if (callback==null)
            return;

        if (response.code()==401) {
            DeviceApiClient.refreshAccessToken(new DeleteDeviceRefreshListener(this));
        } else
            callback.onSuccess(response);
    }


}
