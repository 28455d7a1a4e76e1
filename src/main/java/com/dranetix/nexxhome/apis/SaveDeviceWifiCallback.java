/*
 * Retrofit callback for a device Wi-Fi save. A 401 starts a token refresh whose listener receives
 * this object, any other status goes to apiResponse.onSuccess unchanged, and a transport failure
 * goes to onFailed.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.ResetWiFiRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Saves Wi-Fi settings. The request and device id are kept so the same save can be sent again
 * after a token refresh.
 */
class SaveDeviceWifiCallback implements Callback<CommonResponse> {
    final ApiResponse apiResponse;
    /**
     * Holds the ResetWiFiRequest body that was sent with the save, reused by the resend.
     */
    final ResetWiFiRequest jsonObject;
    /**
     * Device id of the save, kept beside the body for the resend.
     */
    final String deviceId;

    SaveDeviceWifiCallback(ApiResponse apiResponse, ResetWiFiRequest jsonObject, String deviceId) {
        this.apiResponse = apiResponse;
        this.jsonObject = jsonObject;
        this.deviceId = deviceId;
    }

    @Override
    public void onFailure(Call<CommonResponse> call, Throwable t) {
        // Without an apiResponse, a transport failure is dropped with no report.
        if(apiResponse!=null)
            apiResponse.onFailed(t);
    }

    @Override
    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
        // If apiResponse is null, both the result and any 401 are ignored.
        if(apiResponse!=null) {
            if(response.code()==401){
                DeviceApiClient.refreshAccessToken(new SaveDeviceWifiRefreshListener(this));
            }else{
                apiResponse.onSuccess(response);
            }
        }
    }
}
