package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$30$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$30 outer;

    DeviceApiClient$30$1(DeviceApiClient$30 outer) {
        this.outer = outer;
    }

    @Override
    public void onRefresh() {
        // Resends with the captured device info, device type and callback after refresh.
        DeviceApiClient.updateFirmaware(this.outer.deviceInfo, this.outer.deviceType, this.outer.callback);
    }

    @Override
    public void onFailed() {
        // If refresh fails the callback is never called.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
