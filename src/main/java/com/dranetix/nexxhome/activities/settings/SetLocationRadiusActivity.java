/*
 * Shows a map screen where the user picks a radius around a stored point, using a seek bar and
 * plus and minus buttons. onCreate reads an AutoOpen and an optional HomeDevice from the intent.
 * It sets the bounds: the minimum is 100, or 30 when the device has connection info, and the
 * maximum is the AutoOpen default radius. The bar starts at the preferred radius. Each progress
 * change snaps the value to a multiple of 5, stores it in currentUserRadius and redraws the marker
 * and circle at the coordinates held statically by AutoOpenSettingActivity. Save writes the radius
 * into the AutoOpen, sets IS_RADIUS_SET_BY_USER and returns the value as the radius result extra;
 * back clears that flag.
 */
package com.dranetix.nexxhome.activities.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dranetix.nexxhome.BKLocationManager;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.models.AutoOpen;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.TextThumbSeekBar;

import java.util.ArrayList;
import java.util.List;

public class SetLocationRadiusActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Intent extra that shows the radius seek bar when true. When it is missing, isForRadius stays
     * false, which hides the seek bar and the circle.
     */
    public static final String PARAM_IS_FOR_RADIUS = "isForRadius";
    public static final String PARAM_DEVICE_NAME = "deviceName";
    private GoogleMap googleMap;
    private TextThumbSeekBar seekBar;
    private AutoOpen autoOpen;
    /**
     * Static upper bound, replaced in each onCreate by autoOpen.getDefaultRadius().
     */
    public static int MAX = 150;
    /**
     * Lower bound: 100, lowered to 30 in onCreate when the selected device has non-empty
     * connection info.
     */
    private int MIN = 100;
    /**
     * Step applied by the plus and minus buttons; it matches the multiple of 5 that
     * onProgressChanged snaps to.
     */
    final int seekStep = 5;
    private boolean isForRadius;
    /**
     * Radius drawn as the map circle, in metres, since CircleOptions.radius takes metres. It is
     * set from the preferred radius and then from each snapped progress value.
     */
    private int currentUserRadius = MAX;
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;
    private static final int REQUEST_CHECK_SETTINGS_GPS = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_set_tigger_radius);

        TextView tvRadiusMax = findViewById(R.id.tvMaxRadius);
        MapFragment map = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        autoOpen = (AutoOpen) getIntent().getSerializableExtra("AutoOpen");
        HomeDevice homeDevice = (HomeDevice) getIntent().getSerializableExtra("selectedDevice");
        if (homeDevice != null && !TextUtils.isEmpty(homeDevice.getConnectionInfo())) {
            MIN = 30;
        }
        MAX = autoOpen.getDefaultRadius();
        map.getMapAsync(this);
        TextView lblOn = findViewById(R.id.lblOn);
        lblOn.setText("" + MIN);
        TextView tvLocationBack = findViewById(R.id.tvLocationBack);
        tvLocationBack.setOnClickListener(this);
        TextView tvLocationSave = findViewById(R.id.tvLocationSave);
        tvLocationSave.setOnClickListener(this);
        TextView tvPlus = findViewById(R.id.tvPlus);
        tvPlus.setOnClickListener(this);
        View tvMinus = findViewById(R.id.tvMinus);
        tvMinus.setOnClickListener(this);
        if (getIntent() != null && getIntent().hasExtra(PARAM_IS_FOR_RADIUS)) {
            isForRadius = getIntent().getBooleanExtra(PARAM_IS_FOR_RADIUS, true);

        }
        if (isForRadius) {
            ((RelativeLayout) findViewById(R.id.rlRadiusSeekBar)).setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout) findViewById(R.id.rlRadiusSeekBar)).setVisibility(View.GONE);
        }
        seekBar = findViewById(R.id.setRadius);
        seekBar.incrementProgressBy(seekStep);
        // setMin exists only from API 26. On older versions the floor is enforced in
        // onProgressChanged instead, which pushes any lower value back to MIN.
        seekBar.setMax(MAX);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekBar.setMin(MIN);
        }
        // Example: a preferred radius of 120 starts the bar and the circle at 120.
        currentUserRadius = autoOpen.getPreferredRadius();

        seekBar.setProgress(currentUserRadius);
        tvRadiusMax.setText("" + MAX);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress < MIN) {
                    seekBar.setProgress(MIN);
                    return;
                }
                int currentRadius = Math.round((MAX - MIN) * progress / 100);
                // Snap the radius to multiples of 5
                currentRadius = Math.round(progress / 5) * 5;

                currentUserRadius = currentRadius;
                seekBar.setProgress(currentRadius);
                if (currentRadius != 0) {
                } else {

                    currentRadius = MIN;
                }
                // The circle is redrawn only after the map is ready and AutoOpenSettingActivity
                // holds non-zero coordinates.
                if (googleMap != null && AutoOpenSettingActivity.CURRENT_LAT != 0.0 && AutoOpenSettingActivity.CURRENT_LONGI != 0.0) {
                    showLocationOnMap(AutoOpenSettingActivity.CURRENT_LAT, AutoOpenSettingActivity.CURRENT_LONGI);
                }
            }
        });

        setUpGClient();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvLocationBack:
                AutoOpenSettingActivity.IS_RADIUS_SET_BY_USER = false;
                finish();
                break;

            case R.id.tvLocationSave:
                // The seek bar's current value is stored both in the AutoOpen and in the radius
                // extra of the RESULT_OK intent.
                autoOpen.setPreferredRadius(seekBar.getProgress());
                AutoOpenSettingActivity.IS_RADIUS_SET_BY_USER = true;
                Intent intent = new Intent();
                intent.putExtra("radius", seekBar.getProgress());
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.tvMinus:
                // Minus and plus move by seekStep only while the value is strictly inside the
                // bounds; onProgressChanged then snaps the new value.
                if (seekBar != null && seekBar.getProgress() > MIN) {
                    seekBar.setProgress(seekBar.getProgress() - seekStep);
                }
                break;

            case R.id.tvPlus:
                if (seekBar != null && seekBar.getProgress() < MAX) {
                    seekBar.setProgress(seekBar.getProgress() + seekStep);
                }
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (AutoOpenSettingActivity.CURRENT_LAT != 0.0 && AutoOpenSettingActivity.CURRENT_LONGI != 0.0)
            showLocationOnMap(AutoOpenSettingActivity.CURRENT_LAT, AutoOpenSettingActivity.CURRENT_LONGI);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        checkPermissions();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    private void checkPermissions() {
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (locationPermission != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Uses BKLocationManager to request its permissions when they are missing, or else to start
     * location updates. Its callbacks do not touch the map, which is drawn only from
     * AutoOpenSettingActivity's coordinates.
     */
    private synchronized void setUpGClient() {
        BKLocationManager bkLocationManager = new BKLocationManager(this);
        bkLocationManager.setmLocationCallback(new BKLocationManager.LocationMangerCallBack() {
            @Override
            public void onLocationUpdate(Location location) {

            }

            @Override
            public void onLocationFailed(String error) {

            }
        });
        if (!bkLocationManager.checkPermissions()) {
            bkLocationManager.requestPermissions();
        } else {
            bkLocationManager.startLocationUpdates();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Draws only when fine or coarse location is granted. It clears the map and adds a marker at
     * the point. When isForRadius is set, it also adds a red circle of currentUserRadius metres
     * and zooms to level 18; otherwise only the marker is shown and the camera stays where it is.
     */
    synchronized void showLocationOnMap(double mDeviceRealTimeLattitude, double mDeviceRealTimeLongitude) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.clear();
            LatLng latLng = new LatLng(mDeviceRealTimeLattitude, mDeviceRealTimeLongitude);
            googleMap.addMarker(new MarkerOptions().position(latLng)
                    .title(""));
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.setMyLocationEnabled(false);
            if (isForRadius) {
                googleMap.addCircle(new CircleOptions()
                        .center(new LatLng(latLng.latitude, latLng.longitude))
                        .radius(currentUserRadius)
                        .strokeColor(Color.RED)
                        .fillColor(0x40a020f0)
                        .strokeWidth(4));
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
            }
        }
    }


}
