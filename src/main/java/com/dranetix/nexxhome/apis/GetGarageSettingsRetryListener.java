/*
 * Resumes a garage settings request after a token refresh by resending it with the owner's object,
 * token and ApiResponse. If the refresh fails, it only shows the unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class GetGarageSettingsRetryListener implements DeviceApiClient.RefreshTokenListener {

	final GetGarageSettingsCallback owner;

	GetGarageSettingsRetryListener(GetGarageSettingsCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onFailed() {
		NexxHomeApplication.get_instance().showUnAuthorizedAlert();
	}

	@Override
	public void onRefresh() {
		DeviceApiClient.getGarageSettings(owner.object, owner.token, owner.response);
	}
}
