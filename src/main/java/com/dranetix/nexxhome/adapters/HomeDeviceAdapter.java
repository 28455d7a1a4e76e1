/*
 * Binds each HomeDevice in the shared list to an item_devices row on the home screen. It picks the
 * status and Wi-Fi icons from the device type, status code, online flag and signal strength. Every
 * bind also wires the row's taps: opening detail, history, schedule, timer and settings screens
 * with the device passed as a Serializable extra, toggling or snoozing the left-open reminder
 * through server calls, and forwarding status-icon taps to the host through OnStatusClickListener.
 * Reminder calls save LogTable records before and after the request and report failures as
 * snackbars on containerHome. The unauthorized, pro-user and subscription paths cast the context
 * to MainActivity.
 */
package com.dranetix.nexxhome.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.activities.detail.DeviceDetailActivity;
import com.dranetix.nexxhome.activities.detail.HistoryActivity;
import com.dranetix.nexxhome.activities.detail.ScheduleActivity;
import com.dranetix.nexxhome.activities.detail.TimerActivity;
import com.dranetix.nexxhome.activities.settings.DeviceSettingActivity;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.DeviceApiClient;
import com.dranetix.nexxhome.database.LogTable;
import com.dranetix.nexxhome.fragments.BaseDeviceDetailFragment;
import com.dranetix.nexxhome.models.CommonResponse;
import com.dranetix.nexxhome.models.DeviceLeftStateNotification;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.Notification;
import com.dranetix.nexxhome.models.TimeElapsed;
import com.dranetix.nexxhome.utils.AppPreference;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.DialogUtil;
import com.dranetix.nexxhome.utils.LogUtil;
import com.dranetix.nexxhome.utils.NetworkUtil;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Response;

/**
 * The constructor keeps the caller's list object itself, so the flags the reminder callbacks write
 * into a HomeDevice are seen by the host, and the host must notify the adapter after it changes
 * the list.
 */
public class HomeDeviceAdapter extends RecyclerView.Adapter<HomeDeviceAdapter.ViewHolder> {
    /**
     * Used for strings, drawables, dialogs and starting activities; several handlers cast it to
     * MainActivity, so the adapter must be built with that activity wherever those paths can run.
     */
    private Context context;
    private ArrayList<HomeDevice> listDevices;
    /**
     * Only the tap-to-toggle reminder path creates this dialog. One field serves every row, so it
     * points at the most recently created dialog; both failure callbacks and the toggle's success
     * callback dismiss it if it is still showing.
     */
    private ProgressDialog mProgressDialog;
    /**
     * startTime is stamped when a reminder toggle begins and becomes the start of the TimeElapsed
     * JSON in the log records; endTime is only written in the failure callbacks. The snooze path
     * reads startTime without stamping it, so it sees the last toggle's start or the initial empty
     * string.
     */
    private String startTime = "", endTime = "";
    /**
     * Anchor view for the error snackbars and for the request timer that DialogUtil starts before
     * each reminder call.
     */
    private View containerHome;
    private boolean isStatusChanging = false;
    /**
     * May be null, in which case taps and long presses on the status icon are ignored.
     */
    private OnStatusClickListener onStatusClickListener;

    public HomeDeviceAdapter(Context context, ArrayList<HomeDevice> listDevices, View containerHome, OnStatusClickListener onStatusClickListener) {
        this.context = context;
        this.listDevices = listDevices;
        this.containerHome = containerHome;
        this.onStatusClickListener = onStatusClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int itemType) {
        // Inflating with attachToRoot false lets the row use the parent's layout params while
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_devices, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return listDevices.size();
    }

