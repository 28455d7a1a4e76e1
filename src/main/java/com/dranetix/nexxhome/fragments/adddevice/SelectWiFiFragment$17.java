/*
 * Reacts to the result of a BLE connection in the Wi-Fi setup flow. A successful connection
 * schedules ConfigConnectTimerTask one second later, a failure posts ConfigConnectFailedRunnable
 * to the UI thread and logs, and a disconnect only logs. The fragment, config model and payload
 * are held here, and the tasks receive this object.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.dranetix.nexxhome.models.BleConfigModel;
import com.dranetix.nexxhome.utils.BLEManager;

import java.util.Timer;

class SelectWiFiFragment$17 implements BLEManager.OnDeviceConnected {
    final SelectWiFiFragment fragment;
    final BleConfigModel bleConfigModel;
    final String payload;

    SelectWiFiFragment$17(SelectWiFiFragment fragment, BleConfigModel bleConfigModel, String str) {
        this.fragment = fragment;
        this.bleConfigModel = bleConfigModel;
        this.payload = str;
    }

    public void onConnected(BluetoothDevice bluetoothDevice, BluetoothGatt bluetoothGatt) {
        if (this.fragment.mContext != null) {
            // The 1000 ms delay runs on a Timer background thread, not on the UI thread.
            new Timer().schedule(new ConfigConnectTimerTask(this), 1000);
        }
    }

    public void onConnectionFailed(BluetoothDevice bluetoothDevice, String str) {
        // The failure runnable is skipped while isChangeWiFi is set, but the log line below is
        // written in every case.
        if (!this.fragment.isChangeWiFi && this.fragment.mContext != null) {
            this.fragment.mContext.runOnUiThread(new ConfigConnectFailedRunnable(this, str));
        }
        this.fragment.setLog("Exception", "Connection failed " + this.fragment.bleDeviceName + " msg : " + str, "", "");
    }

    public void onDisconnected(BluetoothDevice bluetoothDevice, String str) {
        this.fragment.setLog("Exception", "Disconnected " + this.fragment.bleDeviceName + " msg : " + str, "", "");
    }
}
