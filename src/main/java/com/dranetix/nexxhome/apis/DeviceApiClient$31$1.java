package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$31$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$31 outer;

    DeviceApiClient$31$1(DeviceApiClient$31 outer) {
        this.outer = outer;
    }

    @Override
    public void onRefresh() {
        // Resends with the captured device list, device type and callback after refresh.
        DeviceApiClient.updateBatteryStatus(this.outer.deviceInfoList, this.outer.deviceType, this.outer.callback);
    }

    @Override
    public void onFailed() {
        // If refresh fails the callback is never called.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
