package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$29$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$29 outer;

    DeviceApiClient$29$1(DeviceApiClient$29 outer) {
        this.outer = outer;
    }

    @Override
    public void onRefresh() {
        // Resends with the captured device info, device type and callback after refresh.
        DeviceApiClient.saveautoUpdateSettings(this.outer.deviceInfo, this.outer.deviceType, this.outer.callback);
    }

    @Override
    public void onFailed() {
        // If refresh fails the callback is never called.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
