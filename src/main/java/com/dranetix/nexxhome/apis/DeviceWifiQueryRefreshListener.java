/*
 * Replays a device Wi-Fi query after its token refresh succeeds, reusing the original callback's
 * arguments. If the refresh fails it falls back to the application's unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceWifiQueryRefreshListener implements DeviceApiClient.RefreshTokenListener {
    final DeviceWifiQueryCallback outer;

    DeviceWifiQueryRefreshListener(DeviceWifiQueryCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onFailed() {
        // The waiting ApiResponse is never notified here; only the alert appears.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.getDeviceWifi(outer.jsonObject,outer.deviceId,outer.apiResponse);
    }
}
