// Stand-in for the unserved Esptouch smart-config library: one configured device.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

/**
 * A device that took the Wi-Fi credentials: its BSSID (hex digits, no separators) and address.
 */
public interface IEsptouchResult {

    /**
     * The library's result interface also declares isSuc and isCancelled.
     */
    String getBssid();

    InetAddress getInetAddress();
}
