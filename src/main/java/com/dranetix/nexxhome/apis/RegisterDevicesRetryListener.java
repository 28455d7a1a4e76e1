/*
 * Resumes a device batch registration after a token refresh by resending the owner's devices,
 * token and ApiResponse. If the refresh fails, it only shows the unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class RegisterDevicesRetryListener implements DeviceApiClient.RefreshTokenListener {

	final RegisterDevicesCallback owner;

	RegisterDevicesRetryListener(RegisterDevicesCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onFailed() {
		NexxHomeApplication.get_instance().showUnAuthorizedAlert();
	}

	@Override
	public void onRefresh() {
		DeviceApiClient.registerDevices(owner.devices, owner.token, owner.response);
	}
}
