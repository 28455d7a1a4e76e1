/*
 * Completes the 401 path of PostScheduleInfoCallback. On a refreshed token it posts the same
 * schedule info again. On refresh failure it shows the unauthorized alert, and the original
 * ApiResponse receives no result.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class PostScheduleInfoRefreshListener implements DeviceApiClient.RefreshTokenListener {
    final PostScheduleInfoCallback outer;

    PostScheduleInfoRefreshListener(PostScheduleInfoCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.postScheduleInfo(outer.scheduleInfo, outer.deviceId, outer.apiResponse);
    }
}
