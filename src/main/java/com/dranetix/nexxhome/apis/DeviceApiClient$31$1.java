package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$31$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$31 this$0;

    DeviceApiClient$31$1(DeviceApiClient$31 outer) {
        this.this$0 = outer;
    }

    @Override
    public void onRefresh() {
        // Resends with the captured device list, token and callback after refresh.
        DeviceApiClient.updateBatteryStatus(this.this$0.val$deviceInfoList, this.this$0.val$token, this.this$0.val$callback);
    }

    @Override
    public void onFailed() {
        // If refresh fails the callback is never called.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
