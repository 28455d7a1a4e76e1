/*
 * Relays the integration response to the ApiResponse callback; on HTTP 401 it instead starts
 * DeviceApiClient.refreshAccessToken with a DeviceApiClient$38$1 listener that resends
 * getIntegrationSetting after the token is renewed.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.IntegrationResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for the integration settings request; keeps json and device type for a resend.
 */
class DeviceApiClient$38 implements Callback<IntegrationResponse> {
    final ApiResponse callback;
    final JSONObject json;
    final String deviceType;

    DeviceApiClient$38(ApiResponse apiResponse, JSONObject json, String deviceType) {
        this.callback = apiResponse;
        this.json = json;
        this.deviceType = deviceType;
    }

    @Override
    public void onResponse(Call<IntegrationResponse> call, Response<IntegrationResponse> response) {
        if (this.callback != null) {
            // Example: a 401 triggers the refresh and resend, while a 404 is passed to onSuccess
            // like any other response.
            if (response.code() == 401) {
                DeviceApiClient.refreshAccessToken(new DeviceApiClient$38$1(this));
            } else {
                this.callback.onSuccess(response);
            }
        }
    }

    @Override
    public void onFailure(Call<IntegrationResponse> call, Throwable t) {
        // Retrofit reports network and conversion exceptions here; they pass to onFailed as
        // received.
        if (this.callback != null) {
            this.callback.onFailed(t);
        }
    }
}
