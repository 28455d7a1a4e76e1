/*
 * Delivers the device-list reply for a single-token device request to the caller's ApiResponse. On
 * a 401 it hands itself to GetDeviceRetryListener, which refreshes the token and repeats the
 * request.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.DeviceListResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class GetDeviceCallback implements Callback<DeviceListResponse> {

	final String token;
	final ApiResponse response;

	GetDeviceCallback(ApiResponse response, String token) {
		this.response = response;
		this.token = token;
	}

	@Override
	public void onFailure(Call<DeviceListResponse> call, Throwable t) {
		if (response != null) {
			response.onFailed(t);
		}
	}

	@Override
	public void onResponse(Call<DeviceListResponse> call, Response<DeviceListResponse> response) {
		if (this.response != null) {
			// Only 401 is handled apart. A 404 or 500 still reaches onSuccess, so the caller sees
			// error codes there.
			switch (response.code()) {
				case 401:
					DeviceApiClient.refreshAccessToken(new GetDeviceRetryListener(this));
					break;
				default:
					this.response.onSuccess(response);
			}
		}
	}
}
