/*
 * Reissues the timer query with the original callback's query object and device id after a
 * successful refresh. If the refresh fails it shows the unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class TimerQueryRefreshListener implements DeviceApiClient.RefreshTokenListener{
    final TimerQueryCallback outer;

    TimerQueryRefreshListener(TimerQueryCallback outer) {
        this.outer = outer;
    }
    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.getTimer(outer.jsonObject,outer.deviceId,outer.apiResponse);
    }
}
