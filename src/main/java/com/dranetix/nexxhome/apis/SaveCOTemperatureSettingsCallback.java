/*
 * Retrofit callback for saving CO and temperature settings. A 401 starts a token refresh with a
 * retry listener built from this object, every other status goes to the ApiResponse's onSuccess,
 * and transport failures go to onFailed.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.DeviceCOTemperatureSettings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the settings and token so the settings save can be replayed after a token refresh.
 */
class SaveCOTemperatureSettingsCallback implements Callback<CommonResponse> {

	final ApiResponse response;
	final DeviceCOTemperatureSettings object;
	/**
	 * Token captured when the request was built, kept beside the settings for the retry listener.
	 */
	final String token;

	SaveCOTemperatureSettingsCallback(ApiResponse response, DeviceCOTemperatureSettings object, String token) {
		this.response = response;
		this.object = object;
		this.token = token;
	}

	@Override
	public void onFailure(Call<CommonResponse> call, Throwable t) {
		if (response != null) {
			response.onFailed(t);
		}
	}

	@Override
	public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
		// The parameter named response shadows the field, so this.response is the ApiResponse and
		// response is the HTTP reply. A null ApiResponse drops the reply, and a 401 then starts no
		// refresh.
		if (this.response != null) {
			switch (response.code()) {
				case 401:
					DeviceApiClient.refreshAccessToken(new SaveCOTemperatureSettingsRetryListener(this));
					break;
				// Error statuses other than 401 are still delivered to onSuccess.
				default:
					this.response.onSuccess(response);
			}
		}
	}
}
