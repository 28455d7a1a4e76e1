package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.DeviceInfoResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for the device info request; keeps json and token so it can be resent.
 */
class DeviceApiClient$32 implements Callback<DeviceInfoResponse> {
    final ApiResponse val$callback;
    final JSONObject val$json;
    final String val$token;

    DeviceApiClient$32(ApiResponse apiResponse, JSONObject json, String token) {
        this.val$callback = apiResponse;
        this.val$json = json;
        this.val$token = token;
    }

    @Override
    public void onResponse(Call<DeviceInfoResponse> call, Response<DeviceInfoResponse> response) {
        // A null callback drops every outcome, a 401 included, so no refresh starts.
        if (this.val$callback != null) {
            if (response.code() == 401) {
                // A 401 never reaches onSuccess; the listener resends or alerts.
                DeviceApiClient.refreshAccessToken(new DeviceApiClient$32$1(this));
            } else {
                // Other statuses, errors too, arrive here; callers check the code.
                this.val$callback.onSuccess(response);
            }
        }
    }

    @Override
    public void onFailure(Call<DeviceInfoResponse> call, Throwable t) {
        if (this.val$callback != null) {
            this.val$callback.onFailed(t);
        }
    }
}
