/*
 * Handles the reply to updating a schedule. Failures and non-401 replies go to the caller's
 * ApiResponse. A 401 starts a token refresh, and UpdateScheduleRefreshListener resubmits the same
 * schedule, device id and flag.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.ScheduleInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UpdateScheduleCallback implements Callback<CommonResponse> {
    final ApiResponse apiResponse;
    final ScheduleInfo scheduleInfo;
    final String deviceId;
    /**
     * Passed back as it is to DeviceApiClient.updateSchedule on retry, so the resent update
     * matches the first.
     */
    final boolean flag;

    UpdateScheduleCallback(ApiResponse apiResponse, ScheduleInfo scheduleInfo, String deviceId, boolean flag) {
        this.apiResponse = apiResponse;
        this.scheduleInfo = scheduleInfo;
        this.deviceId = deviceId;
        this.flag = flag;
    }

    @Override
    public void onFailure(Call<CommonResponse> call, Throwable t) {
        if(apiResponse!=null)
            apiResponse.onFailed(t);
    }

    @Override
    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
        // A missing listener means the reply is dropped and the refresh is skipped.
        if(apiResponse!=null) {
            // Only the exact code 401 triggers a refresh; other codes are delivered to onSuccess.
            if(response.code()==401) {
                DeviceApiClient.refreshAccessToken(new UpdateScheduleRefreshListener(this));
            }else{
                apiResponse.onSuccess(response);
            }
        }

    }
}
