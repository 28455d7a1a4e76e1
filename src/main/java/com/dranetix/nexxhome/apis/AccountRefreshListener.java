/*
 * Token refresh listener tied to one account deletion. It takes the callback and account from the
 * object that received the 401.
 */
package com.dranetix.nexxhome.apis;

import com.dranetix.nexxhome.NexxHomeApplication;

/**
 * Sends the account delete again with the owner's account and apiResponse after a token refresh.
 * If the refresh fails, only the unauthorized alert shows.
 */
class AccountRefreshListener implements DeviceApiClient.RefreshTokenListener {
    /**
     * The callback object of the delete that was refused; its fields are read only when the resend
     * runs.
     */
    final AccountCallback owner;

    AccountRefreshListener(AccountCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onFailed() {
        NexxHomeApplication.get_instance().showUnAuthorizedAlert();
    }

    @Override
    public void onRefresh() {
        DeviceApiClient.deleteAccount(owner.apiResponse, owner.account);
    }
}
