/*
 * Once a token refresh succeeds, sends the activation again with the owner's saved request, device
 * id and callback. If the refresh fails, it shows the app-wide unauthorized alert and never
 * notifies the caller's callback.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class ActivateDeviceRefreshListener implements DeviceApiClient.RefreshTokenListener {
    final ActivateDeviceCallback owner;
    ActivateDeviceRefreshListener(ActivateDeviceCallback o) {
        this.owner = o;
    }
    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.activateDevice(owner.request, owner.deviceId, owner.callback);
    }
}
