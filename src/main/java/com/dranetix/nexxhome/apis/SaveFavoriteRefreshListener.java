/*
 * Saves the owner's FavoriteDevice again through DeviceApiClient.saveFavoriteDevice once the token
 * refresh succeeds. A failed refresh shows the unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class SaveFavoriteRefreshListener implements DeviceApiClient.RefreshTokenListener {
    final SaveFavoriteCallback owner;
    SaveFavoriteRefreshListener(SaveFavoriteCallback o) {
        this.owner = o;
    }
    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.saveFavoriteDevice(owner.device, owner.callback);
    }
}
