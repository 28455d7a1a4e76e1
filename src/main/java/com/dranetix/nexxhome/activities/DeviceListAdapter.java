/*
 * Shows a list of home devices as cells, each holding the device nickname and a status icon. The
 * icon is chosen from the device type (matched ignoring case against "NexxGate", "NexxGarage",
 * "NexxPlug" and "NexxAlarm"), then the numeric status, then the online flag; devices of any other
 * type get no icon set. A tap on a cell passes that device to the OnItemSelectListener registered
 * through setOnItemSelectListener. The adapter keeps the list reference it is given rather than a
 * copy.
 */
package com.dranetix.nexxhome.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.models.HomeDevice;

import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;

class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceListVM> {

    public interface OnItemSelectListener{
        public void onItemSelect(HomeDevice device);
    }
    private OnItemSelectListener onItemSelectListener;
    /**
     * The empty list is only a default; the constructor replaces it with the caller's list.
     */
    private ArrayList<HomeDevice> homeDevices= new ArrayList<>();


    /**
     * Used only to open the animated alarm icons from the app's assets.
     */
    Context context;

    public DeviceListAdapter(Context context, ArrayList<HomeDevice> homeDevices) {
        this.context =context;
        this.homeDevices = homeDevices;
    }

    @Override
    public int getItemCount() {
        return homeDevices.size();
    }

