/*
 * Handles the user custom zones reply. Failures and non-401 replies go to the caller's
 * ApiResponse. Only the device id is kept, since that is all UserCustomZonesRefreshListener needs
 * to repeat the lookup after a token refresh.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.UserCustomZones;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UserCustomZonesCallback implements Callback<UserCustomZones>{
    final ApiResponse apiResponse;
    final String deviceId;

    UserCustomZonesCallback(ApiResponse apiResponse, String deviceId) {
        this.apiResponse = apiResponse;
        this.deviceId = deviceId;
    }

    @Override
    public void onFailure(Call<UserCustomZones> call, Throwable t) {
        if(apiResponse!=null)
            apiResponse.onFailed(t);
    }
    @Override
    public void onResponse(Call<UserCustomZones> call, Response<UserCustomZones> response) {
        // A null listener suppresses both delivery and the token refresh.
        if(apiResponse!=null) {
            // Any status other than 401 is treated as a normal reply.
            if(response.code()==401)
                DeviceApiClient.refreshAccessToken(new UserCustomZonesRefreshListener(this));
            else
                apiResponse.onSuccess(response);
        }
    }
}
