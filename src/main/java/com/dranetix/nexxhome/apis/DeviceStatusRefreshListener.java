/*
 * Repeats the status request through DeviceApiClient.getDeviceStatus, using the owner's saved
 * JSON, device id and callback, once the token is refreshed. A refresh failure shows the
 * unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceStatusRefreshListener implements DeviceApiClient.RefreshTokenListener {
    final DeviceStatusCallback owner;
    DeviceStatusRefreshListener(DeviceStatusCallback o) {
        this.owner = o;
    }
    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.getDeviceStatus(owner.json, owner.deviceId, owner.callback);
    }
}
