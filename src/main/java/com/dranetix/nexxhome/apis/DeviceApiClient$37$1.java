/*
 * Resends getSmartSkillEnableSetting with the original json and callback once the refresh that
 * DeviceApiClient$37 asked for on a 401 succeeds; a failed refresh shows the unauthorized alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$37$1 implements DeviceApiClient.RefreshTokenListener {
    final DeviceApiClient$37 outer;

    DeviceApiClient$37$1(DeviceApiClient$37 outer) {
        this.outer = outer;
    }

    @Override
    public void onRefresh() {
        // Takes no device type, only the captured json and callback.
        DeviceApiClient.getSmartSkillEnableSetting(this.outer.json, this.outer.callback);
    }

    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
