package com.dranetix.nexxhome.models;

import java.io.Serializable;

/**
 * Firmware part of the device information the access point reports.
 */
public class Firmware implements Serializable {
}
