/*
 * Listens for connectivity-related broadcasts, republishes reachability locally, and logs
 * network-type changes through CommonUtils and TraceUtil. Each instance remembers the last network
 * type it saw, so change detection is per instance. The static isConnected lets callers check
 * reachability directly, without waiting for a broadcast.
 */
package com.dranetix.nexxhome.snackbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.TraceUtil;

/**
 * Turns connectivity broadcasts into a local "com.dranetix.nexxhome.reachability" broadcast
 * carrying a boolean "connection". It also records each change of network type.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private ConnectivityReceiverListener mConnectivityReceiverListener;
    /**
     * Starts empty, so the first broadcast with an active network always counts as a change and is
     * recorded.
     */
    private String previousNetowokType="";

    public ConnectivityReceiver() {

    }

    public ConnectivityReceiver(ConnectivityReceiverListener connectivityReceiverListener) {
        mConnectivityReceiverListener = connectivityReceiverListener;
    }

    /**
     * Returns false when there is no active network; a network that is still connecting counts as
     * connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("Connectivity ", "onReceive().." + intent.getAction());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        Intent intent1;
        if (activeNetwork != null) {
            // The comparison ignores case, so types that differ only in case are not recorded as a
            // change.
            if(!previousNetowokType.equalsIgnoreCase(CommonUtils.networkType(context))){
                previousNetowokType=CommonUtils.networkType(context);
                CommonUtils.saveNetoworkHistory(previousNetowokType);
                TraceUtil.saveNormalLog("NetworkTrack","NetworkChange","","","Current Network: "+previousNetowokType);
            }
            Log.e("", "Network receiver " + activeNetwork.isConnected());
            intent1 = new Intent("com.dranetix.nexxhome.reachability");
            // The flag comes from CommonUtils.isConnected, not from the active network checked
            // above, so its value is whatever that helper reports.
            intent1.putExtra("connection", CommonUtils.isConnected(context));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
        } else {
            // With no active network the broadcast always carries false and the stored network
            // type is left as it was, so reconnecting to the same type is not logged again.
            intent1 = new Intent("com.dranetix.nexxhome.reachability");
            intent1.putExtra("connection", false);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);

        }
    }

    /**
     * Callback will be triggered when there is change in
     * network connection
     */
    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected, String name);
    }
}
