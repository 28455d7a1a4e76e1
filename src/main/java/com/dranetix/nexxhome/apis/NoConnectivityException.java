/*
 * An IOException whose getMessage always returns fixed no-connectivity text.
 */
package com.dranetix.nexxhome.apis;

import java.io.IOException;

public class NoConnectivityException extends IOException {

    @Override
    public String getMessage() {
        return "No connectivity exception";
    }

}
