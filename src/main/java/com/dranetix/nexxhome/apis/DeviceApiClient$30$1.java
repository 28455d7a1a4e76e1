package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$30$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$30 this$0;

    DeviceApiClient$30$1(DeviceApiClient$30 outer) {
        this.this$0 = outer;
    }

    @Override
    public void onRefresh() {
        // Resends with the captured device info, token and callback after refresh.
        DeviceApiClient.updateFirmaware(this.this$0.val$deviceInfo, this.this$0.val$token, this.this$0.val$callback);
    }

    @Override
    public void onFailed() {
        // If refresh fails the callback is never called.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
