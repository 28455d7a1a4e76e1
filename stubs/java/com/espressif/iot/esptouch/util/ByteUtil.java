// Stand-in for the unserved Esptouch smart-config library: string to bytes.
package com.espressif.iot.esptouch.util;

import java.nio.charset.StandardCharsets;

/**
 * Byte helpers for the smart-config data.
 */
public class ByteUtil {

    /**
     * The UTF-8 bytes of the string, as sent for the SSID and password.
     */
    public static byte[] getBytesByString(String string) {
        return string.getBytes(StandardCharsets.UTF_8);
    }
}
