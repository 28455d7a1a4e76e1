/*
 * Retrofit callback for a profile update. On HTTP 401 it asks DeviceApiClient to refresh the
 * access token and then reissues updateProfile with the same account and listener. Any other
 * status code goes to onSuccess, and a failed refresh reaches onFailed as a plain Throwable. A
 * null apiResponse suppresses all handling, including the refresh.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.Account;
import com.dranetix.nexxhome.models.CommonResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RefreshOnUnauthorizedCallback implements Callback<CommonResponse> {
    final ApiResponse apiResponse;
    final Account account;

    RefreshOnUnauthorizedCallback(ApiResponse apiResponse, Account account) {
        this.apiResponse = apiResponse;
        this.account = account;
    }

    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
        if (this.apiResponse != null) {
            if (response.code() == 401) {
                // Token expired: refresh it, then retry the profile update
                DeviceApiClient.refreshAccessToken(new DeviceApiClient.RefreshTokenListener() {
                    public void onRefresh() {
                        // The retry is a new updateProfile call, so its result reaches the same
                        // apiResponse through that call's own callback.
                        DeviceApiClient.updateProfile(RefreshOnUnauthorizedCallback.this.account, RefreshOnUnauthorizedCallback.this.apiResponse);
                    }

                    public void onFailed() {
                        RefreshOnUnauthorizedCallback.this.apiResponse.onFailed(new Throwable("unathurized"));
                    }
                });
            } else {
                this.apiResponse.onSuccess(response);
            }
        }
    }

    /**
     * Transport failures are passed straight through without any token refresh.
     */
    public void onFailure(Call<CommonResponse> call, Throwable th) {
        ApiResponse apiResponse = this.apiResponse;
        if (apiResponse != null) {
            apiResponse.onFailed(th);
        }
    }
}
