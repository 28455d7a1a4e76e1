/*
 * Resends the owner's DeviceLog through DeviceApiClient.sendLogs after the token refresh. If the
 * refresh fails, it shows the unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class SendLogRefreshListener implements DeviceApiClient.RefreshTokenListener {
    final SendLogCallback owner;
    SendLogRefreshListener(SendLogCallback o) {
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
