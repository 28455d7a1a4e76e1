/*
 * Relays a CommonJsonResponse result to the ApiResponse callback. On HTTP 401 it requests a token
 * refresh with a DeviceApiClient$37$1 listener that resends getSmartSkillEnableSetting from the
 * stored json and callback.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonJsonResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for the smart skill setting; unlike the others it captures no device type.
 */
class DeviceApiClient$37 implements Callback<CommonJsonResponse> {
    final ApiResponse callback;
    final JSONObject json;

    DeviceApiClient$37(ApiResponse apiResponse, JSONObject json) {
        this.callback = apiResponse;
        this.json = json;
    }

    @Override
    public void onResponse(Call<CommonJsonResponse> call, Response<CommonJsonResponse> response) {
        // A null callback turns both results and a 401 into no-ops.
        if (this.callback != null) {
            if (response.code() == 401) {
                // Nothing reaches the callback on this path until the resent request answers.
                DeviceApiClient.refreshAccessToken(new DeviceApiClient$37$1(this));
            } else {
                this.callback.onSuccess(response);
            }
        }
    }

    @Override
    public void onFailure(Call<CommonJsonResponse> call, Throwable t) {
        if (this.callback != null) {
            this.callback.onFailed(t);
        }
    }
}
