/*
 * Routes the result of updating a device's left-state reminder. Errors go to onFailed and non-401
 * codes to onSuccess. A 401 refreshes the token, after which the same notification is sent for the
 * same device.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.DeviceLeftStateNotification;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UpdateReminderCallback implements Callback<CommonResponse> {
    final ApiResponse callback;
    /**
     * The notification and device id are kept so UpdateReminderRefreshListener can rebuild the
     * identical update.
     */
    final DeviceLeftStateNotification notification;
    final String deviceId;

    UpdateReminderCallback(ApiResponse ca, DeviceLeftStateNotification no, String id) {
        this.callback = ca;
        this.notification = no;
        this.deviceId = id;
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
            DeviceApiClient.refreshAccessToken(new UpdateReminderRefreshListener(this));
        } else
            callback.onSuccess(response);
    }


}
