/*
 * Once the token refresh succeeds, sends the owner's Feedback again through
 * DeviceApiClient.sendFeedback with the original callback. A failed refresh shows the unauthorized
 * alert.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

class SendFeedbackRefreshListener implements DeviceApiClient.RefreshTokenListener {
    final SendFeedbackCallback owner;
    SendFeedbackRefreshListener(SendFeedbackCallback o) {
        this.owner = o;
    }
    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.sendFeedback(owner.feedback, owner.callback);
    }
}
