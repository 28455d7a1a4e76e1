/*
 * Shows the alarm codes screen. It inflates the layout, binds the installer and master code
 * fields, titles the screen with the nickname of the device passed as selectedDevice, and wires
 * the back icon to behave like the system back button.
 */
package com.dranetix.nexxhome.activities.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.utils.CommonUtils;

public class AlarmCodesSettingActivity extends AppCompatActivity {
    private EditText mEditTextInstaller;
    private EditText mEditTextMaster;
    private HomeDevice homeDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_alarm_codes_setting);

        mEditTextInstaller = (EditText) findViewById(R.id.edtInstallerCode);
        mEditTextMaster = (EditText) findViewById(R.id.edtMasterCode);

        // Without the selectedDevice extra, the title keeps its layout text and homeDevice stays
        // null; no other code in this class reads homeDevice.
        if (getIntent() != null) {
            if (getIntent().hasExtra("selectedDevice")) {
                homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
                TextView tvDeviceSettingTitle = (TextView) findViewById(R.id.tvDeviceSettingTitle);
                tvDeviceSettingTitle.setText(homeDevice.getDeviceNickName());
            }
        }

        findViewById(R.id.ivDeviceSettingBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
