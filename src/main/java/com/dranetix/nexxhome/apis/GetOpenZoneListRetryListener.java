/*
 * Resumes an open-zone list request after a token refresh by resending it with the owner's
 * ApiResponse, token and object. If the refresh fails, it only shows the alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class GetOpenZoneListRetryListener implements DeviceApiClient.RefreshTokenListener {

	final GetOpenZoneListCallback owner;

	GetOpenZoneListRetryListener(GetOpenZoneListCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onFailed() {
		NexxHomeApplication.get_instance().showUnAuthorizedAlert();
	}

	@Override
	public void onRefresh() {
		DeviceApiClient.getOpenZoneList(owner.response, owner.token, owner.object);
	}
}
