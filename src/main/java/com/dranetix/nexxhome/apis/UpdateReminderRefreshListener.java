/*
 * After a successful token refresh, calls DeviceApiClient.updateReminder with the owner's
 * notification, device id and callback. A refresh failure shows the unauthorized alert, and the
 * original callback is never told.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class UpdateReminderRefreshListener implements DeviceApiClient.RefreshTokenListener {
    final UpdateReminderCallback owner;
    UpdateReminderRefreshListener(UpdateReminderCallback o) {
        this.owner = o;
    }
    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.updateReminder(owner.notification, owner.deviceId, owner.callback);
    }
}
