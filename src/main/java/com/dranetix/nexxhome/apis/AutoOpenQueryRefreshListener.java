/*
 * Finishes the 401 path of AutoOpenQueryCallback. After a successful token refresh it resends the
 * auto-open query with the callback's saved arguments. If the refresh fails it shows the app-wide
 * unauthorized alert instead.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class AutoOpenQueryRefreshListener implements DeviceApiClient.RefreshTokenListener{
    final AutoOpenQueryCallback outer;

    AutoOpenQueryRefreshListener(AutoOpenQueryCallback outer) {
        this.outer = outer;
    }
    @Override
    public void onFailed() {
        // The caller's ApiResponse gets no callback on this path.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.getAutoOpen(outer.jsonObject,outer.deviceId,outer.apiResponse);
    }
}
