/*
 * Completes the 401 handling of DeviceApiClient$38. After a successful token refresh it resends
 * getIntegrationSetting with the first call's json, device type and callback; otherwise it shows
 * the unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$38$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$38 outer;

    DeviceApiClient$38$1(DeviceApiClient$38 outer) {
        this.outer = outer;
    }

    @Override
    public void onRefresh() {
        // Resends with the captured json, device type and callback after refresh.
        DeviceApiClient.getIntegrationSetting(this.outer.json, this.outer.deviceType, this.outer.callback);
    }

    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
