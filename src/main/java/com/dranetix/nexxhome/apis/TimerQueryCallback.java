/*
 * Handles the timer query reply. Failures and non-401 replies go to the caller's ApiResponse. A
 * 401 triggers a token refresh, and the retained query object and device id let
 * TimerQueryRefreshListener run the same query again.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.TimerInfoResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TimerQueryCallback implements Callback<TimerInfoResponse> {
    final ApiResponse apiResponse;
    final JSONObject jsonObject;
    final String deviceId;

    TimerQueryCallback(ApiResponse apiResponse, JSONObject jsonObject, String deviceId) {
        this.apiResponse = apiResponse;
        this.jsonObject = jsonObject;
        this.deviceId = deviceId;
    }

    @Override
    public void onFailure(Call<TimerInfoResponse> call, Throwable t) {
        // Network errors are reported without any refresh attempt.
        if(apiResponse!=null)
            apiResponse.onFailed(t);
    }

    @Override
    public void onResponse(Call<TimerInfoResponse> call, Response<TimerInfoResponse> response) {
        if(apiResponse!=null) {
            // Only 401 is read as an expired token; every other code goes to onSuccess.
            if(response.code()==401){
                DeviceApiClient.refreshAccessToken(new TimerQueryRefreshListener(this));
            }else{
                apiResponse.onSuccess(response);
            }
        }

    }
}
