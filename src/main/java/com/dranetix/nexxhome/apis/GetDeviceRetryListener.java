/*
 * Resumes a device request after a token refresh by resending it with the owner's token.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class GetDeviceRetryListener implements DeviceApiClient.RefreshTokenListener {

	final GetDeviceCallback owner;

	GetDeviceRetryListener(GetDeviceCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onFailed() {
		// owner.response is non-null here, because GetDeviceCallback creates this listener only
		// inside its null check. The caller is notified only when no alert was shown.
		if ( !NexxHomeApplication.get_instance().showUnAuthorizedAlert()) {
			owner.response.onFailed(new Throwable("unathurized"));
		}
	}

	@Override
	public void onRefresh() {
		DeviceApiClient.getDevice(owner.token, owner.response);
	}
}
