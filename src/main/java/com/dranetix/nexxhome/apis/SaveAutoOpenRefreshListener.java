/*
 * After a successful token refresh, sends the auto-open setting again through saveAuoOpenSetting
 * using the callback's stored values. On refresh failure it shows the unauthorized alert instead.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class SaveAutoOpenRefreshListener implements DeviceApiClient.RefreshTokenListener {
    final SaveAutoOpenCallback outer;

    SaveAutoOpenRefreshListener(SaveAutoOpenCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.saveAuoOpenSetting(outer.autoOpen, outer.deviceId,outer.apiResponse);
    }
}
