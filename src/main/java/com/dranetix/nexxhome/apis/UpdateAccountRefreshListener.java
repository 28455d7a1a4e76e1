/*
 * When the token refresh succeeds, calls DeviceApiClient.updateAccount again with the owner's
 * request and callback. If it fails, it shows the app-wide unauthorized alert and leaves the
 * callback uncalled.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class UpdateAccountRefreshListener implements DeviceApiClient.RefreshTokenListener {
    final UpdateAccountCallback owner;
    UpdateAccountRefreshListener(UpdateAccountCallback o) {
        this.owner = o;
    }
    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.updateAccount(owner.request, owner.callback);
    }
}
