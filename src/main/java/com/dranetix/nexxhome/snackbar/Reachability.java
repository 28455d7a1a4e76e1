/*
 * Asks ConnectivityManager for the active network and reports true only when one exists and is
 * connected; a network that is still connecting reads as unavailable.
 */
package com.dranetix.nexxhome.snackbar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the phone has a connected network right now. No active network counts as
 * unavailable.
 */
public class Reachability {

    public static boolean isNetworkingAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
