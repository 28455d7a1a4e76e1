/*
 * Routes the result of sending a whole DeviceLog, unlike SendAppLogCallback, which holds a single
 * AppLog. A 401 refreshes the token and resends the same log, and other outcomes go to onFailed or
 * onSuccess.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.DeviceLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SendLogCallback implements Callback<CommonResponse> {
    /**
     * A null callback makes onResponse return at once, with no refresh.
     */
    final ApiResponse callback;
    final DeviceLog log;

    SendLogCallback(ApiResponse ca, DeviceLog lo) {
        this.callback = ca;
        this.log = lo;
    }
    @Override
    public void onFailure(Call<CommonResponse> call, Throwable t) {
        if (callback!=null)
            callback.onFailed(t);
    }

    @Override
    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
        if (callback==null)
            return;

        if (response.code()==401) {
            DeviceApiClient.refreshAccessToken(new SendLogRefreshListener(this));
        } else
            callback.onSuccess(response);
    }


}
