/*
 * Handles the outcome of the token refresh that DeviceApiClient$33 started on a 401: success
 * resends getDeviceSharingInfo with the first call's arguments, and failure shows the unauthorized
 * alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$33$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$33 outer;

    DeviceApiClient$33$1(DeviceApiClient$33 outer) {
        this.outer = outer;
    }

    @Override
    public void onRefresh() {
        // Resends with the captured json, device type and callback after refresh.
        DeviceApiClient.getDeviceSharingInfo(this.outer.json, this.outer.deviceType, this.outer.callback);
    }

    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
