/*
 * Receives the device Wi-Fi query reply and passes failures and non-401 responses to the caller's
 * ApiResponse. A 401 triggers a token refresh, and the saved query object and device id let
 * DeviceWifiQueryRefreshListener send the identical query once a new token exists.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.WiFiInfoResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeviceWifiQueryCallback implements Callback<WiFiInfoResponse> {
    final ApiResponse apiResponse;
    final JSONObject jsonObject;
    final String deviceId;

    DeviceWifiQueryCallback(ApiResponse apiResponse, JSONObject jsonObject, String deviceId) {
        this.apiResponse = apiResponse;
        this.jsonObject = jsonObject;
        this.deviceId = deviceId;
    }

    @Override
    public void onFailure(Call<WiFiInfoResponse> call, Throwable t) {
        // A transport error or an exception thrown while handling the call is reported as is, with
        // no refresh attempt.
        if(apiResponse!=null)
            apiResponse.onFailed(t);
    }

    @Override
    public void onResponse(Call<WiFiInfoResponse> call, Response<WiFiInfoResponse> response) {
        if(apiResponse!=null) {
            // Only the exact code 401 counts as an expired token; all other codes are treated as a
            // normal reply.
            if(response.code()==401){
                DeviceApiClient.refreshAccessToken(new DeviceWifiQueryRefreshListener(this));
            }else{
                apiResponse.onSuccess(response);
            }
        }

    }
}
