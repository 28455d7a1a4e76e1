/*
 * Resumes a getDevices call after a token refresh, keeping the original refresh flag.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class GetDevicesRetryListener implements DeviceApiClient.RefreshTokenListener {

	final GetDevicesCallback owner;

	GetDevicesRetryListener(GetDevicesCallback owner){
		this.owner = owner;
	}

	@Override
	public void onFailed() {
		// If showUnAuthorizedAlert returns false, the caller's ApiResponse, which is non-null
		// because GetDevicesCallback checked it, gets onFailed instead.
		if ( !NexxHomeApplication.get_instance().showUnAuthorizedAlert()) {
			owner.response.onFailed(new Throwable("unathurized"));
		}
	}

	@Override
	public void onRefresh() {
		DeviceApiClient.getDevices(owner.refresh, owner.response);
	}
}
