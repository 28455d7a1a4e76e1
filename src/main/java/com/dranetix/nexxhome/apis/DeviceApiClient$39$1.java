/*
 * Listener that DeviceApiClient$39 hands to refreshAccessToken on a 401. When the refresh succeeds
 * it resends saveIntegrationSetting with the stored summary, device type and flag; when it fails
 * it shows the unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$39$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$39 outer;

    DeviceApiClient$39$1(DeviceApiClient$39 outer) {
        this.outer = outer;
    }

    @Override
    public void onRefresh() {
        // Resends with the captured summary, device type, flag and callback after refresh.
        DeviceApiClient.saveIntegrationSetting(this.outer.summery, this.outer.deviceType, this.outer.flag, this.outer.callback);
    }

    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
