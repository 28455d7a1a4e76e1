/*
 * Builds the home screen. onCreate inflates the layout and routes the add-device and account
 * buttons to onClick. On a first creation it also puts a HomeFragment into containerMain, passing
 * along the launching intent's devices list. When launched as a favorite that carries a device, it
 * records that device as the app-wide current selection and starts its detail screen above itself.
 * A static reference to the live instance is set in onCreate and cleared in onDestroy, and
 * changeStatusBarColor lets other code recolour the top bar while the screen is shown.
 */
package com.dranetix.nexxhome.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.adddevice.SelectProductActivity;
import com.dranetix.nexxhome.activities.detail.DeviceDetailActivity;
import com.dranetix.nexxhome.activities.useraccounts.AccountActivity;
import com.dranetix.nexxhome.fragments.HomeFragment;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.utils.CommonUtils;

/**
 * Home screen: the device list in HomeFragment, with buttons to add a device and to open the
 * account. A "devices" extra is handed to the list. With a "device" extra and "isFavorite" true,
 * that device's status screen opens on top, so Back returns to the list. The running instance is
 * kept for callers that need an activity, such as BKLocationManager.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null before the first onCreate and after the registered instance is destroyed; getInstance
     * returns it as it is.
     */
    private static MainActivity instance;
    private RelativeLayout rlTop;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after the adjustment.
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_main);
        instance = this;
        rlTop = findViewById(R.id.rlTop);
        findViewById(R.id.ivAddDevice).setOnClickListener(this);
        findViewById(R.id.ivAccount).setOnClickListener(this);

        // A recreated activity gets its fragment back from the FragmentManager and must not open
        // the favorite device a second time.
        if (savedInstanceState == null) {
            HomeFragment homeFragment = new HomeFragment();
            if (getIntent().hasExtra("devices")) {
                Bundle bundle = new Bundle();
                // The list is passed on as the same Serializable under the same key; without the
                // extra the fragment gets no arguments at all.
                bundle.putSerializable("devices", getIntent().getSerializableExtra("devices"));
                homeFragment.setArguments(bundle);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.containerMain, homeFragment).commit();

            // Both conditions must hold, and the cast below assumes that the device extra is a
            // HomeDevice.
            if (getIntent().getBooleanExtra("isFavorite", false) && getIntent().hasExtra("device")) {
                HomeDevice device = (HomeDevice) getIntent().getSerializableExtra("device");
                // The device is kept in NexxHomeApplication.currentSelectedDevice and is also sent
                // as the selectedDevice extra, with its id as deviceId.
                NexxHomeApplication.currentSelectedDevice = device;
                Intent intent = new Intent(this, DeviceDetailActivity.class);
                intent.putExtra("selectedDevice", device);
                intent.putExtra("deviceId", device.getDeviceId());
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the instance that is still registered clears the field, so a newer MainActivity
        // created before the old one is destroyed stays reachable.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * red and green are colour resource ids. isRed picks one, and that one colours both the top
     * bar and the status bar.
     */
    public void changeStatusBarColor(boolean isRed, int red, int green) {
        int color = isRed ? red : green;
        // rlTop is assigned in onCreate, so this must not be called before it. For example, isRed
        // false with ids R1 and G1 paints both the bar and the status bar with G1's colour.
        rlTop.setBackgroundColor(ContextCompat.getColor(this, color));
        getWindow().setStatusBarColor(ContextCompat.getColor(this, color));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivAddDevice) {
            startActivity(new Intent(this, SelectProductActivity.class));
        } else if (v.getId() == R.id.ivAccount) {
            startActivity(new Intent(this, AccountActivity.class));
        }
    }
}
