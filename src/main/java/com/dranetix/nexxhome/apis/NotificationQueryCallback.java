/*
 * Handles the notification query reply. Failures and non-401 replies go to the caller's
 * ApiResponse. A 401 starts a token refresh, and the kept query object and device id let
 * NotificationQueryRefreshListener repeat the request unchanged.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.NotificationResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class NotificationQueryCallback implements Callback<NotificationResponse> {
    final ApiResponse apiResponse;
    final JSONObject jsonObject;
    final String deviceId;

    NotificationQueryCallback(ApiResponse apiResponse, JSONObject jsonObject, String deviceId) {
        this.apiResponse = apiResponse;
        this.jsonObject = jsonObject;
        this.deviceId = deviceId;
    }

    @Override
    public void onFailure(Call<NotificationResponse> call, Throwable t) {
        if(apiResponse!=null)
            apiResponse.onFailed(t);
    }

    @Override
    public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
        // A null listener silences both outcomes and also skips the refresh.
        if(apiResponse!=null) {
            // Any non-401 status, even an error code, goes through onSuccess untouched.
            if(response.code()==401){
                DeviceApiClient.refreshAccessToken(new NotificationQueryRefreshListener(this));
            }else{
                apiResponse.onSuccess(response);
            }
        }

    }
}
