/*
 * Handles the reply to posting a notification for a device. Failures and non-401 replies go to the
 * caller's ApiResponse. On 401 it refreshes the token, and PostNotificationRefreshListener replays
 * the post with the same notification, device id and flag.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.Notification;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PostNotificationCallback implements Callback<CommonResponse> {
    final ApiResponse apiResponse;
    final Notification notification;
    final String deviceId;
    /**
     * Passed back unchanged to DeviceApiClient.postNotification on retry, so the replayed request
     * matches the first one.
     */
    final boolean flag;

    PostNotificationCallback(ApiResponse apiResponse, Notification notification, String deviceId, boolean flag) {
        this.apiResponse = apiResponse;
        this.notification = notification;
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
        if(apiResponse!=null) {
            // Only 401 triggers the refresh; every other status code is delivered to onSuccess as
            // a normal reply.
            if(response.code()==401) {
                DeviceApiClient.refreshAccessToken(new PostNotificationRefreshListener(this));
            }else{
                apiResponse.onSuccess(response);
            }
        }

    }
}
