/*
 * Keeps listDevices as the single list the adapter draws, filled from arguments, the cache or
 * fetches. Each activation from a row is sent as a command; once accepted, the row updates at once
 * and a full fetch is scheduled. isLoading stops fetches from overlapping, and isLoaded lets a
 * handed-over list skip the first fetch. A disabled status image blocks a second activation while
 * one is running or settling. mContext, set on attach and cleared on detach, tells late callbacks
 * whether the screen is still there.
 */
package com.dranetix.nexxhome.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.adapters.HomeDeviceAdapter;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.models.DeviceListResponse;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.BLEManager;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.Constant;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

/**
 * Home device list. It shows the devices handed over by the opener, or the cached
 * "offline_devices" list, and fetches the list again on resume and on pull to refresh. Tapping or
 * holding a status image, as the device's gesture option says, opens/closes or switches the
 * device: over Bluetooth when the device allows only that, otherwise through the cloud.
 */
public class HomeFragment extends BaseFragment implements HomeDeviceAdapter.OnStatusClickListener {
    /**
     * How long a status image stays disabled after an accepted activation, so a second tap does
     * not send the opposite command while the door is still moving.
     */
    private static final long ACTIVATION_RELEASE_TIME = 3000L;
    /**
     * Wait before the list is fetched again after an accepted cloud activation.
     */
    private static final long REFRESH_AFTER_ACTIVATION = 20000L;

    /**
     * Null while detached; the request and timer callbacks check it before touching views.
     */
    Activity mContext;
    View containerHome;
    SwipeRefreshLayout swipeRefreshHome;
    RecyclerView recyclerViewDevice;
    TextView tvNoDeviceFound;
    /**
     * The adapter receives this same list object, so it is only ever cleared and refilled, never
     * reassigned, and a notify is enough to redraw.
     */
    final ArrayList<HomeDevice> listDevices = new ArrayList<>();
    private HomeDeviceAdapter adapter;
    /**
     * Holds at most one pending refresh: each accepted activation cancels the earlier timer before
     * scheduling its own.
     */
    Timer notificationTimer;
    /**
     * Raised while a list request is running, so a pull does not start a second one.
     */
    boolean isLoading = false;
    /**
     * Set when the opener handed over a freshly fetched list; the first resume then skips its
     * fetch. Every list response clears it.
     */
    boolean isLoaded = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        containerHome = view.findViewById(R.id.containerHome);
        swipeRefreshHome = view.findViewById(R.id.swipeRefreshHome);
        recyclerViewDevice = view.findViewById(R.id.recyclerViewDevice);
        tvNoDeviceFound = view.findViewById(R.id.tvNoDeviceFound);

        adapter = new HomeDeviceAdapter(getActivity(), listDevices, containerHome, this);
        recyclerViewDevice.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewDevice.setAdapter(adapter);

