/*
 * Passes an open-zone list reply to the caller's ApiResponse and treats only 200 as success. A 401
 * refreshes the token and retries with the saved token and object. Every other status goes to
 * onFailed.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.OpenZoneResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class GetOpenZoneListCallback implements Callback<OpenZoneResponse> {

	ApiResponse response;
	String token;
	JSONObject object;

	GetOpenZoneListCallback(ApiResponse response, String token, JSONObject object) {
		this.response = response;
		this.token = token;
		this.object = object;
	}

	@Override
	public void onFailure(Call<OpenZoneResponse> call, Throwable t) {
		if (response != null) {
			response.onFailed(t);
		}
	}

	@Override
	public void onResponse(Call<OpenZoneResponse> call, Response<OpenZoneResponse> response) {
		if (this.response != null) {
			switch (response.code()){
				case 401:
					DeviceApiClient.refreshAccessToken(new GetOpenZoneListRetryListener(this));
					break;
				case 200:
					this.response.onSuccess(response);
					break;
				// For example, a 403 or 500 ends here, so the caller's onSuccess only ever gets a
				// 200 response.
				default:
					this.response.onFailed(new Throwable());
			}
		}
	}
}
