/*
 * Starts a connect, authenticate and send chain for a BleAlarmConfig once a BLE device connects.
 * After a one-second wait WifiConnectAuthRunnable authenticates, and after success a second
 * one-second wait comes before the data string is sent. Connection failure and disconnect are only
 * logged with the device name, message and the config's Wi-Fi settings as JSON.
 */
package com.dranetix.nexxhome.fragments.adddevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.google.gson.Gson;
import com.dranetix.nexxhome.models.BleAlarmConfig;
import com.dranetix.nexxhome.utils.BLEManager;

import java.util.Timer;
import java.util.TimerTask;

class WifiConnectListener implements BLEManager.OnDeviceConnected {

    final com.dranetix.nexxhome.fragments.adddevice.SelectWiFiFragment fragment;
    final BleAlarmConfig config;
    final String data;

    WifiConnectListener(SelectWiFiFragment fragment, BleAlarmConfig config, String data) {
        this.fragment = fragment;
        this.config = config;
        this.data = data;
    }

    @Override
    public void onConnected(BluetoothDevice device, BluetoothGatt gatt) {
        // Without an activity nothing can be posted to the UI thread, so the chain is not started.
        if (fragment.mContext != null) {
            Timer timer = new Timer();
            TimerTask timerTask = new WifiConnectTimerTask(this);
            timer.schedule(timerTask, 1000);
        }
    }

    @Override
    public void onConnectionFailed(BluetoothDevice device, String message) {
        // Only logs; unlike the authentication failure paths, no dialog or toast is shown.
        fragment.setLog("Exception", "Connection failed " + fragment.bleDeviceName + " msg : " + message + " " + (new Gson().toJson(config.getWifi())), "", "");
    }

    @Override
    public void onDisconnected(BluetoothDevice device, String message) {

        fragment.setLog("Exception", "Disconnected " + fragment.bleDeviceName + " msg : " + message + " " + (new Gson().toJson(config.getWifi())), "", "");
    }
}
