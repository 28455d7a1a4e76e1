package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$37$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$37 this$0;

    DeviceApiClient$37$1(DeviceApiClient$37 outer) {
        this.this$0 = outer;
    }

    @Override
    public void onRefresh() {
        // Takes no token, only the captured json and callback.
        DeviceApiClient.getSmartSkillEnableSetting(this.this$0.val$json, this.this$0.val$callback);
    }

    @Override
    public void onFailed() {
        // If refresh fails the callback is never called.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
