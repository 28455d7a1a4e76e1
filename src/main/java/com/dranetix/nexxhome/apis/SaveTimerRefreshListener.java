/*
 * Replays a timer save with the callback's timer, device id and flag after the access token is
 * refreshed. A failed refresh shows the unauthorized alert and gives the caller no result.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class SaveTimerRefreshListener implements DeviceApiClient.RefreshTokenListener{
    final SaveTimerCallback outer;

    SaveTimerRefreshListener(SaveTimerCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.saveTimer(outer.timerInfo,outer.deviceId,outer.flag,outer.apiResponse);
    }
}
