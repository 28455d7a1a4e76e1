package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.DeviceInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for auto-update settings; keeps the arguments so the save can be resent.
 */
class DeviceApiClient$29 implements Callback<CommonResponse> {
    final ApiResponse val$callback;
    final DeviceInfo val$deviceInfo;
    final String val$token;

    DeviceApiClient$29(ApiResponse apiResponse, DeviceInfo deviceInfo, String token) {
        this.val$callback = apiResponse;
        this.val$deviceInfo = deviceInfo;
        this.val$token = token;
    }

    @Override
    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
        // A null callback drops every outcome, a 401 included, so no refresh starts.
        if (this.val$callback != null) {
            if (response.code() == 401) {
                // A 401 never reaches onSuccess; the listener resends or alerts.
                DeviceApiClient.refreshAccessToken(new DeviceApiClient$29$1(this));
            } else {
                // Other statuses, errors too, arrive here; callers check the code.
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
