/*
 * When the token refresh succeeds, calls DeviceApiClient.deleteDeviceWifi again with the owner's
 * saved ResetWiFiRequest, device id and callback. When it fails, it shows the unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeleteWiFiRefreshListener implements DeviceApiClient.RefreshTokenListener {
    final DeleteWiFiCallback owner;
    DeleteWiFiRefreshListener(DeleteWiFiCallback o) {
        this.owner = o;
    }
    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.deleteDeviceWifi(owner.request, owner.deviceId, owner.callback);
    }
}
