/*
 * Resends the zone post with the callback's saved zones and device id after a successful token
 * refresh. If the refresh fails it shows the app-wide unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class PostZoneRefreshListener implements DeviceApiClient.RefreshTokenListener{
    final PostZoneCallback outer;

    PostZoneRefreshListener(PostZoneCallback outer) {
        this.outer = outer;
    }
    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.postZone(outer.zonesPost,outer.deviceId,outer.apiResponse);
    }
}
