/*
 * Activity that only sets activity_wireless_device_list as its content view when created.
 */
package com.dranetix.nexxhome.activities.wirelessdevices;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dranetix.nexxhome.R;

public class WirelessDeviceList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wireless_device_list);
    }
}
