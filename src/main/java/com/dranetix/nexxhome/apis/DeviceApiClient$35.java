/*
 * Hands a CommonResponse result to the ApiResponse callback, except for HTTP 401. That status
 * leads to a token refresh whose DeviceApiClient$35$1 listener resends updateSharingInfo with the
 * stored sharing info, device type, flag and callback.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.SharingInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeviceApiClient$35 implements Callback<CommonResponse> {
    final ApiResponse callback;
    final boolean flag;
    final SharingInfo sharingInfo;
    final String deviceType;

    DeviceApiClient$35(ApiResponse apiResponse, SharingInfo sharingInfo, String deviceType, boolean flag) {
        this.callback = apiResponse;
        this.sharingInfo = sharingInfo;
        this.deviceType = deviceType;
        this.flag = flag;
    }

    @Override
    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
        // Without a callback nothing is relayed and no refresh starts.
        if (this.callback != null) {
            if (response.code() == 401) {
                // The caller receives the resent request's result later, not this 401 response.
                DeviceApiClient.refreshAccessToken(new DeviceApiClient$35$1(this));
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
