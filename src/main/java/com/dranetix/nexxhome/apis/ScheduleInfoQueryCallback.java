/*
 * Handles the schedule info query reply. Failures and non-401 replies go to the caller's
 * ApiResponse. On a 401 it starts a token refresh, keeping the query object and device id so
 * ScheduleInfoQueryRefreshListener can repeat the lookup exactly.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.ScheduleInfoResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ScheduleInfoQueryCallback implements Callback<ScheduleInfoResponse> {
    final ApiResponse apiResponse;
    final JSONObject jsonObject;
    final String deviceId;

    ScheduleInfoQueryCallback(ApiResponse apiResponse, JSONObject jsonObject, String deviceId) {
        this.apiResponse = apiResponse;
        this.jsonObject = jsonObject;
        this.deviceId = deviceId;
    }

    @Override
    public void onFailure(Call<ScheduleInfoResponse> call, Throwable t) {
        if(apiResponse!=null)
            apiResponse.onFailed(t);
    }

    @Override
    public void onResponse(Call<ScheduleInfoResponse> call, Response<ScheduleInfoResponse> response) {
        // When no listener is present, nothing further happens, not even the refresh.
        if(apiResponse!=null) {
            // Codes other than 401, including server errors, are forwarded as a normal reply.
            if(response.code()==401) {
                DeviceApiClient.refreshAccessToken(new ScheduleInfoQueryRefreshListener(this));
            }else{
                apiResponse.onSuccess(response);
            }
        }

    }
}
