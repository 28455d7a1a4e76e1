/*
 * Handles the reply to a request that registers a PostDevices batch. Transport errors go to
 * onFailed, and a 401 refreshes the token and resends the same batch. Every other status goes to
 * onSuccess for the caller to read.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.PostDeviceResponse;
import com.dranetix.nexxhome.models.PostDevices;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RegisterDevicesCallback implements Callback<PostDeviceResponse> {

	final ApiResponse response;
	/**
	 * The batch and token are kept so that RegisterDevicesRetryListener can resend exactly the
	 * same registration after the refresh.
	 */
	final PostDevices devices;
	final String token;

	RegisterDevicesCallback(ApiResponse response, PostDevices devices, String token) {
		this.response = response;
		this.devices = devices;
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
					DeviceApiClient.refreshAccessToken(new RegisterDevicesRetryListener(this));
					break;
				default:
					this.response.onSuccess(response);
			}
		}
	}
}
