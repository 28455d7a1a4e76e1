/*
 * Resumes a device option save after a token refresh by resending the owner's token, option and
 * ApiResponse. If the refresh fails, it only shows the unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class SaveDeviceOptionRetryListener implements DeviceApiClient.RefreshTokenListener {

	final SaveDeviceOptionCallback owner;
	SaveDeviceOptionRetryListener(SaveDeviceOptionCallback owner){
		this.owner = owner;
	}

	@Override
	public void onFailed() {
		NexxHomeApplication.get_instance().showUnAuthorizedAlert();
	}

	@Override
	public void onRefresh() {
		DeviceApiClient.saveDeviceOption(owner.token, owner.option, owner.response);
	}
}
