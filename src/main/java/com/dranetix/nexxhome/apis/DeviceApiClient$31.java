/*
 * Relays a PostDeviceResponse result to the ApiResponse callback; on HTTP 401 the
 * DeviceApiClient$31$1 listener given to refreshAccessToken resends updateBatteryStatus with the
 * stored device list, device type and callback.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.DeviceInfoList;
import com.dranetix.nexxhome.models.PostDeviceResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Typed on PostDeviceResponse rather than CommonResponse, so onSuccess receives a
 * Response<PostDeviceResponse>.
 */
class DeviceApiClient$31 implements Callback<PostDeviceResponse> {
    final ApiResponse callback;
    final DeviceInfoList deviceInfoList;
    final String deviceType;

    DeviceApiClient$31(ApiResponse apiResponse, DeviceInfoList deviceInfoList, String deviceType) {
        this.callback = apiResponse;
        this.deviceInfoList = deviceInfoList;
        this.deviceType = deviceType;
    }

    @Override
    public void onResponse(Call<PostDeviceResponse> call, Response<PostDeviceResponse> response) {
        if (this.callback != null) {
            if (response.code() == 401) {
                // No onSuccess or onFailed is called on this path; the answer comes from the
                // resent call.
                DeviceApiClient.refreshAccessToken(new DeviceApiClient$31$1(this));
            } else {
                this.callback.onSuccess(response);
            }
        }
    }

    @Override
    public void onFailure(Call<PostDeviceResponse> call, Throwable t) {
        if (this.callback != null) {
            this.callback.onFailed(t);
        }
    }
}
