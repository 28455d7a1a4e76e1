/*
 * Delivers the help screen reply to the caller's ApiResponse. On a 401 it refreshes the token and
 * repeats the request. Any other status goes to onSuccess.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.HelpScreens;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class GetHelpScreenCallback implements Callback<HelpScreens> {

	ApiResponse response;
	/**
	 * Only the request object is kept, because the retry calls getHelpScreen with the ApiResponse
	 * and this object and passes no token.
	 */
	JSONObject object;

	GetHelpScreenCallback(ApiResponse response, JSONObject object) {
		this.response = response;
		this.object = object;
	}

	@Override
	public void onFailure(Call<HelpScreens> call, Throwable t) {
		if (response != null) {
			response.onFailed(t);
		}
	}

	@Override
	public void onResponse(Call<HelpScreens> call, Response<HelpScreens> response) {
		if (this.response != null) {
			switch (response.code()){
				case 401:
					DeviceApiClient.refreshAccessToken(new GetHelpScreenRetryListener(this));
					break;
				default:
					this.response.onSuccess(response);
			}
		}
	}
}
