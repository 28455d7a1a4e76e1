/*
 * Resends getDeviceInfo with the original json, device type and callback once refreshAccessToken
 * reports a renewed token after DeviceApiClient$32 saw a 401.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$32$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$32 outer;

    DeviceApiClient$32$1(DeviceApiClient$32 outer) {
        this.outer = outer;
    }

    @Override
    public void onRefresh() {
        // Resends with the captured json, device type and callback after refresh.
        DeviceApiClient.getDeviceInfo(this.outer.json, this.outer.deviceType, this.outer.callback);
    }

    @Override
    public void onFailed() {
        // On a failed refresh only the alert appears; the callback stays uncalled.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
