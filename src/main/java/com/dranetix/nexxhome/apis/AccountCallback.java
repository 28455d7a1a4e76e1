/*
 * Handles the reply to an account request sent through Retrofit. Network failures and every
 * non-401 reply go straight to the caller's ApiResponse. A 401 starts a token refresh in
 * DeviceApiClient and passes this callback, with its stored account, to AccountRefreshListener.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.Account;
import com.dranetix.nexxhome.models.CommonResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AccountCallback implements Callback<CommonResponse> {
    final ApiResponse apiResponse;
    final Account account;

    AccountCallback(ApiResponse apiResponse, Account account) {
        this.apiResponse = apiResponse;
        this.account = account;
    }

    @Override
    public void onFailure(Call<CommonResponse> call, Throwable t) {
        if(apiResponse!=null)
            apiResponse.onFailed(t);
    }

    @Override
    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

        // With a null listener every outcome is dropped, including a 401, so no token refresh is
        // started.
        if(apiResponse!=null) {
            if(response.code()==401) {
                DeviceApiClient.refreshAccessToken(new AccountRefreshListener(this));
            }else{
                apiResponse.onSuccess(response);
            }
        }
    }
}
