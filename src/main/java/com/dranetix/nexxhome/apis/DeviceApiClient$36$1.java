/*
 * Runs once the token refresh that DeviceApiClient$36 requested on a 401 finishes; success resends
 * getDeviceSharingInfo with the stored json and device type, and failure shows the unauthorized
 * alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$36$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$36 outer;

    DeviceApiClient$36$1(DeviceApiClient$36 outer) {
        this.outer = outer;
    }

    @Override
    public void onRefresh() {
        // Calls getDeviceSharingInfo with the captured json, device type and callback.
        DeviceApiClient.getDeviceSharingInfo(this.outer.json, this.outer.deviceType, this.outer.callback);
    }

    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
