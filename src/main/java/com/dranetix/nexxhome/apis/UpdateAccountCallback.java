/*
 * Routes the account update reply: transport failures go to onFailed, a 401 goes into a token
 * refresh whose listener receives this object, and anything else goes to onSuccess.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.Account;
import com.dranetix.nexxhome.models.CommonResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the account update so a 401 can send it again once the access token is refreshed.
 */
class UpdateAccountCallback implements Callback<CommonResponse> {
    final ApiResponse callback;
    /**
     * The Account body of the first request, reused unchanged by the resend.
     */
    final Account request;

    UpdateAccountCallback(ApiResponse callback, Account request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void onFailure(Call<CommonResponse> call, Throwable t) {
        if (callback != null)
            callback.onFailed(t);
    }

    @Override
    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
        // Without a callback nothing is delivered, and a 401 starts no refresh.
        if (callback == null)
            return;

        // Only 401 is retried. Any other status, error or not, is passed on through onSuccess.
        if (response.code() == 401) {
            DeviceApiClient.refreshAccessToken(new UpdateAccountRefreshListener(this));
        } else
            callback.onSuccess(response);
    }
}