    /**
     * Runs for every bind of a recycled row, so all listeners are replaced each time. The
     * listeners capture the position value passed in, so when they fire they act on whatever
     * device sits at that index in listDevices.
     */
    @SuppressLint({"SimpleDateFormat", "LongLogTag"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        holder.tvItemDeviceName.setText(listDevices.get(position).getDeviceNickName());
        // An empty or null activity timestamp shows the msg_no_activity text in place of a blank
        // date.
        holder.tvDeviceDate.setText(TextUtils.isEmpty(listDevices.get(position).getActivityTimeStamp()) ? context.getString(R.string.msg_no_activity) : listDevices.get(position).getActivityTimeStamp());

        // Device type is matched case-insensitively. Garage codes: 1 shows the door up, 2 down,
        // and 0 or any other code the unknown icon while online; offline rows swap to the offline
        // drawables.
        if (listDevices.get(position).getDeviceType().equalsIgnoreCase("NexxGarage")) {
            switch (listDevices.get(position).getDeviceStatus()) {
                case 2:
                    if (listDevices.get(position).isOnline())
                        holder.ivDeviceStatus.setImageResource(R.drawable.garagedowncomplete_list);
                    else
                        holder.ivDeviceStatus.setImageResource(R.drawable.garagedowncomplete_offline_list);
                    break;

                case 1:
                    if (listDevices.get(position).isOnline())
                        holder.ivDeviceStatus.setImageResource(R.drawable.garageupcomplete_list);
                    else
                        holder.ivDeviceStatus.setImageResource(R.drawable.garageupcomplete_offline_list);
                    break;

                case 0:
                    if (listDevices.get(position).isOnline())
                        holder.ivDeviceStatus.setImageResource(R.drawable.unknown_list);
                    else
                        holder.ivDeviceStatus.setImageResource(R.drawable.garageupcomplete_offline_list);
                    break;

                default:
                    if (listDevices.get(position).isOnline())
                        holder.ivDeviceStatus.setImageResource(R.drawable.unknown_list);
                    else
                        holder.ivDeviceStatus.setImageResource(R.drawable.garageupcomplete_offline_list);
            }


        } else if (listDevices.get(position).getDeviceType().equalsIgnoreCase("NexxPlug")) {
            // Plug codes: 3 shows switched on, 4 switched off, 0 unknown while online; any offline
            // case shows plug_offline_list. Other codes have no case here, so no image is set by
            // this switch.
            switch (listDevices.get(position).getDeviceStatus()) {
                case 3:
                    if (listDevices.get(position).isOnline())
                        holder.ivDeviceStatus.setImageResource(R.drawable.plugswitchedon_list);
                    else
                        holder.ivDeviceStatus.setImageResource(R.drawable.plug_offline_list);
                    break;
                case 4:
                    if (listDevices.get(position).isOnline())
                        holder.ivDeviceStatus.setImageResource(R.drawable.plugswitchedoff_list);
                    else
                        holder.ivDeviceStatus.setImageResource(R.drawable.plug_offline_list);
                    break;
                case 0:
                    if (listDevices.get(position).isOnline())
                        holder.ivDeviceStatus.setImageResource(R.drawable.unknown_list);
                    else
                        holder.ivDeviceStatus.setImageResource(R.drawable.plug_offline_list);
                    break;

            }

        } else if (listDevices.get(position).getDeviceType().equalsIgnoreCase("NexxGate")) {
            // Gate codes: 2 shows closed, 1 opened, 0 unknown while online; offline rows use the
            // offline variants. Other codes have no case here.
            switch (listDevices.get(position).getDeviceStatus()) {
                case 2:
                    if (listDevices.get(position).isOnline())
                        holder.ivDeviceStatus.setImageResource(R.drawable.gateclosed_list);
                    else
                        holder.ivDeviceStatus.setImageResource(R.drawable.gateclosed_offline_list);
                    break;

                case 1:
                    if (listDevices.get(position).isOnline())
                        holder.ivDeviceStatus.setImageResource(R.drawable.gateopened_list);
                    else
                        holder.ivDeviceStatus.setImageResource(R.drawable.gateopened_offline_list);
                    break;

                case 0:
                    if (listDevices.get(position).isOnline())
                        holder.ivDeviceStatus.setImageResource(R.drawable.unknown_list);
                    else
                        holder.ivDeviceStatus.setImageResource(R.drawable.gateopened_offline_list);
                    break;
            }


        } else if (listDevices.get(position).getDeviceType().equalsIgnoreCase("NexxAlarm")) {
            // Alarm codes: 6 is disarmed, 7 to 10 all map to the armed icon, and 0 or any unlisted
            // code falls to the unknown icon. Codes 11, 12, 13 and 26 load animated GIFs from
            // assets and ignore the online flag.
            switch (listDevices.get(position).getDeviceStatus()) {
                case 6:
                    if (listDevices.get(position).isOnline())
                        holder.ivDeviceStatus.setImageResource(R.drawable.alarm_disarmed_list);
                    else
                        holder.ivDeviceStatus.setImageResource(R.drawable.alarm_offline_list);
                    break;

                case 12:
                    try {
                        // The GIF is decoded from the app's assets folder on each bind; if the
                        // asset cannot be opened, the IOException is printed and the view keeps
                        // whatever image it already had.
                        GifDrawable gifFromAssets = new GifDrawable(context.getAssets(), "list_alarm_triggered.gif");
                        holder.ivDeviceStatus.setImageDrawable(gifFromAssets);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                case 7:
                case 8:
                case 9:
                case 10:
                    if (listDevices.get(position).isOnline())
                        holder.ivDeviceStatus.setImageResource(R.drawable.alarm_armed_list);
                    else
                        holder.ivDeviceStatus.setImageResource(R.drawable.alarm_offline_list);
                    break;

                case 0:
                default:
                    if (listDevices.get(position).isOnline())
                        holder.ivDeviceStatus.setImageResource(R.drawable.unknown_list);
                    else
                        holder.ivDeviceStatus.setImageResource(R.drawable.alarm_offline_list);
                    break;

                case 11:
                    try {
                        GifDrawable gifFromAssets = new GifDrawable(context.getAssets(), "list_Alarm_arming.gif");
                        holder.ivDeviceStatus.setImageDrawable(gifFromAssets);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                case 26:
                    try {
                        GifDrawable gifFromAssets = new GifDrawable(context.getAssets(), "list_alarm_fire_triggered.gif");
                        holder.ivDeviceStatus.setImageDrawable(gifFromAssets);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                case 13:
                    try {
                        GifDrawable gifFromAssets = new GifDrawable(context.getAssets(), "list_Alarm_disarming.gif");
                        holder.ivDeviceStatus.setImageDrawable(gifFromAssets);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }


        // The Wi-Fi icon tap shows a dialog with the network name and a strength label, but only
        // when the device reports a non-blank name and a signal strength other than "GOOD";
        // otherwise the tap does nothing.
        holder.ivWiFiStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The strength is passed through Integer.parseInt, so any value other than "GOOD"
                // must be a plain integer string such as "3", which becomes 3 before CommonUtils
                // turns it into a label.
                if (listDevices.get(position).getWifiName()!=null && listDevices.get(position).getWifiName().trim().length()>0 && listDevices.get(position).getSignalStrength()!=null && !listDevices.get(position).getSignalStrength().isEmpty() && !listDevices.get(position).getSignalStrength().equalsIgnoreCase("GOOD"))
                DialogUtil.showOkButtonDialog(context,"Ok","WiFi","WiFi Name : "+listDevices.get(position).getWifiName()+"\nWiFi Strength: "+CommonUtils.getWifiStrengthName(Integer.parseInt(listDevices.get(position).getSignalStrength())));
            }
        });

        // Keeps only the major and minor parts of the firmware string: "3.1.4" splits on dots into
        // 3, 1, 4 and parses as 3.1, "2" parses as 2.0, and a null or empty value leaves 0.0. Both
        // kept parts must be numeric or parseDouble throws.
        double firmwareVersion = 0.0;
        if (listDevices.get(position).getFirmwareVer() != null && !listDevices.get(position).getFirmwareVer().isEmpty()) {
            String f[] = listDevices.get(position).getFirmwareVer().split("\\.");
            firmwareVersion = Double.parseDouble(f.length > 1 ? f[0] + "." + f[1] : f[0]);
        }
        // Starts from the inactive signal icon, which stays when the strength is missing, empty or
        // "GOOD"; a numeric strength is mapped to its drawable by CommonUtils.
        int wifiImageRes = R.drawable.wifi_signal_inactive;
        if (listDevices.get(position).getSignalStrength() != null && !listDevices.get(position).getSignalStrength().isEmpty() && !listDevices.get(position).getSignalStrength().equalsIgnoreCase("GOOD")) {
            wifiImageRes = CommonUtils.getWifiResourceID(Integer.parseInt(listDevices.get(position).getSignalStrength()));
        }
        // Offline devices always get the offline Wi-Fi icon, whatever the signal strength says.
        if (listDevices.get(position).isOnline())
            holder.ivWiFiStatus.setImageResource(wifiImageRes);
        else
            holder.ivWiFiStatus.setImageResource(R.drawable.wifi_signal_offline);

        // Clock and schedule buttons are hidden only for NGX-100 garages and for plugs with
        // firmware below 3.0, which includes a missing version read as 0.0; every other device
        // shows both. The buttons are set explicitly in each branch because rows are recycled.
        if ((listDevices.get(position).getDeviceType().equalsIgnoreCase("NexxGarage") && listDevices.get(position).getProductCode().equalsIgnoreCase("NGX-100")) || listDevices.get(position).getDeviceType().equalsIgnoreCase("NexxPlug")) {

            if (firmwareVersion < 3.0) {
                holder.llClock.setVisibility(View.GONE);
                holder.llSchedule.setVisibility(View.GONE);
            } else {
                holder.llClock.setVisibility(View.VISIBLE);
                holder.llSchedule.setVisibility(View.VISIBLE);
            }
        } else {
            holder.llClock.setVisibility(View.VISIBLE);
            holder.llSchedule.setVisibility(View.VISIBLE);
        }


        // The reminder icon follows the device's left-open notification flag.
        if (listDevices.get(position).isLeftOpenNotification()) {
            holder.ivPause.setImageResource(R.drawable.reminder);
        } else {
            holder.ivPause.setImageResource(R.drawable.close_reminder);
        }

        // When the share lacks permission for open reminders, the icon is forced to the closed
        // state even if the flag is on.
        if (!listDevices.get(position).isSharingOpenReminderAllowed()) {
            holder.ivPause.setImageResource(R.drawable.close_reminder);
        }

        // Long press opens the snooze menu, but only for garages; other device types get no menu.
        holder.llNotification.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                if (listDevices.get(position).getDeviceType().equalsIgnoreCase("NexxGarage")) {
                    final Notification notification = new Notification();

                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setTitle("Please select Snooze options");
                    // The menu index decides the request: 0 to 2 snooze for 1 to 3 hours with the
                    // reminder kept on, 3 turns the reminder off with a snooze of 0, and 4
                    // (Cancel) sends nothing.
                    CharSequence[] items = new CharSequence[]{"Snooze 1 hour", "Snooze 2 hour","Snooze 3 hour","Disable", "Cancel"};
                    alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Set only by the four choices that build a request, so dismissing
                            // with Cancel skips logging and the server call.
                            boolean isAPISTart=false;
                            switch (which) {
                                case 0:
                                    isAPISTart=true;
                                    notification.setLeftOpenNotification(true);
                                    notification.setTemporaryDisableNotifications(1);
                                    notification.setDeviceId(listDevices.get(position).getDeviceId());
                                    break;
                                case 1:
                                    isAPISTart=true;
                                    notification.setLeftOpenNotification(true);
                                    notification.setTemporaryDisableNotifications(2);
                                    notification.setDeviceId(listDevices.get(position).getDeviceId());
                                    break;
                                case 2:
                                    isAPISTart=true;
                                    notification.setLeftOpenNotification(true);
                                    notification.setTemporaryDisableNotifications(3);
                                    notification.setDeviceId(listDevices.get(position).getDeviceId());
                                    break;
                                case 3:
                                    isAPISTart=true;
                                    notification.setLeftOpenNotification(false);
                                    notification.setTemporaryDisableNotifications(0);
                                    notification.setDeviceId(listDevices.get(position).getDeviceId());
                                    break;
                                case 4:
                                    break;
                            }

                            // A NormalTrace record is saved before the request; the same LogTable
                            // object is then updated with the outcome and saved again from the
                            // callbacks.
                            if (isAPISTart) {
                                final LogTable logTable = new LogTable();
                                logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                                logTable.setActivityType("NormalTrace");
                                logTable.setRemarks("Notification  Device id " + listDevices.get(position).getDeviceId());

                                // The timer is shown before the request and dismissed first thing
                                // in both callbacks.
                                DialogUtil.startTimer(context, containerHome);
                                // Logging failures are caught and logged so that they never stop
                                // the request from being sent.
                                try {
                                    TimeElapsed timeElapsed = new TimeElapsed();
                                    timeElapsed.setStarttime(startTime);
                                    timeElapsed.setEndtime(CommonUtils.getLogTIme());
                                    String json = new Gson().toJson(timeElapsed);
                                    logTable.setTimeElapsed(json);
                                    logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                                    logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                                    logTable.save();

                                } catch (Exception ee) {
                                    LogUtil.displayException("Login", ee);

                                }

                                // The device type is always sent as "NexxGarage" here, which
                                // matches the only type this menu is offered for.
                                DeviceApiClient.postNotification(notification, "NexxGarage", false, new ApiResponse() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        DialogUtil.dismissTimer();
                                        Response response = (Response) object;
                                        String message = "";
                                        // Only HTTP 200, 401 and other codes are told apart; 200
                                        // and the default case fall through to saving the log and
                                        // showing the message as a snackbar.
                                        switch (response.code()) {
                                            case HttpURLConnection.HTTP_OK:
                                                if (response.isSuccessful()) {
                                                    DialogUtil.dismissSnackbar();
                                                    CommonResponse commoncategoryResponse = (CommonResponse) response.body();
                                                    // The server's own status field decides the result:
                                                    // 0 is success and updates the row, 1 records the
                                                    // server's error code and message in the log, and
                                                    // any other value returns with nothing saved or
                                                    // shown.
                                                    switch (commoncategoryResponse.getStatus()) {
                                                        case 0:
                                                            // Copies the flag that was sent in the request, so
                                                            // Disable turns the reminder off and any snooze
                                                            // choice turns it on, then refreshes the icon in
                                                            // place without rebinding the row.
                                                            listDevices.get(position).setLeftOpenNotification(notification.isLeftOpenNotification());

                                                            if (listDevices.get(position).isLeftOpenNotification()) {
                                                                holder.ivPause.setImageResource(R.drawable.reminder);
                                                            } else {
                                                                holder.ivPause.setImageResource(R.drawable.close_reminder);
                                                            }
                                                            return;
                                                        case 1:
                                                            // The message is worked out here, but this branch
                                                            // returns before the snackbar step, so only the log
                                                            // record carries it.
                                                            logTable.setRemarks("Error code: " + commoncategoryResponse.getStatusCode() + " Device id " + listDevices.get(position).getDeviceId() + ", Error message: " + commoncategoryResponse.getMessage());
                                                            message = context.getString(R.string.something_went_wrong);
                                                            if (!TextUtils.isEmpty(commoncategoryResponse.getMessage()))
                                                                message = commoncategoryResponse.getMessage();
                                                            logTable.save();

                                                            return;
                                                        default:
                                                            return;
                                                    }
                                                } else {
                                                    // Prefers the errorDescription parsed from the JSON
                                                    // error body, then the HTTP reason phrase, then the
                                                    // generic something_went_wrong text.
                                                    message = context.getString(R.string.something_went_wrong);
                                                    if (response.errorBody() != null) {
                                                        try {
                                                            CommonResponse commonResponse = new Gson().fromJson(response.errorBody().string(), CommonResponse.class);
                                                            if (!TextUtils.isEmpty(commonResponse.getErrorDescription()))
                                                                message = commonResponse.getErrorDescription();
                                                        } catch (Exception ee) {
                                                            ee.printStackTrace();
                                                        }
                                                    } else if (!TextUtils.isEmpty(response.message())) {
                                                        message = response.message();
                                                    }

                                                    logTable.setRemarks(message + " Device id " + listDevices.get(position).getDeviceId());

                                                }
                                                break;
                                            // An unauthorized reply is logged, shown as a snackbar
                                            // and handed to finishActivityTimer with the context
                                            // cast to MainActivity; it returns early so the common
                                            // save and snackbar below do not run a second time.
                                            case HttpURLConnection.HTTP_UNAUTHORIZED:
                                                message = context.getString(R.string.error_unauthorized);
                                                logTable.setRemarks(message + listDevices.get(position).getDeviceId());
                                                logTable.save();
                                                DialogUtil.showErrorSnackBar(context, containerHome, context.getString(R.string.error_unauthorized));
                                                DialogUtil.finishActivityTimer((MainActivity) context, true);

                                                return;

                                            default:
                                                message = context.getString(R.string.something_went_wrong);
                                                // The HTTP reason phrase, or the generic text when
                                                // it is empty, is joined directly to the device id
                                                // with no separator.
                                                logTable.setRemarks((TextUtils.isEmpty(response.message()) ? message : response.message()) + listDevices.get(position).getDeviceId());


                                                break;
                                        }
                                        logTable.save();

                                        DialogUtil.showErrorSnackBar(context, containerHome, message);
                                    }

                                    @SuppressLint({"ApplySharedPref", "LongLogTag"})
                                    @Override
                                    public void onFailed(Throwable error) {
                                        try {
                                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }

                                            DialogUtil.dismissTimer();
                                            DialogUtil.dismissSnackbar();
                                            StackTraceElement[] kk = error.getStackTrace();
                                            LogUtil.displayErrorLog("ex msg", error.getLocalizedMessage());
                                            LogUtil.displayErrorLog("ex class", error.getClass().getName());
                                            // Reads element 0 of the stack trace, so this line
                                            // needs a throwable that carries at least one frame;
                                            // anything it throws is caught by the surrounding
                                            // catch.
                                            LogUtil.displayErrorLog("kkkk", kk[0].getClassName() + "/" + kk[0].getMethodName() + ":" + kk[0].getLineNumber());
                                            String message = context.getString(R.string.something_went_wrong);
                                            endTime = CommonUtils.getLogTIme();
                                            TimeElapsed timeElapsed = new TimeElapsed();
                                            timeElapsed.setStarttime(startTime);
                                            timeElapsed.setEndtime(endTime);
                                            logTable.setActivityType("Exception");
                                            logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                                            String json = new Gson().toJson(timeElapsed);
                                            logTable.setTimeElapsed(json);
                                            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                                            // An IOException, which Retrofit reports for timeouts
                                            // and lost connections, gets the no-network message;
                                            // every other error shows the generic one.
                                            if (error instanceof IOException) {
                                                logTable.setRemarks("Request time out." + listDevices.get(position).getDeviceId());
                                                message = context.getString(R.string.error_net_not_found_no_pull);
                                                DialogUtil.showErrorSnackBar(context, containerHome, message);
                                            } else {
                                                DialogUtil.showErrorSnackBar(context, containerHome, message);

                                            }


                                        } catch (Exception ee) {
                                            ee.printStackTrace();
                                        }
                                        // Saved outside the try so the exception record is written
                                        // even if building the message or logging threw part way
                                        // through.
                                        logTable.save();

                                    }
                                });


                            }
                        }
                    });


                    // The dialog is built and shown only inside the garage branch, once per long
                    // press.
                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                }


                // Returning true consumes the long press for every device type, so the tap handler
                // on the same layout does not also fire.
                return true;
            }
        });

        // Tapping the reminder button asks the server to flip the left-open notification to the
        // opposite of the current local flag.
        holder.llNotification.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {

                // Shared devices without the open-reminder permission only get an explanatory
                // dialog; no request is made.
                if (!listDevices.get(position).isSharingOpenReminderAllowed()) {

                    DialogUtil.showOkButtonDialog(context, context.getString(R.string.ok), "", context.getString(R.string.no_permission));
                } else {

                    // Connectivity is checked first; when offline the tap just shows the
                    // no-network snackbar.
                    if (NetworkUtil.isOnline(context)) {
                        final LogTable logTable = new LogTable();
                        // Non-cancelable so the user cannot tap again while the request is in
                        // flight; it is dismissed only by the callbacks.
                        mProgressDialog = new ProgressDialog(context);
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.setMessage(context.getString(R.string.please_wait));
                        mProgressDialog.show();
                        // Stamps the shared start time that this record and any failure record use
                        // as the start of the elapsed-time JSON.
                        startTime = CommonUtils.getLogTIme();

                        DeviceLeftStateNotification deviceLeftStateNotification = new DeviceLeftStateNotification();
                        deviceLeftStateNotification.setDeviceId(listDevices.get(position).getDeviceId());
                        // The requested value is the negation of the current flag, so a device
                        // with reminders on asks for them off and the reverse.
                        deviceLeftStateNotification.setLeftOpenNotification(!listDevices.get(position).isLeftOpenNotification());
                        logTable.setLogMilliSeconds(CommonUtils.getCurrentMilliSecond());
                        logTable.setActivityType("NormalTrace");
                        logTable.setRemarks("Notification  Device id " + listDevices.get(position).getDeviceId());

                        DialogUtil.startTimer(context, containerHome);
                        try {
                            TimeElapsed timeElapsed = new TimeElapsed();
                            timeElapsed.setStarttime(startTime);
                            timeElapsed.setEndtime(CommonUtils.getLogTIme());
                            String json = new Gson().toJson(timeElapsed);
                            logTable.setTimeElapsed(json);
                            logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                            logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                            logTable.save();

                        } catch (Exception ee) {
                            LogUtil.displayException("Login", ee);

                        }

                        // The request goes through the detail fragment's static helper with the
                        // real device type, unlike the snooze path, which always sends
                        // "NexxGarage".
                        BaseDeviceDetailFragment.changeReminderStatus(deviceLeftStateNotification, listDevices.get(position).getDeviceType(), new ApiResponse() {

                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void onSuccess(Object object) {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }

                                DialogUtil.dismissTimer();

                                Response response = (Response) object;
                                String message = "";
                                switch (response.code()) {
                                    case HttpURLConnection.HTTP_OK:
                                        if (response.isSuccessful()) {
                                            DialogUtil.dismissSnackbar();
                                            CommonResponse commoncategoryResponse = (CommonResponse) response.body();
                                            switch (commoncategoryResponse.getStatus()) {
                                                case 0:
                                                    // Flips the local flag again, not copies the value
                                                    // sent, so it only matches the server if the flag
                                                    // did not change between sending and replying.
                                                    listDevices.get(position).setLeftOpenNotification(!listDevices.get(position).isLeftOpenNotification());

                                                    if (listDevices.get(position).isLeftOpenNotification()) {
                                                        holder.ivPause.setImageResource(R.drawable.reminder);
                                                    } else {
                                                        holder.ivPause.setImageResource(R.drawable.close_reminder);
                                                    }
                                                    return;
                                                case 1:
                                                    logTable.setRemarks("Error code: " + commoncategoryResponse.getStatusCode() + " Device id " + listDevices.get(position).getDeviceId() + ", Error message: " + commoncategoryResponse.getMessage());
                                                    message = context.getString(R.string.something_went_wrong);
                                                    if (!TextUtils.isEmpty(commoncategoryResponse.getMessage()))
                                                        message = commoncategoryResponse.getMessage();
                                                    logTable.save();

                                                    return;
                                                default:
                                                    return;
                                            }
                                        } else {
                                            message = context.getString(R.string.something_went_wrong);
                                            if (response.errorBody() != null) {
                                                try {
                                                    CommonResponse commonResponse = new Gson().fromJson(response.errorBody().string(), CommonResponse.class);
                                                    if (!TextUtils.isEmpty(commonResponse.getErrorDescription()))
                                                        message = commonResponse.getErrorDescription();
                                                } catch (Exception ee) {
                                                    ee.printStackTrace();
                                                }
                                            } else if (!TextUtils.isEmpty(response.message())) {
                                                message = response.message();
                                            }

                                            logTable.setRemarks(message + " Device id " + listDevices.get(position).getDeviceId());

                                        }
                                        break;
                                    // Same unauthorized handling as the snooze path: log,
                                    // snackbar, then finish MainActivity through DialogUtil, and
                                    // return before the shared save.
                                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                                        message = context.getString(R.string.error_unauthorized);
                                        logTable.setRemarks(message + listDevices.get(position).getDeviceId());

                                        logTable.save();
                                        DialogUtil.showErrorSnackBar(context, containerHome, context.getString(R.string.error_unauthorized));
                                        DialogUtil.finishActivityTimer((MainActivity) context, true);

                                        return;

                                    default:
                                        message = context.getString(R.string.something_went_wrong);
                                        logTable.setRemarks((TextUtils.isEmpty(response.message()) ? message : response.message()) + listDevices.get(position).getDeviceId());


                                        break;

                                }
                                // Reached only for a 200 reply that is not successful or for
                                // unexpected codes; the message chosen above becomes the snackbar
                                // text.
                                logTable.save();

                                DialogUtil.showErrorSnackBar(context, containerHome, message);
                            }

                            @SuppressLint("LongLogTag")
                            @Override
                            public void onFailed(Throwable error) {
                                try {
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }

                                    DialogUtil.dismissTimer();
                                    DialogUtil.dismissSnackbar();
                                    StackTraceElement[] kk = error.getStackTrace();
                                    LogUtil.displayErrorLog("ex msg", error.getLocalizedMessage());
                                    LogUtil.displayErrorLog("ex class", error.getClass().getName());
                                    LogUtil.displayErrorLog("kkkk", kk[0].getClassName() + "/" + kk[0].getMethodName() + ":" + kk[0].getLineNumber());
                                    String message = context.getString(R.string.something_went_wrong);
                                    endTime = CommonUtils.getLogTIme();
                                    TimeElapsed timeElapsed = new TimeElapsed();
                                    timeElapsed.setStarttime(startTime);
                                    timeElapsed.setEndtime(endTime);
                                    logTable.setActivityType("Exception");
                                    logTable.setLogTimeStamp(CommonUtils.getLogTIme());
                                    String json = new Gson().toJson(timeElapsed);
                                    logTable.setTimeElapsed(json);
                                    logTable.setDeviceId(AppPreference.getStringPreferences("deviceId"));
                                    if (error instanceof IOException) {
                                        logTable.setRemarks("Request time out." + listDevices.get(position).getDeviceId());
                                        message = context.getString(R.string.error_net_not_found_no_pull);
                                        DialogUtil.showErrorSnackBar(context, containerHome, message);
                                    } else {
                                        DialogUtil.showErrorSnackBar(context, containerHome, message);

                                    }


                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                                logTable.save();
                            }


                        });


                    } else {
                        // Offline taps clear the status-changing flag and show the no-network
                        // message instead of sending anything.
                        isStatusChanging = false;
                        DialogUtil.showErrorSnackBar(context, containerHome, context.getString(R.string.error_net_not_found_no_pull));
                    }

                }
            }
        });


        // Long press on the status icon is passed to the host with the row index and the icon
        // view; it returns true so the tap listener below is not also triggered.
        holder.ivDeviceStatus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onStatusClickListener != null) {
                    onStatusClickListener.onStatusLongPressed(position, holder.ivDeviceStatus);
                }
                return true;
            }
        });
        // A plain tap on the status icon is forwarded the same way; what it does is decided by the
        // host listener.
        holder.ivDeviceStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onStatusClickListener != null) {
                    onStatusClickListener.onStatusClicked(position, holder.ivDeviceStatus);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent;
                // The device is stored in the application-wide selection before any launch, even
                // for device types that then open nothing.
                NexxHomeApplication.currentSelectedDevice = listDevices.get(position);
                // Garages, gates and alarms pass the nickname as doorNameParam; plugs pass it as
                // lightNameParam. Both open the same detail screen with the device and its id.
                if (listDevices.get(position).getDeviceType().equalsIgnoreCase("NexxGarage") || listDevices.get(position).getDeviceType().equalsIgnoreCase("NexxGate") || listDevices.get(position).getDeviceType().equalsIgnoreCase("NexxAlarm")) {
                    intent = new Intent(context, DeviceDetailActivity.class);
                    intent.putExtra("selectedDevice", (Serializable) listDevices.get(position));
                    intent.putExtra("doorNameParam", listDevices.get(position).getDeviceNickName());
                    intent.putExtra("deviceId", listDevices.get(position).getDeviceId());
                    context.startActivity(intent);

                } else if (listDevices.get(position).getDeviceType().equalsIgnoreCase("NexxPlug")) {
                    intent = new Intent(context, DeviceDetailActivity.class);
                    intent.putExtra("selectedDevice", (Serializable) listDevices.get(position));
                    intent.putExtra("lightNameParam", listDevices.get(position).getDeviceNickName());
                    intent.putExtra("deviceId", listDevices.get(position).getDeviceId());
                    context.startActivity(intent);


                }

            }
        });

        holder.llItemHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // History opens only when the device's share permissions allow viewing it;
                // otherwise the no-permission dialog is shown.
                if (listDevices.get(position).isHistoryViewAllowed()) {
                    Intent intent = new Intent(context, HistoryActivity.class);
                    intent.putExtra("selectedDevice", (Serializable) listDevices.get(position));
                    context.startActivity(intent);
                } else {
                    DialogUtil.showOkButtonDialog(context, context.getString(R.string.ok), "", context.getString(R.string.no_permission));
                }
            }
        });

        holder.llSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scheduling needs the share permission first; alarms also need their owner to be
                // a pro user, otherwise the host activity opens its subscription flow.
                if (listDevices.get(position).isSchedulingAllowed()) {
                    if (listDevices.get(position).getDeviceType().equalsIgnoreCase("NexxAlarm") && !((MainActivity) context).isProUser(listDevices.get(position).getOwnerUserId())) {
                        ((MainActivity) context).goToSubscription(listDevices.get(position));
                    } else {
                        Intent intent = new Intent(context, ScheduleActivity.class);
                        intent.putExtra("selectedDevice", (Serializable) listDevices.get(position));
                        context.startActivity(intent);
                    }
                } else {
                    DialogUtil.showOkButtonDialog(context, context.getString(R.string.ok), "", context.getString(R.string.no_permission));
                }
            }
        });

        holder.llClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer button follows the same gates as scheduling: permission, then pro
                // ownership for alarms, before TimerActivity opens.
                if (listDevices.get(position).isTimerAllowed()) {
                    if (listDevices.get(position).getDeviceType().equalsIgnoreCase("NexxAlarm") && !((MainActivity) context).isProUser(listDevices.get(position).getOwnerUserId())) {
                        ((MainActivity) context).goToSubscription(listDevices.get(position));
                    } else {
                        Intent intent = new Intent(context, TimerActivity.class);
                        intent.putExtra("selectedDevice", (Serializable) listDevices.get(position));
                        context.startActivity(intent);
                    }
                } else {
                    DialogUtil.showOkButtonDialog(context, context.getString(R.string.ok), "", context.getString(R.string.no_permission));
                }
            }
        });
        // Settings open for every device, with no permission or type check.
        holder.llSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DeviceSettingActivity.class);
                intent.putExtra("selectedDevice", (Serializable) listDevices.get(position));
                context.startActivity(intent);
            }
        });


    }

    /**
     * Implemented by the host to handle status-icon gestures; it receives the adapter index and
     * the GIF-capable icon view so it can update that view directly.
     */
    public interface OnStatusClickListener {
        void onStatusLongPressed(int position, GifImageView ivDeviceStatus);

        void onStatusClicked(int position, GifImageView ivDeviceStatus);

    }

    /**
     * Caches each row's views once, when it is created, so binds avoid repeated findViewById
     * lookups; the ids come from item_devices.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvItemDeviceName;
        public TextView tvDeviceDate;
        public GifImageView ivDeviceStatus;
        public ImageView ivDeviceItemSetting;
        public ImageView ivItemHistory;
        public ImageView ivCalendar;
        public ImageView ivClock;
        public ImageView ivPause;
        public ImageView ivWiFiStatus;
        /**
         * The clickable button groups for reminder, settings, history, timer and schedule; clock
         * and schedule may also be hidden during binding.
         */
        public LinearLayout llNotification, llSetting, llItemHistory, llClock, llSchedule;

        public ViewHolder(View view) {
            super(view);
            tvItemDeviceName = view.findViewById(R.id.tvItemDeviceName);
            tvDeviceDate = view.findViewById(R.id.tvDeviceDate);
            ivDeviceItemSetting = view.findViewById(R.id.ivDeviceItemSetting);
            ivDeviceStatus = view.findViewById(R.id.ivDeviceStatus);
            ivItemHistory = view.findViewById(R.id.ivItemHistory);
            ivCalendar = view.findViewById(R.id.ivCalendar);
            ivClock = view.findViewById(R.id.ivClock);
            ivPause = view.findViewById(R.id.ivPause);
            ivWiFiStatus = view.findViewById(R.id.ivWiFiStatus);
            llNotification = view.findViewById(R.id.llNotification);
            llItemHistory = view.findViewById(R.id.llItemHistory);
            llSetting = view.findViewById(R.id.llSetting);
            llClock = view.findViewById(R.id.llClock);
            llSchedule = view.findViewById(R.id.llSchedule);


        }
    }
}
