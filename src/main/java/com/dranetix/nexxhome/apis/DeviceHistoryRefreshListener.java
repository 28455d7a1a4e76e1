/*
 * After a successful token refresh, asks DeviceApiClient.getDeviceHistory again with the owner's
 * JSON body, device id and callback. A failed refresh shows the unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceHistoryRefreshListener implements DeviceApiClient.RefreshTokenListener {
    final DeviceHistoryCallback owner;
    DeviceHistoryRefreshListener(DeviceHistoryCallback o) {
        this.owner = o;
    }

    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.getDeviceHistory(owner.json, owner.deviceId, owner.callback);
    }
}
