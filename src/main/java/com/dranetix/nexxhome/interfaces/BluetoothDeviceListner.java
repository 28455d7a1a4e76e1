/*
 * Callback set for a Bluetooth LE flow: feature errors, scan results and failures, connection
 * changes, and the outcome of each request sent, tagged with its BLEManager request type.
 */
package com.dranetix.nexxhome.interfaces;

import android.bluetooth.BluetoothDevice;

import com.dranetix.nexxhome.utils.BLEManager;

public interface BluetoothDeviceListner {
	void onBluetoothFeatureError(String error);

	void onBluetoothDeviceFound(BluetoothDevice device);

	void onBluetoothDeviceConnected(BluetoothDevice bluetoothDevice);

	void onBluetoothDeviceDisconnected(BluetoothDevice bluetoothDevice, String respString);

	void onBluetoothConnectionFailed(BluetoothDevice bluetoothDevice, String error);

	void onBluetoothResponse(BluetoothDevice bluetoothDevice, boolean success, BLEManager.BLERequestType requestType, String error);

	void onBluetoothScanFailed(String error);
}
