package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonJsonResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for the smart skill setting; unlike the others it captures no token.
 */
class DeviceApiClient$37 implements Callback<CommonJsonResponse> {
    final ApiResponse val$callback;
    final JSONObject val$json;

    DeviceApiClient$37(ApiResponse apiResponse, JSONObject json) {
        this.val$callback = apiResponse;
        this.val$json = json;
    }

    @Override
    public void onResponse(Call<CommonJsonResponse> call, Response<CommonJsonResponse> response) {
        // A null callback drops every outcome, a 401 included, so no refresh starts.
        if (this.val$callback != null) {
            if (response.code() == 401) {
                // A 401 never reaches onSuccess; the listener resends or alerts.
                DeviceApiClient.refreshAccessToken(new DeviceApiClient$37$1(this));
            } else {
                // Other statuses, errors too, arrive here; callers check the code.
                this.val$callback.onSuccess(response);
            }
        }
    }

    @Override
    public void onFailure(Call<CommonJsonResponse> call, Throwable t) {
        if (this.val$callback != null) {
            this.val$callback.onFailed(t);
        }
    }
}
