package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.SettingSummery;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for saving garage settings; keeps the arguments so the save can be resent.
 */
class DeviceApiClient$28 implements Callback<CommonResponse> {
    final ApiResponse val$callback;
    final SettingSummery val$summery;
    final String val$token;

    DeviceApiClient$28(ApiResponse apiResponse, SettingSummery settingSummery, String token) {
        this.val$callback = apiResponse;
        this.val$summery = settingSummery;
        this.val$token = token;
    }

    @Override
    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
        // A null callback drops every outcome, a 401 included, so no refresh starts.
        if (this.val$callback != null) {
            if (response.code() == 401) {
                // A 401 never reaches onSuccess; the listener resends or shows the alert.
                DeviceApiClient.refreshAccessToken(new DeviceApiClient$28$1(this));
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
