/*
 * Listener for the token refresh that DeviceApiClient$35 starts on a 401; after a successful
 * refresh it resends updateSharingInfo, and after a failed one it shows the unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$35$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$35 outer;

    DeviceApiClient$35$1(DeviceApiClient$35 outer) {
        this.outer = outer;
    }

    @Override
    public void onRefresh() {
        // Resends with the captured sharing info, device type, flag and callback.
        DeviceApiClient.updateSharingInfo(this.outer.sharingInfo, this.outer.deviceType, this.outer.flag, this.outer.callback);
    }

    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
