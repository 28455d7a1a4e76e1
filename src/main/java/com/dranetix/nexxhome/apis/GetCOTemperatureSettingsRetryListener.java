/*
 * Runs after a token refresh for a CO/temperature settings call. On success it resends the call
 * with the owner's saved object, token and ApiResponse. On failure it shows the unauthorized alert
 * and does not call the ApiResponse.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class GetCOTemperatureSettingsRetryListener implements DeviceApiClient.RefreshTokenListener {

	final GetCOTemperatureSettingsCallback owner;

	GetCOTemperatureSettingsRetryListener(GetCOTemperatureSettingsCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onFailed() {
		NexxHomeApplication.get_instance().showUnAuthorizedAlert();
	}

	@Override
	public void onRefresh() {
		DeviceApiClient.getCOTemperatureSettings(owner.object, owner.token, owner.response);
	}
}
