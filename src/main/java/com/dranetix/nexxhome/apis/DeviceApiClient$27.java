/*
 * Passes a Retrofit CommonResponse result to an ApiResponse callback, except on HTTP 401. In that
 * case it asks DeviceApiClient.refreshAccessToken to renew the token and hands it a
 * DeviceApiClient$27$1 listener, which can reach the stored settings and device type through its
 * outer reference.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.DeviceCOTemperatureSettings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeviceApiClient$27 implements Callback<CommonResponse> {
    final ApiResponse callback;
    final DeviceCOTemperatureSettings settings;
    final String deviceType;

    DeviceApiClient$27(ApiResponse apiResponse, DeviceCOTemperatureSettings deviceCOTemperatureSettings, String deviceType) {
        this.callback = apiResponse;
        this.settings = deviceCOTemperatureSettings;
        this.deviceType = deviceType;
    }

    @Override
    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
        if (this.callback != null) {
            // Only 401 takes the refresh path; any other status, 500 included, goes to onSuccess,
            // so the receiver must check the code.
            if (response.code() == 401) {
                DeviceApiClient.refreshAccessToken(new DeviceApiClient$27$1(this));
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
