/*
 * Handles the result of a Bluetooth activation of a home device for HomeFragment, and runs every
 * UI step on the fragment's activity thread through mContext.runOnUiThread. On success it records
 * the release time, redraws the tapped row and schedules one delayed device-list reload on the
 * fragment's shared notificationTimer. On failure it rolls the row back and shows the error in a
 * dialog. When mContext is null neither branch runs, so the result is dropped.
 */
package com.dranetix.nexxhome.fragments;

import android.widget.ImageView;

import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.utils.DialogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the fragment, device, row image and adapter position from when activation started, so a
 * late callback still acts on that same row.
 */
class HomeDeviceActivationListener implements HomeDevice.OnBluetoothActivationListener {
    final HomeFragment fragment;
    final HomeDevice device;
    final ImageView view;
    final int position;

    HomeDeviceActivationListener(final HomeFragment fragment,
                                 final HomeDevice device, final ImageView view, final int position) {
        this.fragment = fragment;
        this.device = device;
        this.view = view;
        this.position = position;
    }

    @Override
    public void onSuccess(boolean isSuccess, final String error, int errorType) {
        if (isSuccess && fragment.mContext != null) {
            fragment.mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // This field is static and shared with DoorStatusFragment, so the 500 ms delay
                    // stays set for later animations there too.
                    DoorStatusFragment.doorAnimDelay = 500L;
                    fragment.garageActivaitionReleaseTime(device, view);
                    if (view != null) {
                        // A Timer cannot schedule again once cancelled, so an existing timer is
                        // cancelled to drop its pending reload and then replaced. Repeated
                        // activations therefore leave only the newest reload queued.
                        if (fragment.notificationTimer == null) {
                            fragment.notificationTimer = new Timer();
                        } else {
                            fragment.notificationTimer.cancel();
                            fragment.notificationTimer = new Timer();
                        }


                        fragment.updateDevice(position, device, view);
                        if (("NexxAlarm").equalsIgnoreCase(device.getDeviceType())) {
                            // Alarm devices reload after 5 s only when their status is 7 through
                            // 12, and any other alarm status schedules nothing. Every non-alarm
                            // device reloads after 20 s.
                            if (device.getDeviceStatus() == 7 ||
                                    device.getDeviceStatus() == 10 ||
                                    device.getDeviceStatus() == 9 ||
                                    device.getDeviceStatus() == 8 ||
                                    device.getDeviceStatus() == 12 ||
                                    device.getDeviceStatus() == 11) {
                                fragment.notificationTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // The task runs on the Timer thread, so it checks that the
                                        // fragment still has a context before posting the reload
                                        // back to the UI thread.
                                        if (fragment.mContext != null && fragment.getContext() != null) {
                                            fragment.mContext.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    fragment.getDeviceList(false);
                                                }
                                            });
                                        }
                                    }
                                }, 5000);
                            }
                        } else {
                            fragment.notificationTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (fragment.mContext != null) {
                                        fragment.mContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                fragment.getDeviceList(false);
                                            }
                                        });
                                    }
                                }
                            }, 20000);
                        }
                    }
                }
            });
        } else if (fragment.mContext != null) {
            // On failure, resetStatus restores the row before the activation's error text is
            // shown.
            fragment.mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.resetStatus(device, view);
                    DialogUtil.showOkButtonDialog(fragment.mContext, "Ok", "BLE", error);
                }
            });
        }
    }
}
