/*
 * Receives the auto-open query reply and forwards it to the caller's ApiResponse unless the server
 * answers 401. On 401 it asks DeviceApiClient to refresh the access token. It keeps the query
 * object and device id so AutoOpenQueryRefreshListener can send the same query again.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.AutoOpenResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AutoOpenQueryCallback implements Callback<AutoOpenResponse> {
    final ApiResponse apiResponse;
    /**
     * Kept only so the refresh listener can rebuild the original request after a 401.
     */
    final JSONObject jsonObject;
    final String deviceId;

    AutoOpenQueryCallback(ApiResponse apiResponse, JSONObject jsonObject, String deviceId) {
        this.apiResponse = apiResponse;
        this.jsonObject = jsonObject;
        this.deviceId = deviceId;
    }

    @Override
    public void onFailure(Call<AutoOpenResponse> call, Throwable t) {
        if(apiResponse!=null)
            apiResponse.onFailed(t);
    }

    @Override
    public void onResponse(Call<AutoOpenResponse> call, Response<AutoOpenResponse> response) {
        if(apiResponse!=null) {
            // Any other status, including 404 or 500, reaches onSuccess, so the caller must check
            // the response code itself.
            if(response.code()==401){
                DeviceApiClient.refreshAccessToken(new AutoOpenQueryRefreshListener(this));
            }else{
                apiResponse.onSuccess(response);
            }
        }

    }
}
