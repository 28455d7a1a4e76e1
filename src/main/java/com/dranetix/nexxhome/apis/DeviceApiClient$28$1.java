/*
 * After DeviceApiClient$28 sees a 401 and a token refresh succeeds, this listener resends
 * saveGarageSettings with the original arguments; when the refresh fails, it shows the
 * unauthorized alert instead.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$28$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$28 outer;

    DeviceApiClient$28$1(DeviceApiClient$28 outer) {
        this.outer = outer;
    }

    @Override
    public void onRefresh() {
        // Resends with the captured summary, device type and callback after refresh.
        DeviceApiClient.saveGarageSettings(this.outer.summery, this.outer.deviceType, this.outer.callback);
    }

    @Override
    public void onFailed() {
        // The waiting callback is not told of this failure.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
