package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$4$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$4 this$0;

    DeviceApiClient$4$1(DeviceApiClient$4 outer) {
        this.this$0 = outer;
    }

    @Override
    public void onRefresh() {
        // Resends deleteAccount with the captured callback and account.
        DeviceApiClient.deleteAccount(this.this$0.val$callback, this.this$0.val$account);
    }

    @Override
    public void onFailed() {
        // If refresh fails the callback is never called.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
