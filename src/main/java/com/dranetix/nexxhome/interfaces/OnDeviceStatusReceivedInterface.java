/*
 * Callback fired when a device's status has been received.
 */
package com.dranetix.nexxhome.interfaces;

public interface OnDeviceStatusReceivedInterface {
	void onDeviceStatusReceived();
}
