/*
 * Screen that only inflates the activity_add_wireless_device layout when created.
 */
package com.dranetix.nexxhome.activities.wirelessdevices;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dranetix.nexxhome.R;

public class AddWirelessDeviceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wireless_device);
    }
}
