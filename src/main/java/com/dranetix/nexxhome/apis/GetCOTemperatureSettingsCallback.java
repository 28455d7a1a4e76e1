/*
 * Routes the reply to a CO/temperature settings request to the caller's ApiResponse. Transport
 * errors go to onFailed, and a 401 starts a token refresh whose listener repeats the request.
 * Every other status goes to onSuccess.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.COTemperatureResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class GetCOTemperatureSettingsCallback implements Callback<COTemperatureResponse> {

	final ApiResponse response;
	/**
	 * The request body and token are kept so that GetCOTemperatureSettingsRetryListener can
	 * rebuild the identical call after the refresh.
	 */
	final JSONObject object;
	final String token;

	GetCOTemperatureSettingsCallback(ApiResponse response, JSONObject object, String token) {
		this.response = response;
		this.object = object;
		this.token = token;
	}

	@Override
	public void onFailure(Call<COTemperatureResponse> call, Throwable t) {
		if (response != null) {
			response.onFailed(t);
		}
	}

	@Override
	public void onResponse(Call<COTemperatureResponse> call, Response<COTemperatureResponse> response) {
		if (this.response != null) {
			switch (response.code()) {
				case 401:
					DeviceApiClient.refreshAccessToken(new GetCOTemperatureSettingsRetryListener(this));
					break;
				default:
					this.response.onSuccess(response);
			}
		}
	}
}
