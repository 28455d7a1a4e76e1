/*
 * Job service whose lifetime bounds a ConnectivityReceiver registered for Wi-Fi state changes.
 * onCreate registers it and onDestroy unregisters it, so that receiver sends its reachability
 * broadcasts only while the service exists. The job callbacks do no work themselves.
 */
package com.dranetix.nexxhome.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.dranetix.nexxhome.snackbar.ConnectivityReceiver;

public class NetworkSchedulerService extends JobService implements
        ConnectivityReceiver.ConnectivityReceiverListener {

    private static final String TAG = NetworkSchedulerService.class.getSimpleName();

    private ConnectivityReceiver mConnectivityReceiver;

    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning true tells JobScheduler the job is still running, so it stays active until the
        // system stops it.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks JobScheduler to reschedule the job after it is stopped.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mConnectivityReceiver = new ConnectivityReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mConnectivityReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; it
            // is swallowed so destruction always finishes.
            unregisterReceiver(mConnectivityReceiver);
        } catch (IllegalArgumentException unregLisExep) {
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected, String netwrokName) {

    }
}
