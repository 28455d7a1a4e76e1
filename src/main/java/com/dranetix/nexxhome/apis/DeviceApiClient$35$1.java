package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$35$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$35 this$0;

    DeviceApiClient$35$1(DeviceApiClient$35 outer) {
        this.this$0 = outer;
    }

    @Override
    public void onRefresh() {
        // Resends with the captured sharing info, token, flag and callback.
        DeviceApiClient.updateSharingInfo(this.this$0.val$sharingInfo, this.this$0.val$token, this.this$0.val$flag, this.this$0.val$callback);
    }

    @Override
    public void onFailed() {
        // If refresh fails the callback is never called.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
