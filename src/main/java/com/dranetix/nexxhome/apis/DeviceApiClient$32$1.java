package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$32$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$32 this$0;

    DeviceApiClient$32$1(DeviceApiClient$32 outer) {
        this.this$0 = outer;
    }

    @Override
    public void onRefresh() {
        // Resends with the captured json, token and callback after refresh.
        DeviceApiClient.getDeviceInfo(this.this$0.val$json, this.this$0.val$token, this.this$0.val$callback);
    }

    @Override
    public void onFailed() {
        // If refresh fails the callback is never called.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
