/*
 * Relays a CommonResponse result to the ApiResponse callback; on HTTP 401 it starts a token
 * refresh whose DeviceApiClient$28$1 listener resends saveGarageSettings from the stored summary,
 * device type and callback.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.SettingSummery;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeviceApiClient$28 implements Callback<CommonResponse> {
    final ApiResponse callback;
    final SettingSummery summery;
    final String deviceType;

    DeviceApiClient$28(ApiResponse apiResponse, SettingSummery settingSummery, String deviceType) {
        this.callback = apiResponse;
        this.summery = settingSummery;
        this.deviceType = deviceType;
    }

    @Override
    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
        // With a null callback the response is dropped, and even a 401 starts no refresh.
        if (this.callback != null) {
            if (response.code() == 401) {
                // The callback hears nothing now; it gets the resent request's result later, since
                // the listener passes it along.
                DeviceApiClient.refreshAccessToken(new DeviceApiClient$28$1(this));
            } else {
                this.callback.onSuccess(response);
            }
        }
    }

    @Override
    public void onFailure(Call<CommonResponse> call, Throwable t) {
        if (this.callback != null) {
            this.callback.onFailed(t);
        }
    }
}
