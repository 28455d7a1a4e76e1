package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$28$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$28 this$0;

    DeviceApiClient$28$1(DeviceApiClient$28 outer) {
        this.this$0 = outer;
    }

    @Override
    public void onRefresh() {
        // Resends with the captured summary, token and callback after refresh.
        DeviceApiClient.saveGarageSettings(this.this$0.val$summery, this.this$0.val$token, this.this$0.val$callback);
    }

    @Override
    public void onFailed() {
        // If refresh fails the callback is never called.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
