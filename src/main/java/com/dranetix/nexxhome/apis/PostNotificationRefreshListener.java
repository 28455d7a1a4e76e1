/*
 * Replays a notification post once the token refresh succeeds, using the notification, device id
 * and flag held by the callback. If the refresh fails it shows the unauthorized alert without
 * calling the ApiResponse.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class PostNotificationRefreshListener implements DeviceApiClient.RefreshTokenListener{

    final PostNotificationCallback outer;

    PostNotificationRefreshListener(PostNotificationCallback outer) {
        this.outer = outer;
    }
    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.postNotification(outer.notification,outer.deviceId,outer.flag,outer.apiResponse);
    }
}
