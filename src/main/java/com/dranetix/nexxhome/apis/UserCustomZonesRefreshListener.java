/*
 * Reruns the custom zones lookup for the callback's saved device id once the access token is
 * refreshed. If the refresh fails it shows the app-wide unauthorized alert and the caller gets no
 * reply.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class UserCustomZonesRefreshListener implements DeviceApiClient.RefreshTokenListener{
    final UserCustomZonesCallback outer;

    UserCustomZonesRefreshListener(UserCustomZonesCallback outer) {
        this.outer = outer;
    }
    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.getUserCustomZones(outer.deviceId,outer.apiResponse);
    }
}
