/*
 * Handles the device-list reply for a getDevices call that came with a Timer. The timer is
 * cancelled as soon as any outcome arrives. After that, failures go to onFailed, and a 401
 * refreshes the token and retries with the same refresh flag. Other codes go to onSuccess.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.DeviceListResponse;

import java.util.Timer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class GetDevicesCallback implements Callback<DeviceListResponse> {

	final boolean refresh;
	final ApiResponse response;
	final Timer timer;

	GetDevicesCallback(Timer timer, ApiResponse response, boolean refresh) {
		this.timer = timer;
		this.response = response;
		this.refresh = refresh;
	}

	@Override
	public void onFailure(Call<DeviceListResponse> call, Throwable t) {
		// The timer is cancelled before the null check, so it stops on every outcome, even when no
		// ApiResponse was given.
		this.timer.cancel();
		if (response != null) {
			response.onFailed(t);
		}
	}

	@Override
	public void onResponse(Call<DeviceListResponse> call, Response<DeviceListResponse> response) {
		this.timer.cancel();
		if (this.response != null) {
			switch (response.code()) {
				case 401:
					DeviceApiClient.refreshAccessToken(new GetDevicesRetryListener(this));
					break;
				default:
					this.response.onSuccess(response);
			}
		}
	}
}
