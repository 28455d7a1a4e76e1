package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.AutoOpen;
import com.dranetix.nexxhome.models.CommonResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the reply to saving an auto-open setting. Failures and non-401 replies go to the
 * caller's ApiResponse. A 401 starts a token refresh, and SaveAutoOpenRefreshListener resubmits
 * the same setting for the same device.
 */
class SaveAutoOpenCallback implements Callback<CommonResponse> {
    final ApiResponse apiResponse;
    final AutoOpen autoOpen;
    final String deviceId;

    SaveAutoOpenCallback(ApiResponse apiResponse, AutoOpen autoOpen, String deviceId) {
        this.apiResponse = apiResponse;
        this.autoOpen = autoOpen;
        this.deviceId = deviceId;
    }

    @Override
    public void onFailure(Call<CommonResponse> call, Throwable t) {
        if(apiResponse!=null)
            apiResponse.onFailed(t);
    }

    @Override
    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
        // With no ApiResponse the reply is discarded and the refresh is skipped.
        if(apiResponse!=null) {
            // Only 401 is retried; any other code, success or error, is passed on as it is.
            if(response.code()==401) {
                DeviceApiClient.refreshAccessToken(new SaveAutoOpenRefreshListener(this));
            }else{
                apiResponse.onSuccess(response);
            }
        }

    }
}
