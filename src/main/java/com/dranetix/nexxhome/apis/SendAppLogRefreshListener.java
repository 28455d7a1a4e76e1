/*
 * Resends the owner's AppLog through DeviceApiClient.sendLogs once the token is refreshed. If the
 * refresh fails, it shows the unauthorized alert instead.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class SendAppLogRefreshListener implements DeviceApiClient.RefreshTokenListener {
    final SendAppLogCallback owner;
    SendAppLogRefreshListener(SendAppLogCallback o) {
        this.owner = o;
    }
    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.sendLogs(owner.log, owner.callback);
    }
}
