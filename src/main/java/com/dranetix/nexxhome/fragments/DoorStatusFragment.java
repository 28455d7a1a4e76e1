/*
 * Reuses PlugStatusFragment for everything except the state picture and the command. updateUI lets
 * the plug screen draw first and then paints over its door views. changeDeviceStatus sends the
 * command through the inherited request and updates homeDevice from the reply. After an accepted
 * command, an alarm is redrawn at once and a door goes through animateDoor. Every path reads
 * homeDevice, which the parent fragment holds and refreshes.
 */
package com.dranetix.nexxhome.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.detail.DeviceDetailActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.fragments.detail.PlugStatusFragment;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;
import com.dranetix.nexxhome.utils.TraceUtil;

import java.io.IOException;

import retrofit2.Response;

/**
 * Status screen of a garage door or gate: shows open (1), closed (2) or unknown, and on long press
 * sends CLOSE when open and OPEN otherwise, playing the door animation once the command is
 * accepted. Favorite, left-open reminder, schedule, timer, history, the long-press guard and the
 * refreshes are PlugStatusFragment's. An alarm shows disarmed (6), armed (7 to 10), triggered (12)
 * or unknown, as Home's row does, and on long press sends DISARM when armed or triggered and ARM
 * otherwise. Any other device type keeps the plug behaviour.
 */
public class DoorStatusFragment extends PlugStatusFragment {
    /**
     * Wait between an accepted command and the start of the door animation. A Bluetooth
     * activation, which reaches the door at once, shortens it.
     */
    public static long doorAnimDelay = 3000L;

    private boolean isDoor() {
        // Matches the type without regard to case, so "nexxgarage" counts too; any other type
        // falls back to the plug behaviour.
        return homeDevice != null && (homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage")
                || homeDevice.getDeviceType().equalsIgnoreCase("NexxGate"));
    }

    private boolean isAlarm() {
        return homeDevice != null && homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm");
    }

    private boolean isArmed() {
        // Requires homeDevice to be non-null, which callers ensure by checking isAlarm first. For
        // example, 9 and 12 count as armed, while 6 and 11 do not.
        int status = homeDevice.getDeviceStatus();
        return (status >= 7 && status <= 10) || status == 12;
    }

    private boolean isGarage() {
        // False means a gate, since this is only asked after isDoor has held.
        return homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage");
    }

    @Override
    protected void updateUI() {
        // The parent draws first, so the lines below overwrite its door views rather than the
        // other way round.
        super.updateUI();
        // The alarm branch is checked first; isAdded keeps getView from returning null once the
        // fragment has left its activity.
        if (isAlarm() && isAdded()) {
            updateAlarmUI();
            return;
        }
        if (!isDoor() || !isAdded()) {
            return;
        }
        View view = getView();
        ImageView ivDoorOpenClose = view.findViewById(R.id.ivDoorOpenClose);
        TextView tvDoorStatus = view.findViewById(R.id.tvDoorStatus);
        TextView tvTapTo = view.findViewById(R.id.tvTapTo);
        TextView tvLastActivityTypeDoor = view.findViewById(R.id.tvLastActivityTypeDoor);
        boolean online = homeDevice.isOnline();
        int color;
        // For example, a closed (2) garage that is offline shows garagedowncomplete_offline on
        // green; any status other than 1 or 2 counts as unknown.
        switch (homeDevice.getDeviceStatus()) {
            case 1:
                ivDoorOpenClose.setImageResource(isGarage()
                        ? (online ? R.mipmap.detailgarageupcomplete : R.mipmap.garageupcomplete_offline)
                        : (online ? R.mipmap.gateopened : R.mipmap.gateopened_offline));
                tvDoorStatus.setText(R.string.open);
                tvTapTo.setText(R.string.tap_to_close);
                tvLastActivityTypeDoor.setText(R.string.last_opened);
                color = R.color.c_DA6762;
                break;
            case 2:
                ivDoorOpenClose.setImageResource(isGarage()
                        ? (online ? R.mipmap.detailharageowncomplete : R.mipmap.garagedowncomplete_offline)
                        : (online ? R.mipmap.gateclosed : R.mipmap.gateclosed_offline));
                tvDoorStatus.setText(R.string.closed);
                tvTapTo.setText(R.string.tap_to_open);
                tvLastActivityTypeDoor.setText(R.string.last_closed);
                color = R.color.c_85c442;
                break;
            default:
                // An unknown state while offline falls back to the open-door offline image of a
                // garage or a gate.
                ivDoorOpenClose.setImageResource(online ? R.mipmap.unknown
                        : (isGarage() ? R.mipmap.garageupcomplete_offline : R.mipmap.gateopened_offline));
                tvDoorStatus.setText(R.string.unknown);
                tvTapTo.setText(R.string.tap_to_update);
                tvLastActivityTypeDoor.setText(R.string.last_activity);
                color = R.color.off_plug;
                break;
        }
        showStateColor(view, color);
    }

