package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$39$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$39 this$0;

    DeviceApiClient$39$1(DeviceApiClient$39 outer) {
        this.this$0 = outer;
    }

    @Override
    public void onRefresh() {
        // Resends with the captured summary, token, flag and callback after refresh.
        DeviceApiClient.saveIntegrationSetting(this.this$0.val$summery, this.this$0.val$token, this.this$0.val$flag, this.this$0.val$callback);
    }

    @Override
    public void onFailed() {
        // If refresh fails the callback is never called.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
