/*
 * Forwards a CommonResponse result to the ApiResponse callback; on HTTP 401 it starts a token
 * refresh, and the DeviceApiClient$30$1 listener then resends updateFirmaware with the stored
 * device info, device type and callback.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.DeviceInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeviceApiClient$30 implements Callback<CommonResponse> {
    /**
     * May be null; then every result, 401 included, is ignored.
     */
    final ApiResponse callback;
    final DeviceInfo deviceInfo;
    final String deviceType;

    DeviceApiClient$30(ApiResponse apiResponse, DeviceInfo deviceInfo, String deviceType) {
        this.callback = apiResponse;
        this.deviceInfo = deviceInfo;
        this.deviceType = deviceType;
    }

    @Override
    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
        if (this.callback != null) {
            if (response.code() == 401) {
                // The listener reads deviceInfo and deviceType from this object, which is why they
                // are kept.
                DeviceApiClient.refreshAccessToken(new DeviceApiClient$30$1(this));
            } else {
                this.callback.onSuccess(response);
            }
        }
    }

    @Override
    public void onFailure(Call<CommonResponse> call, Throwable t) {
        if (this.callback != null) {
            this.callback.onFailed(t);
        }
    }
}
