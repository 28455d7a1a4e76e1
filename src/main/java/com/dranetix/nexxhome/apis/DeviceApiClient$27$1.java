/*
 * Refresh listener that replays a CO and temperature settings save after a 401. It reads the
 * settings, device type and callback from the callback object it holds.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class DeviceApiClient$27$1 implements DeviceApiClient.RefreshTokenListener {
    /**
     * The callback that received the 401; its fields are read at replay time.
     */
    final DeviceApiClient$27 outer;

    DeviceApiClient$27$1(DeviceApiClient$27 outer) {
        this.outer = outer;
    }

    @Override
    public void onRefresh() {
        // Resends the CO/temperature settings with the captured settings, device type and callback.
        DeviceApiClient.saveCOTemperatureSettings(this.outer.settings, this.outer.deviceType, this.outer.callback);
    }

    @Override
    public void onFailed() {
        // If refresh fails the callback is never called.
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }
}
