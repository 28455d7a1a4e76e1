package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.DeviceCOTemperatureSettings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for the CO/temperature settings request; keeps the request arguments for the
 * refresh listener.
 */
class DeviceApiClient$27 implements Callback<CommonResponse> {
    final ApiResponse val$callback;
    final DeviceCOTemperatureSettings val$settings;
    final String val$token;

    DeviceApiClient$27(ApiResponse apiResponse, DeviceCOTemperatureSettings deviceCOTemperatureSettings, String token) {
        this.val$callback = apiResponse;
        this.val$settings = deviceCOTemperatureSettings;
        this.val$token = token;
    }

    @Override
    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
        // A null callback drops every outcome, a 401 included, so no refresh starts.
        if (this.val$callback != null) {
            if (response.code() == 401) {
                // A 401 never reaches onSuccess; the refresh listener takes over.
                DeviceApiClient.refreshAccessToken(new DeviceApiClient$27$1(this));
            } else {
                // Other statuses, errors too, arrive here, so callers must check the code.
                this.val$callback.onSuccess(response);
            }
        }
    }

    @Override
    public void onFailure(Call<CommonResponse> call, Throwable t) {
        if (this.val$callback != null) {
            this.val$callback.onFailed(t);
        }
    }
}
