/*
 * Gson model that extends the common envelope with two payloads read side by side from one reply:
 * the device list and the account's product info.
 */
package com.dranetix.nexxhome.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply with the user's registered devices in Result and the account's subscribed products in
 * AccountInfoResult. The whole reply is also cached as JSON under "offline_devices".
 */
public class DeviceListResponse extends CommonResponse {
    @SerializedName("Result")
    @Expose
    private List<HomeDevice> result;
    /**
     * A separate top-level key, so it stays null when the reply has only Result.
     */
    @SerializedName("AccountInfoResult")
    @Expose
    private AccountInfoResult accountInfoResult;

    public AccountInfoResult getAccountInfoResult() {
        return accountInfoResult;
    }

    public List<HomeDevice> getResult() {
        return result;
    }
}
