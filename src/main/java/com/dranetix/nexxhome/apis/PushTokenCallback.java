/*
 * Routes the result of posting a push token. It has no device id. Only the PushTokenRequest is
 * kept, so a 401 can refresh the token and then post the same request again.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.PushTokenRequest;
import com.dranetix.nexxhome.models.PushTokenResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PushTokenCallback implements Callback<PushTokenResponse> {
    final ApiResponse callback;
    final PushTokenRequest request;

    PushTokenCallback(ApiResponse ca, PushTokenRequest re) {
        this.callback = ca;
        this.request = re;
    }
    @Override
    public void onFailure(Call<PushTokenResponse> call, Throwable t) {
        if (callback!=null)
            callback.onFailed(t);
    }

    @Override
    public void onResponse(Call<PushTokenResponse> call, Response<PushTokenResponse> response) {
        if (callback==null)
            return;

        // Any status other than 401, including other errors, reaches onSuccess unchanged.
        if (response.code()==401) {
            DeviceApiClient.refreshAccessToken(new PushTokenRefreshListener(this));
        } else
            callback.onSuccess(response);
    }


}
