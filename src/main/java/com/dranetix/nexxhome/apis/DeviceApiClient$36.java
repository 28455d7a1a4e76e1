package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.SharingInfoByEmailResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback typed on SharingInfoByEmailResponse; keeps json and token for the listener's
 * call.
 */
class DeviceApiClient$36 implements Callback<SharingInfoByEmailResponse> {
    final ApiResponse val$callback;
    final JSONObject val$json;
    final String val$token;

    DeviceApiClient$36(ApiResponse apiResponse, JSONObject json, String token) {
        this.val$callback = apiResponse;
        this.val$json = json;
        this.val$token = token;
    }

    @Override
    public void onResponse(Call<SharingInfoByEmailResponse> call, Response<SharingInfoByEmailResponse> response) {
        // A null callback drops every outcome, a 401 included, so no refresh starts.
        if (this.val$callback != null) {
            if (response.code() == 401) {
                // A 401 never reaches onSuccess; the listener handles it.
                DeviceApiClient.refreshAccessToken(new DeviceApiClient$36$1(this));
            } else {
                // Other statuses, errors too, arrive here; callers must check the code.
                this.val$callback.onSuccess(response);
            }
        }
    }

    @Override
    public void onFailure(Call<SharingInfoByEmailResponse> call, Throwable t) {
        if (this.val$callback != null) {
            this.val$callback.onFailed(t);
        }
    }
}
