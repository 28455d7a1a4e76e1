/*
 * Passes the reply to a device option save to the caller's ApiResponse and treats only 200 as
 * success. A 401 refreshes the token and resends the same option. Any other status goes to
 * onFailed with the HTTP reason text.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.models.CommonJsonResponse;
import com.dranetix.nexxhome.models.DeviceOption;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SaveDeviceOptionCallback implements Callback<CommonJsonResponse> {

	ApiResponse response;
	String token;
	DeviceOption option;
	SaveDeviceOptionCallback(ApiResponse response, String token, DeviceOption option){
		this.response = response;
		this.token = token;
		this.option = option;
	}

	@Override
	public void onFailure(Call<CommonJsonResponse> call, Throwable t) {
		if (response != null) {
			response.onFailed(t);
		}
	}

	@Override
	public void onResponse(Call<CommonJsonResponse> call, Response<CommonJsonResponse> response) {
		if (this.response != null) {
			switch (response.code()) {
				case 401:
					DeviceApiClient.refreshAccessToken(new SaveDeviceOptionRetryListener(this));
					break;
				case 200:
					this.response.onSuccess(response);
					break;
				default:
					// response.message() is the HTTP status message. For example, a 500 whose
					// reason phrase is "Internal Server Error" becomes a Throwable carrying that
					// text.
					this.response.onFailed(new Throwable(response.message()));
			}
		}
	}
}
