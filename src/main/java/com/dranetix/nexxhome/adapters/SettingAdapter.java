/*
 * Shows setting rows in an ArrayAdapter, each row built from a map read by the keys "Title",
 * "SubTitle" and "icon". For devices that are not NexxAlarm, subtitles naming the alarm are
 * rewritten with the current device's name. setDeviceType must be called before the first getView,
 * because the subtitle check dereferences deviceType.
 */
package com.dranetix.nexxhome.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dranetix.nexxhome.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingAdapter extends ArrayAdapter<HashMap<String, Object>> {

    /**
     * Own list of the same map objects. The superclass keeps the constructor's list, but getCount
     * and getView read only this one.
     */
    private ArrayList<HashMap<String, Object>> listItems = new ArrayList<>();
    private String deviceType;

    public SettingAdapter(@NonNull Context context, int resource, @NonNull ArrayList<HashMap<String, Object>> listItems) {
        super(context, resource, listItems);
        this.listItems.clear();
        this.listItems.addAll(listItems);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    /**
     * Returns the internal list itself, so edits through it change what getCount and getView see.
     */
    public ArrayList<HashMap<String, Object>> getListItems() {
        return listItems;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        SettingHolder settingHolder;
        if (convertView == null) {
            settingHolder = new SettingHolder();
            // A view is inflated only when there is none to recycle, and its holder is stored as
            // the tag so later calls skip the lookups.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_settings, null);
            settingHolder.mTitle = convertView.findViewById(R.id.tvTitle);
            settingHolder.mSubTitle = convertView.findViewById(R.id.tvSubTitle);
            settingHolder.imgIcon = convertView.findViewById(R.id.imgIconSetting);
            convertView.setTag(settingHolder);
        } else {
            settingHolder = (SettingHolder) convertView.getTag();
        }

        HashMap<String, Object> map = listItems.get(position);
        settingHolder.mTitle.setText((String) map.get("Title"));
        // Every map needs a String under "SubTitle". The name is "Nexx " plus the text after the
        // first case-sensitive "Nexx", so "NexxGarage" gives "Nexx Garage"; a type without "Nexx"
        // leaves no index 1.
        if (((String) map.get("SubTitle")).contains("Nexx Alarm") && !deviceType.equalsIgnoreCase("NexxAlarm")) {
            String device_name = "Nexx " + deviceType.split("Nexx")[1];
            if (((String) map.get("SubTitle")).contains("Bypass")) {
                // Replacing the whole "Nexx Alarm Bypass," phrase, comma included, puts just the
                // device name in its place.
                settingHolder.mSubTitle.setText(((String) map.get("SubTitle")).replace("Nexx Alarm Bypass,", device_name));
            } else {
                settingHolder.mSubTitle.setText(((String) map.get("SubTitle")).replace("Nexx Alarm", device_name));
            }
        } else {
            settingHolder.mSubTitle.setText((String) map.get("SubTitle"));
        }

        // Each map needs a Drawable under "icon"; any other type fails the cast.
        settingHolder.imgIcon.setImageDrawable((Drawable) map.get("icon"));

        return convertView;
    }

    class SettingHolder {
        private TextView mTitle;
        private TextView mSubTitle;
        private ImageView imgIcon;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