    /** The state's colour behind the picture and on the status bar. */
    private void showStateColor(View view, int color) {
        // The second argument of getColor is the theme; with null the colour is taken as defined.
        view.findViewById(R.id.rlDoorBg).setBackgroundColor(getResources().getColor(color, null));
        // The status bar is recoloured only inside DeviceDetailActivity; anywhere else only the
        // background changes.
        if (getActivity() instanceof DeviceDetailActivity) {
            ((DeviceDetailActivity) getActivity()).changeStatusBarColor(true, color, color);
        }
    }

    /**
     * The alarm's state with the images of Home's row; as there, a triggered alarm shows the
     * trigger image whether or not it is online.
     */
    private void updateAlarmUI() {
        View view = getView();
        ImageView ivDoorOpenClose = view.findViewById(R.id.ivDoorOpenClose);
        TextView tvDoorStatus = view.findViewById(R.id.tvDoorStatus);
        boolean online = homeDevice.isOnline();
        int color;
        // The tap hint below comes from isArmed, so a triggered (12) alarm reads tap to disarm;
        // any status outside 6 to 10 and 12 shows unknown.
        switch (homeDevice.getDeviceStatus()) {
            case 6:
                ivDoorOpenClose.setImageResource(online ? R.mipmap.alarm_disarmed : R.mipmap.alarmoffline);
                tvDoorStatus.setText(R.string.disarmed);
                color = R.color.c_85c442;
                break;
            case 7:
            case 8:
            case 9:
            case 10:
                ivDoorOpenClose.setImageResource(online ? R.mipmap.alarm_armed : R.mipmap.alarmoffline);
                tvDoorStatus.setText(R.string.armed);
                color = R.color.c_DA6762;
                break;
            case 12:
                ivDoorOpenClose.setImageResource(R.drawable.anim_trigger);
                tvDoorStatus.setText(R.string.triggered);
                color = R.color.c_DA6762;
                break;
            default:
                ivDoorOpenClose.setImageResource(online ? R.mipmap.unknown : R.mipmap.alarmoffline);
                tvDoorStatus.setText(R.string.unknown);
                color = R.color.off_plug;
                break;
        }
        ((TextView) view.findViewById(R.id.tvTapTo)).setText(isArmed() ? R.string.tap_to_disarm : R.string.tap_to_arm);
        ((TextView) view.findViewById(R.id.tvLastActivityTypeDoor)).setText(R.string.last_activity);
        showStateColor(view, color);
    }

