/*
 * Resumes a single garage device registration after a token refresh by resending the owner's
 * device, token and ApiResponse. If the refresh fails, it only shows the unauthorized alert to the
 * user.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class RegisterGarageDeviceRetryListener implements DeviceApiClient.RefreshTokenListener {

	final RegisterGarageDeviceCallback owner;

	RegisterGarageDeviceRetryListener(RegisterGarageDeviceCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onFailed() {
		NexxHomeApplication.get_instance().showUnAuthorizedAlert();
	}

	@Override
	public void onRefresh() {
		DeviceApiClient.registerGarageDevice(owner.device, owner.token, owner.response);
	}
}
