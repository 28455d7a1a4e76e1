/*
 * Handles the reply to posting zones for a device. Failures and non-401 replies go to the caller's
 * ApiResponse. A 401 triggers a token refresh, and PostZoneRefreshListener resends the saved zones
 * and device id.
 */
package com.dranetix.nexxhome.apis;

import androidx.annotation.NonNull;

import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.ZonesPost;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PostZoneCallback implements Callback<CommonResponse> {
    final ApiResponse apiResponse;
    final ZonesPost zonesPost;
    final String deviceId;

    PostZoneCallback(ApiResponse apiResponse, ZonesPost zonesPost, String deviceId) {
        this.apiResponse = apiResponse;
        this.zonesPost = zonesPost;
        this.deviceId = deviceId;
    }

    /**
     * The annotations declare that Retrofit always supplies both arguments.
     */
    @Override
    public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {
        if(apiResponse!=null)
            apiResponse.onFailed(t);
    }

    @Override
    public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {
        // A null ApiResponse drops the reply entirely, including any need to refresh the token.
        if (apiResponse != null) {
            // Every status except 401 is handed to onSuccess, so error bodies must be checked by
            // the caller.
            if(response.code()==401) {
                DeviceApiClient.refreshAccessToken(new PostZoneRefreshListener(this));
            }else{
                apiResponse.onSuccess(response);
            }
        }

    }
}
