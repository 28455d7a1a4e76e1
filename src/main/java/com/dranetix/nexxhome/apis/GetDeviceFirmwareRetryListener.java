/*
 * Resumes a firmware request after a token refresh by resending it with the owner's token, object
 * and ApiResponse. If the refresh fails, it only shows the unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class GetDeviceFirmwareRetryListener implements DeviceApiClient.RefreshTokenListener {
	final GetDeviceFirmwareCallback owner;

	GetDeviceFirmwareRetryListener(GetDeviceFirmwareCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onFailed() {
		NexxHomeApplication.get_instance().showUnAuthorizedAlert();
	}

	@Override
	public void onRefresh() {
		DeviceApiClient.getDeviceFirmware(owner.token, owner.object, owner.response);
	}
}
