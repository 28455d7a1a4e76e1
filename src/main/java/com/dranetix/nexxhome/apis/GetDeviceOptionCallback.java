/*
 * Passes a device option reply to the caller's ApiResponse and treats only 200 as success. A 401
 * refreshes the token and retries with the saved token and object. Every other status goes to
 * onFailed.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.DeviceOptionResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class GetDeviceOptionCallback implements Callback<DeviceOptionResponse> {

	ApiResponse response;
	String token;
	JSONObject object;

	GetDeviceOptionCallback(ApiResponse response, String token, JSONObject object) {
		this.response = response;
		this.token = token;
		this.object = object;
	}

	@Override
	public void onFailure(Call<DeviceOptionResponse> call, Throwable t) {
		if (response != null) {
			response.onFailed(t);
		}
	}

	@Override
	public void onResponse(Call<DeviceOptionResponse> call, Response<DeviceOptionResponse> response) {
		if (this.response != null) {
			switch (response.code()){
				case 401:
					DeviceApiClient.refreshAccessToken(new GetDeviceOptionRetryListener(this));
					break;
				case 200:
					this.response.onSuccess(response);
					break;
				// For example, a 204 or 500 arrives here as a failure, so onSuccess never sees a
				// non-200 body.
				default:
					this.response.onFailed(new Throwable());
			}
		}
	}
}
