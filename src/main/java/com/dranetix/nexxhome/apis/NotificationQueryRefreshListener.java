/*
 * After DeviceApiClient refreshes the token, it reissues the notification query from the saved
 * callback state. When the refresh fails it shows the application's unauthorized alert, and the
 * caller's ApiResponse hears nothing.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class NotificationQueryRefreshListener implements DeviceApiClient.RefreshTokenListener{
    final NotificationQueryCallback outer;

    NotificationQueryRefreshListener(NotificationQueryCallback outer) {
        this.outer = outer;
    }
    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.getNotification(outer.jsonObject,outer.deviceId,outer.apiResponse);
    }
}
