/*
 * Posts the owner's saved PushTokenRequest again, with its callback, once the token refresh
 * succeeds. Otherwise it shows the app-wide unauthorized alert and leaves the callback uncalled.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class PushTokenRefreshListener implements DeviceApiClient.RefreshTokenListener {
    final PushTokenCallback owner;
    PushTokenRefreshListener(PushTokenCallback o) {
        this.owner = o;
    }
    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.postPushToken(owner.request, owner.callback);
    }
}
