/*
 * A one-method listener interface whose onLogoutCancel takes no arguments and returns nothing.
 */
package com.dranetix.nexxhome.activities;

/**
 * Callback for when a pending logout is cancelled.
 */

public interface OnLogoutChange {

    public void onLogoutCancel();
}
