/*
 * Passes a device firmware reply to the caller's ApiResponse and treats only 200 as success. A 401
 * refreshes the token and repeats the request with the saved token and object. Any other status is
 * reported through onFailed.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.DeviceFirmwareResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class GetDeviceFirmwareCallback implements Callback<DeviceFirmwareResponse> {

	ApiResponse response;
	String token;
	JSONObject object;

	GetDeviceFirmwareCallback(ApiResponse response, String token, JSONObject object) {
		this.response = response;
		this.token = token;
		this.object = object;
	}

	@Override
	public void onFailure(Call<DeviceFirmwareResponse> call, Throwable t) {
		if (response != null) {
			response.onFailed(t);
		}
	}

	@Override
	public void onResponse(Call<DeviceFirmwareResponse> call, Response<DeviceFirmwareResponse> response) {
		if (this.response != null) {
			switch (response.code()){
				case 401:
					DeviceApiClient.refreshAccessToken(new GetDeviceFirmwareRetryListener(this));
					break;
				case 200:
					this.response.onSuccess(response);
					break;
				// For example, a 204, 404 or 500 lands here, so onSuccess only ever receives a 200
				// response.
				default:
					this.response.onFailed(new Throwable());
			}
		}
	}
}
