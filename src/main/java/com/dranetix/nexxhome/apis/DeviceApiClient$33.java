/*
 * Passes the sharing info response to the ApiResponse callback. A 401 instead triggers
 * DeviceApiClient.refreshAccessToken, whose DeviceApiClient$33$1 listener resends
 * getDeviceSharingInfo with the stored json, device type and callback.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.SharingInfoResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for the sharing info request; keeps json and device type so it can be resent.
 */
class DeviceApiClient$33 implements Callback<SharingInfoResponse> {
    final ApiResponse callback;
    final JSONObject json;
    final String deviceType;

    DeviceApiClient$33(ApiResponse apiResponse, JSONObject json, String deviceType) {
        this.callback = apiResponse;
        this.json = json;
        this.deviceType = deviceType;
    }

    @Override
    public void onResponse(Call<SharingInfoResponse> call, Response<SharingInfoResponse> response) {
        if (this.callback != null) {
            // Example: a 200 or 403 goes straight to onSuccess, while a 401 defers any reply until
            // the resent request finishes.
            if (response.code() == 401) {
                DeviceApiClient.refreshAccessToken(new DeviceApiClient$33$1(this));
            } else {
                this.callback.onSuccess(response);
            }
        }
    }

    @Override
    public void onFailure(Call<SharingInfoResponse> call, Throwable t) {
        // Only transport or conversion failures land here; HTTP errors come through onResponse.
        if (this.callback != null) {
            this.callback.onFailed(t);
        }
    }
}
