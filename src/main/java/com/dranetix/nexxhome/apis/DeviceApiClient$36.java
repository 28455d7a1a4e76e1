/*
 * Relays a SharingInfoByEmailResponse result to the ApiResponse callback. On HTTP 401 it calls
 * DeviceApiClient.refreshAccessToken with a DeviceApiClient$36$1 listener, whose resend goes
 * through getDeviceSharingInfo using the json and device type stored here.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.SharingInfoByEmailResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback typed on SharingInfoByEmailResponse; keeps json and device type for the listener's
 * call.
 */
class DeviceApiClient$36 implements Callback<SharingInfoByEmailResponse> {
    final ApiResponse callback;
    final JSONObject json;
    final String deviceType;

    DeviceApiClient$36(ApiResponse apiResponse, JSONObject json, String deviceType) {
        this.callback = apiResponse;
        this.json = json;
        this.deviceType = deviceType;
    }

    @Override
    public void onResponse(Call<SharingInfoByEmailResponse> call, Response<SharingInfoByEmailResponse> response) {
        if (this.callback != null) {
            // Only 401 is treated as an expired token; a 403 or 500 reaches onSuccess like a 200.
            if (response.code() == 401) {
                DeviceApiClient.refreshAccessToken(new DeviceApiClient$36$1(this));
            } else {
                this.callback.onSuccess(response);
            }
        }
    }

    @Override
    public void onFailure(Call<SharingInfoByEmailResponse> call, Throwable t) {
        // Failures are dropped when no callback was given.
        if (this.callback != null) {
            this.callback.onFailed(t);
        }
    }
}
