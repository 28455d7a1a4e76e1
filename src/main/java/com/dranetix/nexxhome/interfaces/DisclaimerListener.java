/*
 * Callback with two disclaimer actions: thanks and read.
 */
package com.dranetix.nexxhome.interfaces;

public interface DisclaimerListener {

	void onThanks();

	void onRead();
}
