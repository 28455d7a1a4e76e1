/*
 * Repeats the delete with the owner's request, device id and callback once the token is refreshed.
 * A failed refresh ends in the unauthorized alert instead, and the callback hears nothing.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeleteDeviceRefreshListener implements DeviceApiClient.RefreshTokenListener {
    final DeleteDeviceCallback owner;
    DeleteDeviceRefreshListener(DeleteDeviceCallback o) {
        this.owner = o;
    }
    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.deleteDevice(owner.request, owner.deviceId, owner.callback);
    }
}
