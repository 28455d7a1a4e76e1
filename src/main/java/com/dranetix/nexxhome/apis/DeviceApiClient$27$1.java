package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$27$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$27 this$0;

    DeviceApiClient$27$1(DeviceApiClient$27 outer) {
        this.this$0 = outer;
    }

    @Override
    public void onRefresh() {
        // Resends the CO/temperature settings with the captured settings, token and callback.
        DeviceApiClient.saveCOTemperatureSettings(this.this$0.val$settings, this.this$0.val$token, this.this$0.val$callback);
    }

    @Override
    public void onFailed() {
        // If refresh fails the callback is never called.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
