/*
 * Callback for receiving a location fix or an error message.
 */
package com.dranetix.nexxhome.interfaces;

import android.location.Location;

public interface ApplicationLocationListener {

	public void onLocation(Location location);

	public void onError(String errorMessage);
}
