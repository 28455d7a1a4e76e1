/*
 * Handles the reply to saving a timer for a device. Failures and non-401 replies go to the
 * caller's ApiResponse. On 401 it refreshes the token, and SaveTimerRefreshListener resends the
 * same timer, device id and flag.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.TimerInfo;
import com.dranetix.nexxhome.models.TimerInfoResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SaveTimerCallback implements Callback<TimerInfoResponse> {
    final ApiResponse apiResponse;
    final TimerInfo timerInfo;
    final String deviceId;
    /**
     * Sent back unchanged on retry, so the repeated save uses the same mode as the first call.
     */
    final boolean flag;

    SaveTimerCallback(ApiResponse apiResponse, TimerInfo timerInfo, String deviceId, boolean flag) {
        this.apiResponse = apiResponse;
        this.timerInfo = timerInfo;
        this.deviceId = deviceId;
        this.flag = flag;
    }

    @Override
    public void onFailure(Call<TimerInfoResponse> call, Throwable t) {
        if(apiResponse!=null)
            apiResponse.onFailed(t);
    }

    @Override
    public void onResponse(Call<TimerInfoResponse> call, Response<TimerInfoResponse> response) {
        // A null listener means the reply is ignored and no refresh is attempted.
        if(apiResponse!=null) {
            // Only code 401 leads to a refresh; all other codes reach onSuccess.
            if(response.code()==401) {
                DeviceApiClient.refreshAccessToken(new SaveTimerRefreshListener(this));
            }else{
                apiResponse.onSuccess(response);
            }
        }

    }
}
