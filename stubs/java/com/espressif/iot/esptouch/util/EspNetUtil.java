// Stand-in for the unserved Esptouch smart-config library: BSSID parsing.
package com.espressif.iot.esptouch.util;

/**
 * Network helpers for the smart-config data.
 */
public class EspNetUtil {

    /**
     * Turns a BSSID such as "aa:bb:cc:dd:ee:ff" into its 6 bytes.
     */
    public static byte[] parseBssid2bytes(String bssid) {
        String[] parts = bssid.split(":");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}
