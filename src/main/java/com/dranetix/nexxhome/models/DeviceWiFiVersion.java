package com.dranetix.nexxhome.models;


/**
 * Version reply of the device's access point. Only its arrival is used.
 */
public class DeviceWiFiVersion {
}
