/*
 * Delivers a zones reply to the caller's ApiResponse. On a 401 it refreshes the token, and
 * GetZonesRetryListener repeats the request. Every other status, errors included, reaches
 * onSuccess.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.ZonesResult;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class GetZonesCallback implements Callback<ZonesResult> {

	ApiResponse response;
	String token;
	/**
	 * The token and request object are kept so that the retry can call getZones again with the
	 * same arguments.
	 */
	JSONObject object;

	GetZonesCallback(ApiResponse response, String token, JSONObject object) {
		this.response = response;
		this.token = token;
		this.object = object;
	}

	@Override
	public void onFailure(Call<ZonesResult> call, Throwable t) {
		if (response != null) {
			response.onFailed(t);
		}
	}

	@Override
	public void onResponse(Call<ZonesResult> call, Response<ZonesResult> response) {
		if (this.response != null) {
			switch (response.code()){
				case 401:
					DeviceApiClient.refreshAccessToken(new GetZonesRetryListener(this));
					break;
				default:
					this.response.onSuccess(response);
			}
		}
	}
}
