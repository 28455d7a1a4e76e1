/*
 * After the token is refreshed, passes the owner's saved ResetWiFiRequest, device id and callback
 * to DeviceApiClient.deleteDeviceWifi. If the refresh fails, it shows the unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class ResetWiFiRefreshListener implements DeviceApiClient.RefreshTokenListener {
    final ResetWiFiCallback owner;
    ResetWiFiRefreshListener(ResetWiFiCallback o) {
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
