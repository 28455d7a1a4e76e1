/*
 * Handles the reply to posting schedule info for a device. Transport failures and non-401 replies
 * reach the caller's ApiResponse directly. On a 401 the callback asks DeviceApiClient for a fresh
 * token, and PostScheduleInfoRefreshListener resends the stored schedule for the stored device.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.ScheduleInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PostScheduleInfoCallback implements Callback<CommonResponse> {
    final ApiResponse apiResponse;
    /**
     * Kept, together with deviceId, only so the refresh listener can rebuild the post after a 401.
     */
    final ScheduleInfo scheduleInfo;
    final String deviceId;

    PostScheduleInfoCallback(ApiResponse apiResponse, ScheduleInfo scheduleInfo, String deviceId) {
        this.apiResponse = apiResponse;
        this.scheduleInfo = scheduleInfo;
        this.deviceId = deviceId;
    }

    @Override
    public void onFailure(Call<CommonResponse> call, Throwable t) {
        if(apiResponse!=null)
            apiResponse.onFailed(t);
    }

    @Override
    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

        // When no listener was supplied, the reply is ignored and no token refresh runs.
        if(apiResponse!=null) {
            // Only the exact code 401 counts as an expired token; 403, 500 and other codes go to
            // onSuccess.
            if(response.code()==401) {
                LogTable dbLog = new LogTable();
                DeviceApiClient.refreshAccessToken(new PostScheduleInfoRefreshListener(this));
            }else{
                apiResponse.onSuccess(response);
            }
        }
    }
}
