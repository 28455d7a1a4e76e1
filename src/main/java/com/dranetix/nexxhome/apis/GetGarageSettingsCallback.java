/*
 * Routes a garage settings summary reply to the caller's ApiResponse. Transport errors go to
 * onFailed, and a 401 starts a token refresh and retry. Every other status, errors included, goes
 * to onSuccess.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.SettingSummeryResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class GetGarageSettingsCallback implements Callback<SettingSummeryResponse> {

	final ApiResponse response;
	/**
	 * The request object and token are kept so that GetGarageSettingsRetryListener can resend the
	 * identical request once the token is refreshed.
	 */
	final JSONObject object;
	final String token;

	GetGarageSettingsCallback(ApiResponse response, JSONObject object, String token) {
		this.response = response;
		this.object = object;
		this.token = token;
	}

	@Override
	public void onFailure(Call<SettingSummeryResponse> call, Throwable t) {
		if (response != null) {
			response.onFailed(t);
		}
	}

	@Override
	public void onResponse(Call<SettingSummeryResponse> call, Response<SettingSummeryResponse> response) {
		if (this.response != null) {
			switch (response.code()) {
				case 401:
					DeviceApiClient.refreshAccessToken(new GetGarageSettingsRetryListener(this));
					break;
				default:
					this.response.onSuccess(response);
			}
		}
	}
}
