/*
 * Handles the reply to registering a single garage PostDevice. Transport errors go to onFailed,
 * and a 401 refreshes the token and resends the same device. Every other status goes to onSuccess.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.PostDevice;
import com.dranetix.nexxhome.models.PostDeviceResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RegisterGarageDeviceCallback implements Callback<PostDeviceResponse> {

	final ApiResponse response;
	/**
	 * The device and token are kept so that RegisterGarageDeviceRetryListener can resend the
	 * identical registration once the token is refreshed.
	 */
	final PostDevice device;
	final String token;

	RegisterGarageDeviceCallback(ApiResponse response, PostDevice device, String token) {
		this.response = response;
		this.device = device;
		this.token = token;
	}

	@Override
	public void onFailure(Call<PostDeviceResponse> call, Throwable t) {
		if (response != null) {
			response.onFailed(t);
		}
	}

	@Override
	public void onResponse(Call<PostDeviceResponse> call, Response<PostDeviceResponse> response) {
		if (this.response != null) {
			switch (response.code()) {
				case 401:
					DeviceApiClient.refreshAccessToken(new RegisterGarageDeviceRetryListener(this));
					break;
				default:
					this.response.onSuccess(response);
			}
		}
	}
}
