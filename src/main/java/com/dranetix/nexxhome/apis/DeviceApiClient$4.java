/*
 * Routes the account delete reply. A 401 hands this object to a refresh listener that can resend
 * the same delete; other replies and transport failures go straight to the stored ApiResponse.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.Account;
import com.dranetix.nexxhome.models.CommonResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for the account delete request; keeps the callback and account for the
 * refresh listener.
 */
class DeviceApiClient$4 implements Callback<CommonResponse> {
    final ApiResponse callback;
    /**
     * Read back by the refresh listener built from this object, so the resend uses the same
     * account.
     */
    final Account account;

    DeviceApiClient$4(ApiResponse apiResponse, Account account) {
        this.callback = apiResponse;
        this.account = account;
    }

    @Override
    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
        // A null callback drops every outcome, a 401 included, so no refresh starts.
        if (this.callback != null) {
            if (response.code() == 401) {
                // A 401 never reaches onSuccess; the listener resends or shows the alert.
                DeviceApiClient.refreshAccessToken(new DeviceApiClient$4$1(this));
            } else {
                // Other statuses, errors too, arrive here; callers check the code.
                this.callback.onSuccess(response);
            }
        }
    }

    @Override
    public void onFailure(Call<CommonResponse> call, Throwable t) {
        // Transport failures are passed on without any retry.
        if (this.callback != null) {
            this.callback.onFailed(t);
        }
    }
}
