package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$36$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$36 this$0;

    DeviceApiClient$36$1(DeviceApiClient$36 outer) {
        this.this$0 = outer;
    }

    @Override
    public void onRefresh() {
        // Calls getDeviceSharingInfo with the captured json, token and callback.
        DeviceApiClient.getDeviceSharingInfo(this.this$0.val$json, this.this$0.val$token, this.this$0.val$callback);
    }

    @Override
    public void onFailed() {
        // If refresh fails the callback is never called.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