        swipeRefreshHome.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a running fetch only hides the spinner; the running request still
                // goes on.
                if (isLoading) {
                    swipeRefreshHome.setRefreshing(false);
                } else {
                    getDeviceList(true);
                }
            }
        });

        // A list handed over under "devices" is shown at once and makes the first resume skip its
        // fetch; otherwise the cache fills the screen until a fetch returns.
        if (getArguments() != null && getArguments().getSerializable("devices") != null) {
            showDevices((List<HomeDevice>) getArguments().getSerializable("devices"));
            isLoaded = true;
        } else {
            loadOfflineData();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is used only once: the first resume clears it, and every later resume fetches
        // again.
        if (isLoaded) {
            isLoaded = false;
        } else {
            getDeviceList(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending post-activation refresh so it cannot run after the fragment is
        // destroyed.
        if (notificationTimer != null) {
            notificationTimer.cancel();
        }
    }

    /**
     * forceRefresh is a pull or a Retry: it shows the pull spinner and uses the request with the
     * 10 s time-out, whose 505 reply offers Retry. Other refreshes run quietly, with the progress
     * dialog only while the list is still empty.
     */
    void getDeviceList(boolean forceRefresh) {
        // A second call while a fetch runs is dropped, not queued.
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (forceRefresh) {
            swipeRefreshHome.setRefreshing(true);
        } else if (listDevices.isEmpty()) {
            showProgress("");
        }
        DeviceApiClient.getDevices(forceRefresh, new HomeDeviceListCallback(this, "getDeviceList", forceRefresh));
    }

    /**
     * Shows the list cached under "offline_devices". Nothing changes when the cache is empty.
     */
    void loadOfflineData() {
        String listingLocalData = AppPreference.getStringPreferences("offline_devices");
        if (TextUtils.isEmpty(listingLocalData)) {
            return;
        }
        DeviceListResponse deviceListResponse = new Gson().fromJson(listingLocalData, DeviceListResponse.class);
        // A JSON null, or a response without a result, leaves the screen as it is.
        if (deviceListResponse == null || deviceListResponse.getResult() == null) {
            return;
        }
        CommonUtils.checkProUser(deviceListResponse);
        showDevices(deviceListResponse.getResult());
    }

    /**
     * Replaces the list and the shared device lists: listFilterForHistory holds every device, and
     * AVAILABLE_DEVICE_NUMBER the device numbers (1 to 50) no device uses yet.
     */
    private void showDevices(List<HomeDevice> devices) {
        listDevices.clear();
        listDevices.addAll(devices);
        NexxHomeApplication.listFilterForHistory.clear();
        NexxHomeApplication.listFilterForHistory.addAll(devices);
        // The number list is rebuilt in full before used numbers are removed, so numbers of
        // devices that have since gone become free again.
        NexxHomeApplication.populateDeviceNumberList();
        for (HomeDevice device : devices) {
            // The boxed Integer makes remove take the value, so device number 5 removes the entry
            // 5 rather than the entry at index 5.
            NexxHomeApplication.AVAILABLE_DEVICE_NUMBER.remove(Integer.valueOf(device.getVoiceCommand()));
        }
        // An empty list shows the no-device text but keeps the list views visible, so pull to
        // refresh still works.
        tvNoDeviceFound.setVisibility(listDevices.isEmpty() ? View.VISIBLE : View.GONE);
        swipeRefreshHome.setVisibility(View.VISIBLE);
        recyclerViewDevice.setVisibility(View.VISIBLE);
        notifyAdapter();
    }

    void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStatusClicked(int position, GifImageView ivDeviceStatus) {
        // A device whose gesture option is TAP activates on a click; any other option activates on
        // a long press, and a click only shows the press-and-hold tip.
        if (Constant.GestureType.fromId(listDevices.get(position).getGestureActionType()) == Constant.GestureType.TAP) {
            activateDevice(position, ivDeviceStatus);
        } else {
            showTooltip(getString(R.string.press_hold), ivDeviceStatus);
        }
    }

    @Override
    public void onStatusLongPressed(int position, GifImageView ivDeviceStatus) {
        if (Constant.GestureType.fromId(listDevices.get(position).getGestureActionType()) != Constant.GestureType.TAP) {
            activateDevice(position, ivDeviceStatus);
        }
    }

    /**
     * A cloud request keeps the status image disabled until the release time after success, or
     * until a failure resets it. A Bluetooth-only device reports through
     * HomeDeviceActivationListener.
     */
    private void activateDevice(final int position, final GifImageView view) {
        final HomeDevice device = listDevices.get(position);
        // A disabled image means an activation is running or settling, so the tap is ignored.
        if (!view.isEnabled()) {
            return;
        }
        // The Bluetooth path neither disables the image nor checks the network here;
        // HomeDeviceActivationListener gets the view and position to report back.
        if (device.isOnlyBleActivationAllow()) {
            BLEManager bleManager = BLEManager.getInstance();
            bleManager.intializeBLEManager(mContext, "");
            device.activaViaBluetooth(bleManager, position, view, mContext, new HomeDeviceActivationListener(this, device, view, position));
            return;
        }
        // Disabled before the network check, so a quick second tap is already ignored; each
        // failure path enables it again through resetStatus.
        view.setEnabled(false);
        if (!NetworkUtil.isOnline(mContext)) {
            resetStatus(device, view);
            DialogUtil.showErrorSnackBar(mContext, containerHome, getString(R.string.error_net_not_found_no_pull));
            return;
        }
        // Taken from the state before the command; for example, an open door (1) gives CLOSE.
        final String action = nextAction(device);
        final String startTime = CommonUtils.getLogTIme();
        DialogUtil.startTimer(mContext, containerHome);
        device.changeDeviceStatus(0, "", "", "", "MANUAL", action, null, null, new ApiResponse() {
            @Override
            public void onSuccess(Object response) {
                // Logged before the mContext check, so the trace is kept even when the screen has
                // gone.
                TraceUtil.saveNormalLog("Home", "Activate", startTime, CommonUtils.getLogTIme(), action + " Device id " + device.getDeviceId());
                if (mContext == null) {
                    return;
                }
                // updateDevice works out the new state again from the device's current status, so
                // it must run before anything else changes that status.
                garageActivaitionReleaseTime(device, view);
                updateDevice(position, device, view);
                if (notificationTimer != null) {
                    notificationTimer.cancel();
                }
                // A java.util.Timer runs on its own thread, so the fetch is posted back to the UI
                // thread, and only while the fragment is attached.
                notificationTimer = new Timer();
                notificationTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mContext != null) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getDeviceList(false);
                                }
                            });
                        }
                    }
                }, REFRESH_AFTER_ACTIVATION);
            }

            @Override
            public void onFailed(Throwable t) {
                TraceUtil.saveExceptionLog("Home", "Activate", startTime, CommonUtils.getLogTIme(), action + " Device id " + device.getDeviceId(), t.getMessage());
                if (mContext == null) {
                    return;
                }
                resetStatus(device, view);
                DialogUtil.showErrorSnackBar(mContext, containerHome, t.getMessage());
            }
        });
    }

    /**
     * A door or gate that is open (1) closes, otherwise it opens. A plug that is on (3) switches
     * off, otherwise on. An alarm that is armed (7 to 10) or triggered (12) disarms, otherwise it
     * arms.
     */
    private String nextAction(HomeDevice device) {
        int status = device.getDeviceStatus();
        // Any type other than NexxPlug and NexxAlarm follows the door rule. For example, a plug at
        // 4 gives ON, an alarm at 12 gives DISARM and a gate at 2 gives OPEN.
        if (device.getDeviceType().equalsIgnoreCase("NexxPlug")) {
            return status == 3 ? "OFF" : "ON";
        } else if (device.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
            return (status >= 7 && status <= 10) || status == 12 ? "DISARM" : "ARM";
        }
        return status == 1 ? "CLOSE" : "OPEN";
    }

    /**
     * Keeps the status image disabled for the release time after an accepted activation.
     */
    void garageActivaitionReleaseTime(HomeDevice device, final ImageView view) {
        if (view == null) {
            return;
        }
        view.setEnabled(false);
        // Enabled again 3 s later, whether or not the row was redrawn in the meantime.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, ACTIVATION_RELEASE_TIME);
    }

    /**
     * Shows the state the accepted command leads to until the next fetch brings the real one: a
     * door or gate open (1) or closed (2), a plug on (3) or off (4). An alarm keeps its state.
     */
    void updateDevice(int position, HomeDevice device, ImageView view) {
        String action = nextAction(device);
        // ARM and DISARM match no branch, so an alarm's status waits for the next fetch.
        if (action.equals("CLOSE")) {
            device.setDeviceStatus(2);
        } else if (action.equals("OPEN")) {
            device.setDeviceStatus(1);
        } else if (action.equals("OFF")) {
            device.setDeviceStatus(4);
        } else if (action.equals("ON")) {
            device.setDeviceStatus(3);
        }
        // The size check keeps notifyItemChanged inside the list, which a fetch may have shortened
        // since the tap.
        if (adapter != null && position < listDevices.size()) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * After a failed activation the status image is enabled again and the row redrawn with the
     * device's last known state.
     */
    void resetStatus(HomeDevice device, ImageView view) {
        if (view != null) {
            view.setEnabled(true);
        }
        // Looked up again instead of using the tapped position, since the list may have been
        // refilled; when indexOf returns -1, no row is redrawn.
        int position = listDevices.indexOf(device);
        if (adapter != null && position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }
}
