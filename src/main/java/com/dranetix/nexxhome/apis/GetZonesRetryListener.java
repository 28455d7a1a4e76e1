/*
 * Resumes a zones request after a token refresh by resending it with the owner's saved arguments.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class GetZonesRetryListener implements DeviceApiClient.RefreshTokenListener {

	final GetZonesCallback owner;

	GetZonesRetryListener(GetZonesCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onFailed() {
		// Unlike the other retry listeners, this one always shows the alert and also reports
		// onFailed to a non-null ApiResponse.
		NexxHomeApplication.get_instance().showUnAuthorizedAlert();
		if (owner.response != null) {
			owner.response.onFailed(new Throwable("error"));
		}
	}

	@Override
	public void onRefresh() {
		DeviceApiClient.getZones(owner.response, owner.token, owner.object);
	}
}
