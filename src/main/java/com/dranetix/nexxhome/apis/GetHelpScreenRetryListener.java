/*
 * Resumes a help screen request after a token refresh by calling getHelpScreen again with the
 * owner's ApiResponse and object. If the refresh fails, it only shows the alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class GetHelpScreenRetryListener implements DeviceApiClient.RefreshTokenListener {

	final GetHelpScreenCallback owner;

	GetHelpScreenRetryListener(GetHelpScreenCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onFailed() {
		NexxHomeApplication.get_instance().showUnAuthorizedAlert();
	}

	@Override
	public void onRefresh() {
		DeviceApiClient.getHelpScreen(owner.response, owner.object);
	}
}
