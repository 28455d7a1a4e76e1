package com.dranetix.nexxhome.models;

import java.io.Serializable;

/**
 * One node of the device information the access point reports.
 */
public class Node implements Serializable {
}
