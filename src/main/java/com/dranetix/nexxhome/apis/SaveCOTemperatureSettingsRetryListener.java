/*
 * Runs after a token refresh for a CO/temperature settings save. On success it resends the save
 * using the owning SaveCOTemperatureSettingsCallback's object, token and ApiResponse. On failure
 * it only shows the unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class SaveCOTemperatureSettingsRetryListener implements DeviceApiClient.RefreshTokenListener {

	final SaveCOTemperatureSettingsCallback owner;

	SaveCOTemperatureSettingsRetryListener(SaveCOTemperatureSettingsCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onFailed() {
		NexxHomeApplication.get_instance().showUnAuthorizedAlert();
	}

	@Override
	public void onRefresh() {
		DeviceApiClient.saveCOTemperatureSettings(owner.object, owner.token, owner.response);
	}
}
