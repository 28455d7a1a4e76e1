/*
 * Routes the result of sending one DeviceLog.AppLog entry. A 401 refreshes the token and then
 * resends the same entry, errors go to onFailed, and anything else goes to onSuccess.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.DeviceLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SendAppLogCallback implements Callback<CommonResponse> {
    final ApiResponse callback;
    final DeviceLog.AppLog log;

    SendAppLogCallback(ApiResponse ca, DeviceLog.AppLog lo) {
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
        // Callers that pass no callback get no result and no retry.
        if (callback==null)
            return;

        if (response.code()==401) {
            DeviceApiClient.refreshAccessToken(new SendAppLogRefreshListener(this));
        } else
            callback.onSuccess(response);
    }


}
