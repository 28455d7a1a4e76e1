/*
 * After a successful refresh, calls DeviceApiClient.saveHoldState with the owner's device id,
 * status result and callback, in that order. A failed refresh shows the unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class SaveHoldStateRefreshListener implements DeviceApiClient.RefreshTokenListener {
    final SaveHoldStateCallback owner;
    SaveHoldStateRefreshListener(SaveHoldStateCallback o) {
        this.owner = o;
    }
    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.saveHoldState(owner.deviceId, owner.result, owner.callback);
    }
}