    /**
     * An accepted command sets the state the door is heading to; the animation starts after
     * doorAnimDelay and the next refresh brings the real state. Every reply lowers the long-press
     * guard.
     */
    @Override
    protected void changeDeviceStatus() {
        // Types other than doors and alarms go to the parent unchanged, with no network check
        // here.
        if (!isDoor() && !isAlarm()) {
            super.changeDeviceStatus();
            return;
        }
        if (!NetworkUtil.isOnline(getActivity())) {
            DialogUtil.showErrorSnackBar(getActivity(), getView(), getString(R.string.error_net_not_found_no_pull));
            return;
        }
        // The action is chosen from the state before sending and kept for the logs and the reply.
        // A door at 1 sends CLOSE, and a door at 2 or unknown sends OPEN. An alarm at 12 sends
        // DISARM.
        final String action = isAlarm() ? (isArmed() ? "DISARM" : "ARM")
                : homeDevice.getDeviceStatus() == 1 ? "CLOSE" : "OPEN";
        final String startTime = CommonUtils.getLogTIme();
        showProgress("");
        DialogUtil.startTimer(getActivity(), getView());
        // The inherited overload performs the request; body arrives as a Retrofit
        // Response<CommonResponse>, which onSuccess casts.
        changeDeviceStatus(homeDevice, 0, "", "", "", "MANUAL", action, null, new ApiResponse() {
            @Override
            public void onFailed(Throwable e) {
                isStatusChanging = false;
                dismiss();
                DialogUtil.dismissTimer();
                TraceUtil.saveExceptionLog("GarageDetail", action, startTime, CommonUtils.getLogTIme(),
                        "Device id " + homeDevice.getDeviceId(), e.getMessage());
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // An IOException, such as a time-out or no route, counts as a network problem;
                    // any other failure shows the generic message.
                    DialogUtil.showErrorSnackBar(getActivity(), getView(), getString(e instanceof IOException
                            ? R.string.error_net_not_found_no_pull : R.string.something_went_wrong));
                }
            }

            @Override
            public void onSuccess(Object body) {
                isStatusChanging = false;
                dismiss();
                DialogUtil.dismissTimer();
                Response<CommonResponse> response = (Response<CommonResponse>) body;
                // Accepted means HTTP 200 with a body whose status is 0; a 200 with any other
                // status falls through to the error path below.
                if (response.code() == 200 && response.body() != null && response.body().getStatus() == 0) {
                    TraceUtil.saveNormalLog("GarageDetail", action, startTime, CommonUtils.getLogTIme(),
                            "Device id " + homeDevice.getDeviceId());
                    if (isAlarm()) {
                        // An alarm is redrawn at once with 7 after ARM or 6 after DISARM; no alarm
                        // animation plays.
                        homeDevice.setDeviceStatus(action.equals("ARM") ? 7 : 6);
                        updateUI();
                        return;
                    }
                    // The door's new state is stored now but drawn only when animateDoor's delay
                    // runs out, so the old picture stays until then.
                    homeDevice.setDeviceStatus(action.equals("CLOSE") ? 2 : 1);
                    animateDoor(action);
                    return;
                }
                String message = NexxHomeApplication.get_instance().getString(R.string.something_went_wrong);
                // Messages are tried in this order: 401 gives the unauthorized text, then a
                // non-empty server message, then the HTTP reason of a failed reply, else the
                // generic text. Retrofit leaves body null on a non-2xx reply, so a server message
                // only comes from a 2xx reply whose status is not 0. For example, a 503 with
                // reason "Service Unavailable" shows that reason.
                if (response.code() == 401) {
                    message = NexxHomeApplication.get_instance().getString(R.string.error_unauthorized);
                } else if (response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                    message = response.body().getMessage();
                } else if (!response.isSuccessful() && !response.message().isEmpty()) {
                    message = response.message();
                }
                TraceUtil.saveExceptionLog("GarageDetail", action, startTime, CommonUtils.getLogTIme(),
                        "Device id " + homeDevice.getDeviceId(), message);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    DialogUtil.showErrorSnackBar(getActivity(), getView(), message);
                    // Only a 401 also ends the screen, through finishActivityTimer, after the
                    // snackbar.
                    if (response.code() == 401) {
                        DialogUtil.finishActivityTimer(getActivity(), true);
                    }
                }
            }
        });
    }

    /**
     * After doorAnimDelay the texts move to the new state and the opening or closing animation
     * plays on the door image. Nothing happens once the screen is gone.
     */
    private void animateDoor(String action) {
        View view = getView();
        // A reply that arrives after the screen's view is gone draws nothing.
        if (view == null) {
            return;
        }
        final ImageView ivDoorOpenClose = view.findViewById(R.id.ivDoorOpenClose);
        // The delay runs on the image view's message queue; isAdded is checked again when it
        // fires, since the fragment may have left in the meantime.
        ivDoorOpenClose.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                // updateUI sets the new state's texts and colour first; the animation then
                // replaces the still picture that updateUI set.
                updateUI();
                if (action.equals("CLOSE")) {
                    ivDoorOpenClose.setImageResource(isGarage() ? R.drawable.anim_door_close : R.drawable.anim_gate_close);
                } else {
                    ivDoorOpenClose.setImageResource(isGarage() ? R.drawable.anim_door_open : R.drawable.anim_gate_open);
                }
                // An AnimationDrawable does not play on its own once set, so it is started here;
                // any other drawable is left as it is.
                if (ivDoorOpenClose.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) ivDoorOpenClose.getDrawable()).start();
                }
            }
        }, doorAnimDelay);
    }
}
