/*
 * Callbacks reporting BLE request results and data-send outcomes, each with a success flag.
 */
package com.dranetix.nexxhome.utils;

public interface OnBLEListener {
    void onResponse(boolean isSuccess, BLEManager.BLERequestType type, String response);

    void onDataSendResponse(boolean isSuccess, String type);
}
