/*
 * Pins the app process to a network: one shared NetworkCallback binds the process to each network
 * its registered request reports available, so traffic then uses that transport. The two switch
 * methods register that callback for Wi-Fi only or cellular only. unregisterForcefullyWiFi swaps
 * the request for one that accepts either transport with internet. Each registering method
 * refreshes the shared connectivityManager field first, and the callback reads that field.
 * isOnline and removeWiFi stand apart, checking for any connected network and deleting saved Wi-Fi
 * configurations.
 */
package com.dranetix.nexxhome.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.dranetix.nexxhome.NexxHomeApplication;

import java.util.List;

public class NetworkUtil {

    /**
     * Lazily created shared instance, so all callers share one callback and one manager field.
     */
    public static NetworkUtil refrence;

    public static NetworkUtil getInstance(){
        if(refrence == null){
            refrence = new NetworkUtil();
        }
        return refrence;
    }

    public void unregisterForcefullyWiFi(){
        // The callback must already be registered, since unregistering an unknown callback throws
        // IllegalArgumentException. It is then re-registered for a network with internet over
        // Wi-Fi or cellular, because several transport types in one request match any one of them.
        this.connectivityManager = ((ConnectivityManager)NexxHomeApplication.get_instance().getSystemService(Context.CONNECTIVITY_SERVICE));

        NetworkRequest nr = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();

        if(connectivityManager!=null) {
            connectivityManager.unregisterNetworkCallback(callback);
            connectivityManager.registerNetworkCallback(nr, callback);
        }
    }

    public void forcefullySwitchOWiFiToWIFI(){
        this.connectivityManager = ((ConnectivityManager)NexxHomeApplication.get_instance().getSystemService(Context.CONNECTIVITY_SERVICE));

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // Wi-Fi only. The callback object is the shared one, and Android throws if a callback that
        // is already registered is registered again.
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

        this.connectivityManager.registerNetworkCallback(
                builder.build(),callback);
    }

    public void forcefullySwitchOWiFiToMobile(){
        this.connectivityManager = ((ConnectivityManager)NexxHomeApplication.get_instance().getSystemService(Context.CONNECTIVITY_SERVICE));

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // Cellular only, under the same registration rule as the Wi-Fi switch.
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

        this.connectivityManager.registerNetworkCallback(
                builder.build(),callback);
    }

    private boolean isConnectedToWIFINetwork(){

        WifiManager wifiManager = (WifiManager) NexxHomeApplication.get_instance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        ConnectivityManager connManager = (ConnectivityManager)NexxHomeApplication.get_instance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Wi-Fi wins when both are up. The process is bound to the matching transport and true is
        // returned; false means neither is connected.
        if (wifi.isConnected()) {
            forcefullySwitchOWiFiToWIFI();
            return true;
        } else if (mobile.isConnected()) {
            forcefullySwitchOWiFiToMobile();
            return true;
        }
        return false;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On M and later every network is scanned and true is returned at the first CONNECTED one.
        // A null manager or no networks gives false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(cm != null)
            {
                for (Network network : cm.getAllNetworks())
                {
                    NetworkInfo networkInfo = cm.getNetworkInfo(network);
                    if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED))
                    {
                        return true;
                    }
                }
            }
        } else {
            // Older releases read the legacy per-type info array instead.
            NetworkInfo[] info = cm.getAllNetworkInfo();
            for (NetworkInfo anInfo : info) {
                if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return false;
    }

    private void removeWiFi() {
        WifiManager wifiManager = (WifiManager) NexxHomeApplication.get_instance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Not use current one, use all networks

        List<WifiConfiguration> wifiList;
        if (wifiManager != null) {
            // Deletes every saved configuration, not only the current one. A null manager or list
            // leaves nothing to remove.
            wifiList = wifiManager.getConfiguredNetworks();
        } else {
            wifiList = null;
        }
        if(wifiList!=null) {
            for (WifiConfiguration i : wifiList) {
                wifiManager.removeNetwork(i.networkId);
            }
        }
    }

    /**
     * Set by each registering method before registration, so onAvailable can use it.
     */
    ConnectivityManager connectivityManager;


    private ConnectivityManager.NetworkCallback callback =  new ConnectivityManager.NetworkCallback(){

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // Routes the whole process's traffic over this network until another bind replaces it.
            // Each onAvailable for a matching network binds again.
            connectivityManager.bindProcessToNetwork(network);
        }
    };

}
