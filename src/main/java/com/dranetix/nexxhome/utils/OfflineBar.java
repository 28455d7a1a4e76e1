/*
 * Shows connection status in a persistent top snackbar and drives it through a small state
 * machine. HIDDEN moves to OFFLINE when showBar runs, and OFFLINE moves to CONNECTING when
 * reconnect runs. A successful ping then moves it to CONNECTED and back to HIDDEN, while a failure
 * returns it to OFFLINE. The public trigger and the Reload button both go through reconnect, which
 * only acts from OFFLINE, and each show method restyles the same snackbar view in place.
 */
package com.dranetix.nexxhome.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.UserApiClient;
import com.dranetix.nexxhome.snackbar.Reachability;
import com.dranetix.nexxhome.snackbar.TSnackbar;

public class OfflineBar {
    String offlineText = "Offline";
    String connectingText = "Connecting...";
    String connectedText = "Connected";
    TSnackbar snackbar;
    View snackbarView;
    TextView messageText;
    Button actionButton;
    OfflineBarStyle barStyle = OfflineBarStyle.RELOAD;
    /**
     * Each transition method checks this first, so calls made in the wrong state are ignored.
     */
    OfflineBarState state = OfflineBarState.HIDDEN;

    public OfflineBar(Activity activity, OfflineBarStyle barInitStyle, TSnackbar.Callback CallBack) {
        barStyle = barInitStyle;
        // The activity's layout must contain rlTop, which is where the bar is anchored.
        snackbar = TSnackbar.make(activity.findViewById(R.id.rlTop), offlineText, -2);
        snackbar.setActionTextColor(Color.WHITE);
        snackbarView = snackbar.getView();


        messageText = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        messageText.setText(offlineText);
        messageText.setTextColor(Color.WHITE);

        actionButton = (Button) snackbarView.findViewById(R.id.snackbar_action);
        actionButton.setText("Reload");
        actionButton.setTextColor(Color.WHITE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reconnect();
            }
        });
    }

    /**
     * After a one-second delay it checks the network, then pings the server. Failure returns to
     * OFFLINE with the Reload button; success shows Connected and hides the bar. A null ping
     * result leaves the state at CONNECTING.
     */
    void reconnect() {
        if (state != OfflineBarState.OFFLINE) return;
        state = OfflineBarState.CONNECTING;
        showConnecting();

        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Reachability.isNetworkingAvailable(NexxHomeApplication.get_instance().getApplicationContext())) {
                    UserApiClient.getPing(new ApiResponse() {
                        @Override
                        public void onFailed(Throwable error) {
                            state = OfflineBarState.OFFLINE;
                            showOfflineState();
                        }

                        @Override
                        public void onSuccess(Object user) {
                            if (user != null) {
                                state = OfflineBarState.CONNECTED;
                                showConnected();
                                // hide accepts CONNECTED, so the bar is dismissed right after it
                                // shows Connected.
                                hide();
                            }
                        }
                    });
                } else {
                    state = OfflineBarState.OFFLINE;
                    showOfflineState();
                }
            }
        }, 1 * 1000);

    }

    /**
     * Does nothing in HIDDEN or CONNECTING.
     */
    void hide(){
        if (state == OfflineBarState.OFFLINE || state == OfflineBarState.CONNECTED) {
            state = OfflineBarState.HIDDEN;
            snackbar.dismiss();
        }
    }

    void showConnected(){
        actionButton.setVisibility(View.GONE);
        actionButton.setTextColor(Color.WHITE);
        messageText.setTextColor(Color.WHITE);
        messageText.setText(connectedText);
        snackbarView.setBackgroundColor(Color.parseColor("#85c442"));
    }
    void showConnecting(){
        actionButton.setVisibility(View.GONE);
        actionButton.setTextColor(Color.WHITE);
        messageText.setTextColor(Color.WHITE);
        messageText.setText(connectingText);
        snackbarView.setBackgroundColor(Color.parseColor("#5c5c5c"));
    }
    void showOfflineState(){
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setTextColor(Color.WHITE);
        messageText.setTextColor(Color.WHITE);
        messageText.setText(offlineText);
        snackbarView.setBackgroundColor(Color.parseColor("#5c5c5c"));

    }

    /**
     * Connection monitoring callback to turn on the offline bar
     */
    void showBar(){
        // Only opens the bar from HIDDEN; it then starts in OFFLINE with the Reload button
        // visible.
        if (state == OfflineBarState.HIDDEN) {
            snackbarView.setBackgroundColor(Color.parseColor("#5c5c5c"));
            snackbar.show();
            state = OfflineBarState.OFFLINE;
            showOfflineState();
            snackbar.show();
        }
    }

    public void switchConnectivityForInternetConection() {
        Log.e("OfflineBar","switchConnectivityForInternetConection");
        // From HIDDEN with the network up, reconnect returns at once because it only acts from
        // OFFLINE; from HIDDEN, the bar opens only when the network is down.
        if (state == OfflineBarState.HIDDEN || state == OfflineBarState.OFFLINE) {
           if(Reachability.isNetworkingAvailable(NexxHomeApplication.get_instance().getApplicationContext()))
                this.reconnect();
           else
               this.showBar();
        }
    }


    public enum OfflineBarState {
        HIDDEN,
        OFFLINE,
        CONNECTING,
        CONNECTED
    }

    public enum OfflineBarStyle {
        RELOAD,
        CLOSE
    }
}
