/*
 * Retries a device Wi-Fi save once a token refresh succeeds, reading the request object, device id
 * and listener back from its callback. If the refresh fails it only shows the unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class SaveDeviceWifiRefreshListener implements DeviceApiClient.RefreshTokenListener{

    final SaveDeviceWifiCallback outer;

    SaveDeviceWifiRefreshListener(SaveDeviceWifiCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.saveDeviceWifi(outer.jsonObject,outer.deviceId,outer.apiResponse);
    }
}
