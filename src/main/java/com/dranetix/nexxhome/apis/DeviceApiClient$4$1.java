/*
 * Invoked after DeviceApiClient$4 gets a 401 and requests a token refresh; success resends
 * deleteAccount with the same callback and account, and failure shows the unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$4$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$4 outer;

    DeviceApiClient$4$1(DeviceApiClient$4 outer) {
        this.outer = outer;
    }

    @Override
    public void onRefresh() {
        // Resends deleteAccount with the captured callback and account.
        DeviceApiClient.deleteAccount(this.outer.callback, this.outer.account);
    }

    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