    public OnItemSelectListener getOnItemSelectListener() {
        return onItemSelectListener;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceListVM holder, int position) {

        // Declared final so the click listener below hands over the device bound at this position.
        final HomeDevice homeDevice =homeDevices.get(position);
        holder.txtViewName.setText(homeDevice.getDeviceNickName());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A listener must be registered before cells can be tapped, since it is called
                // without a check.
                onItemSelectListener.onItemSelect(homeDevice);
            }
        });
        //Set device status icon

        if(homeDevice.getDeviceType().equalsIgnoreCase("NexxGate")){
            // Gate: status 1 shows the opened icon and 2 the closed icon, each with its offline
            // variant. Status 0 shows the unknown icon when online but the opened-offline icon
            // when offline. Any other status leaves the image view untouched.
            switch (homeDevice.getDeviceStatus()) {
                case 0:
                    holder.imgViewDevice.setImageResource(homeDevice.isOnline() ? R.drawable.unknown_list : R.drawable.gateopened_offline_list);
                    break;
                case 1:
                    holder.imgViewDevice.setImageResource(homeDevice.isOnline() ? R.drawable.gateopened_list : R.drawable.gateopened_offline_list);
                    break;
                case 2:
                    holder.imgViewDevice.setImageResource(homeDevice.isOnline() ? R.drawable.gateclosed_list : R.drawable.gateclosed_offline_list);
                    break;
                default:
                    break;
            }
        } else if(homeDevice.getDeviceType().equalsIgnoreCase("NexxGarage")){

            // Garage: 1 maps to the up icon and 2 to the down icon. Status 0 and every unlisted
            // status share one rule: the unknown icon when online, the up-offline icon when
            // offline.
            switch (homeDevice.getDeviceStatus()) {
                case 0:
                    holder.imgViewDevice.setImageResource(homeDevice.isOnline() ? R.drawable.unknown_list : R.drawable.garageupcomplete_offline_list);
                    break;
                case 1:
                    holder.imgViewDevice.setImageResource(homeDevice.isOnline() ?R.drawable.garageupcomplete_list :R.drawable.garageupcomplete_offline_list);
                    break;
                case 2:
                    holder.imgViewDevice.setImageResource(homeDevice.isOnline() ?R.drawable.garagedowncomplete_list :R.drawable.garagedowncomplete_offline_list);
                    break;
                default:
                    holder.imgViewDevice.setImageResource(homeDevice.isOnline() ? R.drawable.unknown_list : R.drawable.garageupcomplete_offline_list);
                    break;
            }
        } else if(homeDevice.getDeviceType().equalsIgnoreCase("NexxPlug")){

            // Plug: 3 maps to switched-on and 4 to switched-off. Every known plug status, 0
            // included, shows the same offline icon when the device is offline, and unlisted
            // statuses set nothing.
            switch (homeDevice.getDeviceStatus()) {
                case 0:
                    holder.imgViewDevice.setImageResource(homeDevice.isOnline() ? R.drawable.unknown_list : R.drawable.plug_offline_list);
                    break;
                case 3:
                    holder.imgViewDevice.setImageResource(homeDevice.isOnline() ? R.drawable.plugswitchedon_list :R.drawable.plug_offline_list);
                    break;
                case 4:
                    holder.imgViewDevice.setImageResource(homeDevice.isOnline() ? R.drawable.plugswitchedoff_list : R.drawable.plug_offline_list);
                    break;
                default:
                    break;
            }
        } else if(homeDevice.getDeviceType().equalsIgnoreCase("NexxAlarm")){

            // Alarm: 6 shows disarmed, and 7 through 10 all show the armed icon. Statuses 11, 12,
            // 13 and 26 play an animated GIF from assets whatever the online flag says. Every
            // other status, 0 included, falls back to unknown or offline.
            switch (homeDevice.getDeviceStatus()) {
                case 0:
                    holder.imgViewDevice.setImageResource(homeDevice.isOnline() ? R.drawable.unknown_list : R.drawable.alarm_offline_list);
                    break;
                case 6:
                    holder.imgViewDevice.setImageResource(homeDevice.isOnline() ? R.drawable.alarm_disarmed_list : R.drawable.alarm_offline_list);
                    break;
                case 7:
                    holder.imgViewDevice.setImageResource(homeDevice.isOnline() ? R.drawable.alarm_armed_list : R.drawable.alarm_offline_list);
                    break;
                case 8:
                    holder.imgViewDevice.setImageResource(homeDevice.isOnline() ? R.drawable.alarm_armed_list : R.drawable.alarm_offline_list);
                    break;

                case 9:
                    holder.imgViewDevice.setImageResource(homeDevice.isOnline() ? R.drawable.alarm_armed_list : R.drawable.alarm_offline_list);
                    break;
                case 10:

                    holder.imgViewDevice.setImageResource(homeDevice.isOnline() ? R.drawable.alarm_armed_list : R.drawable.alarm_offline_list);

                    break;
                case 11:
                    // If the GIF cannot be opened, the error is only printed and the image view
                    // keeps whatever it showed before.
                    try {
                        GifDrawable gifFromAssets = new GifDrawable( context.getAssets(), "list_Alarm_arming.gif" );
                        holder.imgViewDevice.setImageDrawable( gifFromAssets );
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 12:

                    try {
                        GifDrawable gifFromAssets = new GifDrawable( context.getAssets(), "list_alarm_triggered.gif" );
                        holder.imgViewDevice.setImageDrawable( gifFromAssets );
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 13:
                    try {
                        GifDrawable gifFromAssets = new GifDrawable( context.getAssets(), "list_Alarm_disarming.gif" );
                        holder.imgViewDevice.setImageDrawable( gifFromAssets );
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                case 26:
                    try {
                        GifDrawable gifFromAssets = new GifDrawable( context.getAssets(), "list_alarm_fire_triggered.gif" );
                        holder.imgViewDevice.setImageDrawable( gifFromAssets );
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    holder.imgViewDevice.setImageResource(homeDevice.isOnline() ? R.drawable.unknown_list : R.drawable.alarm_offline_list);
                    break;
            }
        }
    }

    @Override
    @NonNull
    public DeviceListVM onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cell is inflated with attachToRoot false because RecyclerView attaches each cell
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_devices,parent,false);
        return  new DeviceListVM(view);
    }
    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    static class DeviceListVM extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView txtViewName;
        public ImageView imgViewDevice;
        /**
         * Views are looked up once here, so binding a recycled cell does no further findViewById
         * calls.
         */
        public DeviceListVM(@NonNull View rootView) {
            super(rootView);
            this.rootView = rootView;
            txtViewName = rootView.findViewById(R.id.tvDeviceName);
            imgViewDevice = rootView.findViewById(R.id.ivDeviceStatus);
        }

    }
}
