package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$34$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$34 this$0;

    DeviceApiClient$34$1(DeviceApiClient$34 outer) {
        this.this$0 = outer;
    }

    @Override
    public void onRefresh() {
        // Resends with the captured sharing info, token, flag and callback after refresh.
        DeviceApiClient.saveUpdateSharingInfo(this.this$0.val$sharingInfo, this.this$0.val$token, this.this$0.val$flag, this.this$0.val$callback);
    }

    @Override
    public void onFailed() {
        // If refresh fails the callback is never called.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
