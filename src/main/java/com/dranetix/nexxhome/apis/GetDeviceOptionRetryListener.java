/*
 * Resumes a device option request after a token refresh by resending it with the owner's token,
 * object and ApiResponse. If the refresh fails, it only shows the unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class GetDeviceOptionRetryListener implements DeviceApiClient.RefreshTokenListener {

	final GetDeviceOptionCallback owner;

	GetDeviceOptionRetryListener(GetDeviceOptionCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onFailed() {
		NexxHomeApplication.get_instance().showUnAuthorizedAlert();
	}

	@Override
	public void onRefresh() {
		DeviceApiClient.getDeviceOption(owner.token, owner.object, owner.response);
	}
}
