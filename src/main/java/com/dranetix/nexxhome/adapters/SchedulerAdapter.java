/*
 * Binds a list of ScheduleInfo entries into item_schedules rows for one HomeDevice in a
 * RecyclerView. The device type and each entry's event type choose which of the two action labels
 * shows, with what text and background. The schedule type then chooses between a repeating layout
 * with weekday markers and a one-time label, and how the time text is sized and filled. A checkbox
 * touch or a confirmed delete reports the row position to OnScheduleSelectListener, which does the
 * actual work. A row tap opens AddScheduleActivity for that schedule.
 */
package com.dranetix.nexxhome.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.detail.AddScheduleActivity;
import com.dranetix.nexxhome.models.DaysOfWeek;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.models.ScheduleInfo;
import com.dranetix.nexxhome.utils.DialogUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class SchedulerAdapter extends RecyclerView.Adapter<SchedulerAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, so item count and every bind read the caller's current list,
     * and positions sent to the listener index into that same list.
     */
    private ArrayList<ScheduleInfo> listSchedule;
    private View containerScheduleActivity;
    /**
     * Its type picks the label mapping in onBindViewHolder, and the same object is passed to
     * AddScheduleActivity as the "selectedDevice" extra.
     */
    private HomeDevice homeDevice;
    /**
     * May be null; each callback checks it before calling.
     */
    private OnScheduleSelectListener onScheduleSelectListener;
    private Gson gson;

    public SchedulerAdapter(Context context, ArrayList<ScheduleInfo> listSchedule,
                            View containerScheduleActivity, HomeDevice selectedDevice,
                            OnScheduleSelectListener onScheduleSelectListener) {
        this.context = context;
        this.listSchedule = listSchedule;
        this.containerScheduleActivity = containerScheduleActivity;
        this.homeDevice = selectedDevice;
        this.onScheduleSelectListener = onScheduleSelectListener;
        this.gson = new Gson();
    }

    @Override
    public int getItemCount() {
        // Reads the live size of the shared list, so the caller must notify the adapter after
        // changing it.
        return listSchedule.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Device types are compared case-insensitively. Holders are recycled, so every branch sets
        // the visibility of both labels and the background rather than relying on the inflated
        // defaults.
        if (homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage") || homeDevice.getDeviceType().equalsIgnoreCase("NexxGate")) {
            // Garage or gate: event type 2 shows tvClose on open_box_bg, and any other value shows
            // tvOpen on close_box_bg, with the label text left as it is.
            if (2 == listSchedule.get(position).getEventType()) {
                holder.rlRootItemSchedule.setBackgroundResource(R.drawable.open_box_bg);
                holder.tvOpen.setVisibility(View.GONE);
                holder.tvClose.setVisibility(View.VISIBLE);
            } else {
                holder.rlRootItemSchedule.setBackgroundResource(R.drawable.close_box_bg);
                holder.tvOpen.setVisibility(View.VISIBLE);
                holder.tvClose.setVisibility(View.GONE);
            }

        } else if (homeDevice.getDeviceType().equalsIgnoreCase("NexxPlug")) {
            // Plug: event type 4 shows tvClose with the "off" string, and any other value shows
            // tvOpen with the "on" string, so both labels get their text set here.
            if (4 == listSchedule.get(position).getEventType()) {
                holder.rlRootItemSchedule.setBackgroundResource(R.drawable.open_box_bg);
                holder.tvOpen.setVisibility(View.GONE);
                holder.tvClose.setText(context.getString(R.string.off));
                holder.tvClose.setVisibility(View.VISIBLE);
            } else {
                holder.rlRootItemSchedule.setBackgroundResource(R.drawable.close_box_bg);
                holder.tvOpen.setVisibility(View.VISIBLE);
                holder.tvClose.setVisibility(View.GONE);
                holder.tvOpen.setText(context.getString(R.string.on));
            }

        } else if (homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")) {
            // Alarm: 6 shows "Disarm" on tvOpen over close_box_bg, while 8, 10 and 7 show Arm
            // Stay, Arm Night or Arm Away on tvClose over open_box_bg. Any other value changes
            // neither the labels nor the background.
            if (6 == listSchedule.get(position).getEventType()) {
                holder.tvClose.setVisibility(View.GONE);
                holder.tvOpen.setText("Disarm");
                holder.tvOpen.setVisibility(View.VISIBLE);
                holder.rlRootItemSchedule.setBackgroundResource(R.drawable.close_box_bg);
            } else if (8 == listSchedule.get(position).getEventType()) {
                holder.rlRootItemSchedule.setBackgroundResource(R.drawable.open_box_bg);
                holder.tvClose.setVisibility(View.VISIBLE);
                holder.tvOpen.setVisibility(View.GONE);
                holder.tvClose.setText("Arm Stay");
            } else if (10 == listSchedule.get(position).getEventType()) {
                holder.rlRootItemSchedule.setBackgroundResource(R.drawable.open_box_bg);
                holder.tvClose.setVisibility(View.VISIBLE);
                holder.tvOpen.setVisibility(View.GONE);
                holder.tvClose.setText("Arm Night");
            } else if (7 == listSchedule.get(position).getEventType()) {
                holder.rlRootItemSchedule.setBackgroundResource(R.drawable.open_box_bg);
                holder.tvClose.setVisibility(View.VISIBLE);
                holder.tvOpen.setVisibility(View.GONE);
                holder.tvClose.setText("Arm Away");
            }
        }

        // setChecked runs while the listener from this holder's previous bind is still attached.
        // The isPressed check below keeps this programmatic change from reaching the listener.
        holder.cbScheduleEnable.setChecked(listSchedule.get(position).isEnable());
        holder.cbScheduleEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only a user touch passes the isPressed check. The listener gets the bound
                // position and false, not isChecked, so it must work out the new state itself.
                if (compoundButton.isPressed() && onScheduleSelectListener != null) {
                    onScheduleSelectListener.onScheduleSelected(position, false);
                }
            }
        });

        holder.llScheduleDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog has an empty title. Only the positive button reports a delete, with
                // the position captured at bind time; the negative button does nothing.
                DialogUtil.showTwoButtonDialog(context, "", context.getString(R.string.info_delete_schedule), context.getString(R.string.yes), context.getString(R.string.no), new DialogUtil.OnAlertOptionSelection() {
                    @Override
                    public void onPositiveButtonSelected() {
                        if (onScheduleSelectListener != null) {
                            onScheduleSelectListener.onScheduleSelected(position, true);
                        }
                    }

                    @Override
                    public void onNegativeButtonSelected() {

                    }
                });
            }
        });

        // 1001 gives the repeating layout, while 1002 and 1003 give the one-time label. Any other
        // schedule type leaves layout, background and time text as the earlier steps set them.
        switch (listSchedule.get(position).getScheduleType()) {
            case 1001:
                holder.lblOneTime.setVisibility(View.GONE);
                holder.rlScheduleRepeat.setVisibility(View.VISIBLE);
                // This replaces the background set by the device-type branch above, so repeating
                // rows always use close_box_bg and one-time rows open_box_bg.
                holder.rlRootItemSchedule.setBackgroundResource(R.drawable.close_box_bg);
                // With no days, the switch exits after the layout change, so neither the time text
                // nor the weekday markers are updated.
                if (listSchedule.get(position).getDaysOfWeek() == null || listSchedule.get(position).getDaysOfWeek().size() <= 0) {
                    break;
                }

                ArrayList<DaysOfWeek> daysOfWeeks = new ArrayList<>();
                // here it should always make a copy of original list present in schedule info.
                daysOfWeeks.addAll(listSchedule.get(position).getDaysOfWeek());
                // Only the first day's scheduleTime decides whether a time is shown. The text
                // itself comes from the activity timestamp split on single spaces, keeping tokens
                // 1 and 2: "X 07:30 AM" gives "07:30 AM". Fewer than three tokens throws an index
                // exception, which is caught and printed, leaving the previous text.
                if (!TextUtils.isEmpty(daysOfWeeks.get(0).getScheduleTime())) {
                    try {
                        // Uniform autosizing from 36 to 43 sp in 1 sp steps keeps the short time
                        // on one line.
                        holder.tvScheduleTime.setAutoSizeTextTypeUniformWithConfiguration(36, 43, 1, TypedValue.COMPLEX_UNIT_SP);
                        String[] strings = listSchedule.get(position).getActivityTimeStamp().split(" ");
                        holder.tvScheduleTime.setText(strings[1] + " " + strings[2]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.tvScheduleTime.setText("");
                }
                // Each listed day sets its weekday view's selected state from isIsEnabled. Names
                // are matched exactly and case-sensitively, so "monday" matches nothing.
                for (int i = 0; i < daysOfWeeks.size(); i++) {
                    DaysOfWeek daysOfWeek = daysOfWeeks.get(i);
                    TextView textView;
                    switch (daysOfWeek.getDayName()) {
                        case "Monday":
                            textView = holder.tvMonday;
                            break;
                        case "Tuesday":
                            textView = holder.tvTuesday;
                            break;
                        case "Wednesday":
                            textView = holder.tvWednesday;
                            break;
                        case "Thursday":
                            textView = holder.tvThursday;
                            break;
                        case "Friday":
                            textView = holder.tvFriday;
                            break;
                        case "Saturday":
                            textView = holder.tvSaturday;
                            break;
                        case "Sunday":
                            textView = holder.tvSunday;
                            break;
                        default:
                            // This continue applies to the for loop, skipping setSelected for an
                            // unrecognised name, where textView would have no value.
                            continue;
                    }
                    textView.setSelected(daysOfWeek.isIsEnabled());
                }
                break;
            case 1002:
                holder.lblOneTime.setVisibility(View.VISIBLE);
                holder.rlScheduleRepeat.setVisibility(View.GONE);
                holder.rlRootItemSchedule.setBackgroundResource(R.drawable.open_box_bg);
                // 1002: a time is shown only when the calendar date and its scheduleTime are both
                // present. The text is the whole activity timestamp, sized from 30 to 43 sp in 2
                // sp steps.
                if (listSchedule.get(position).getCalendarDate() == null || TextUtils.isEmpty(listSchedule.get(position).getCalendarDate().getScheduleTime())) {
                    holder.tvScheduleTime.setText("");
                } else {
                    try {
                        holder.tvScheduleTime.setAutoSizeTextTypeUniformWithConfiguration(30, 43, 2, TypedValue.COMPLEX_UNIT_SP);
                        holder.tvScheduleTime.setText(listSchedule.get(position).getActivityTimeStamp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case 1003:
                holder.lblOneTime.setVisibility(View.VISIBLE);
                holder.rlScheduleRepeat.setVisibility(View.GONE);
                holder.rlRootItemSchedule.setBackgroundResource(R.drawable.open_box_bg);
                // 1003: requires getToday to be non-empty and not the literal text "null" in any
                // case. Both submitedOn branches apply the same 30 to 36 sp sizing and the full
                // timestamp. If today is absent, the time text is not touched.
                if (!TextUtils.isEmpty(listSchedule.get(position).getToday()) && !"null".equalsIgnoreCase(listSchedule.get(position).getToday())) {
                    try {
                        if (TextUtils.isEmpty(listSchedule.get(position).getSubmitedOn())) {
                            holder.tvScheduleTime.setAutoSizeTextTypeUniformWithConfiguration(30, 36, 2, TypedValue.COMPLEX_UNIT_SP);
                            holder.tvScheduleTime.setText(listSchedule.get(position).getActivityTimeStamp());
                        } else {
                            holder.tvScheduleTime.setAutoSizeTextTypeUniformWithConfiguration(30, 36, 2, TypedValue.COMPLEX_UNIT_SP);
                            holder.tvScheduleTime.setText(listSchedule.get(position).getActivityTimeStamp());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is cast to Serializable for the extra, so a ScheduleInfo that does not
                // implement it fails with ClassCastException only when the row is tapped.
                Intent scheduleIntent = new Intent(context, AddScheduleActivity.class);
                scheduleIntent.putExtra("selectedDevice", homeDevice);
                scheduleIntent.putExtra("schedule", (Serializable) listSchedule.get(position));
                context.startActivity(scheduleIntent);
            }
        });
    }

    @Override
    public SchedulerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedules, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * isDelete is true after a confirmed delete and false after a checkbox touch; position indexes
     * the adapter's list.
     */
    public interface OnScheduleSelectListener {
        void onScheduleSelected(int position, boolean isDelete);
    }

    /**
     * Looks up each row's child views once per inflated layout, so binds reuse them without
     * searching again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvOpen, tvClose, tvSunday, tvMonday, tvTuesday, tvWednesday, tvThursday, tvFriday, tvSaturday, lblOneTime;
        public CheckBox cbScheduleEnable;
        public ImageView ivDeleteSchedule;
        public RelativeLayout rlScheduleRepeat, rlRootItemSchedule;
        public LinearLayout llScheduleDelete;
        public AppCompatTextView tvScheduleTime;

        public ViewHolder(View view) {
            super(view);
            tvOpen = view.findViewById(R.id.tvOpen);
            tvClose = view.findViewById(R.id.tvClose);
            cbScheduleEnable = view.findViewById(R.id.cbScheduleEnable);
            ivDeleteSchedule = view.findViewById(R.id.ivDeleteSchedule);
            tvScheduleTime = view.findViewById(R.id.tvScheduleTime);
            rlScheduleRepeat = view.findViewById(R.id.rlScheduleRepeat);
            rlRootItemSchedule = view.findViewById(R.id.rlRootItemSchedule);
            llScheduleDelete = view.findViewById(R.id.llScheduleDelete);
            lblOneTime = view.findViewById(R.id.lblOneTime);
            tvSunday = view.findViewById(R.id.tvSunday);
            tvMonday = view.findViewById(R.id.tvMonday);
            tvTuesday = view.findViewById(R.id.tvTuesday);
            tvWednesday = view.findViewById(R.id.tvWednesday);
            tvThursday = view.findViewById(R.id.tvThursday);
            tvFriday = view.findViewById(R.id.tvFriday);
            tvSaturday = view.findViewById(R.id.tvSaturday);
        }
    }
}
