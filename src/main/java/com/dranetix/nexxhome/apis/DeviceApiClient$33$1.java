package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$33$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$33 this$0;

    DeviceApiClient$33$1(DeviceApiClient$33 outer) {
        this.this$0 = outer;
    }

    @Override
    public void onRefresh() {
        // Resends with the captured json, token and callback after refresh.
        DeviceApiClient.getDeviceSharingInfo(this.this$0.val$json, this.this$0.val$token, this.this$0.val$callback);
    }

    @Override
    public void onFailed() {
        // If refresh fails the callback is never called.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
