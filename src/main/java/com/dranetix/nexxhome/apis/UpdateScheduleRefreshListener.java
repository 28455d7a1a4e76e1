/*
 * Repeats the schedule update with the saved schedule, device id and flag once the token is
 * refreshed. On refresh failure it shows the unauthorized alert, and the original ApiResponse
 * receives nothing.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class UpdateScheduleRefreshListener implements DeviceApiClient.RefreshTokenListener {
    final UpdateScheduleCallback outer;

    UpdateScheduleRefreshListener(UpdateScheduleCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.updateSchedule(outer.scheduleInfo, outer.deviceId, outer.flag, outer.apiResponse);
    }
}
