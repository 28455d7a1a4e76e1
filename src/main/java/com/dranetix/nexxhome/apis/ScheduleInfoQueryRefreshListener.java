/*
 * Completes the 401 path of ScheduleInfoQueryCallback. Once the token is refreshed it repeats the
 * schedule info query from the saved arguments. When the refresh fails it shows the unauthorized
 * alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class ScheduleInfoQueryRefreshListener implements DeviceApiClient.RefreshTokenListener{
    final ScheduleInfoQueryCallback outer;

    ScheduleInfoQueryRefreshListener(ScheduleInfoQueryCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onFailed() {
        // No result reaches the original ApiResponse on this path.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.getScheduleInfo(outer.jsonObject,outer.deviceId,outer.apiResponse);
    }
}
