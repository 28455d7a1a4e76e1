package com.dranetix.nexxhome.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.settings.ResetWiFiActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.ApiStandIn;
import standin.DeviceStandIn;

/** Job 25: a device's Wi-Fi network is shown and changed. */
public class WiFiSettingTest extends SettingsTestCase {

    @Test
    public void networkIsShownThenChanged() {
        // the phone lets the app find the device over Bluetooth, as the Wi-Fi step needs
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity wifi = openRow(openSettings("Garage Door").get(), "WiFi").get();
        waitFor(() -> visibleTexts(wifi.getWindow().getDecorView()).contains("HomeWiFi"));
        wifi.findViewById(R.id.btnChangeWifiSetting).performClick();
        confirm(); // the stored network is deleted first
        waitFor(() -> ApiStandIn.lastBody("DELETE", "NexxGarage/DeviceWifi") != null);
        assertFalse(ApiStandIn.device("dev-garage-1").get("IsOnline").getAsBoolean());

        ResetWiFiActivity reset = SettingsTestCase.<ResetWiFiActivity>next().get();
        assertEquals("NXG-200", ResetWiFiActivity.deviceType.getProductCode());
        reset.onReset("NewHomeWiFi"); // what the Wi-Fi step calls once the device has joined the network
        waitFor(reset::isFinishing);
        JsonObject device = ApiStandIn.device("dev-garage-1");
        assertEquals("NewHomeWiFi", device.get("WifiName").getAsString());
        assertTrue(device.get("IsOnline").getAsBoolean());
    }

    @Test
    public void plugFormShowsTheNetworkThePhoneWasOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DeviceStandIn.start(Integer.getInteger("standin.device.port", 18081));
        ResetWiFiActivity.PREVIOUS_WIFI = ""; // a new app process
        joinWifi("HomeWiFi");
        Activity wifi = openRow(openSettings("Lamp Plug").get(), "WiFi").get();
        wifi.findViewById(R.id.btnChangeWifiSetting).performClick();
        confirm(); // the stored network is deleted
        settle();
        confirm(); // the plug's light is steady blue
        ActivityController<ResetWiFiActivity> reset = next();
        joinWifi("NexxPlug-0A1B2C"); // the user joins the plug's own network
        reset.pause().stop().restart().start().resume();
        waitFor(() -> reset.get().findViewById(R.id.rlWifiInfo).getVisibility() == View.VISIBLE);
        assertEquals("HomeWiFi", ((TextView) reset.get().findViewById(R.id.edtHomeWiFINetwork)).getText().toString());
    }

    private static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
    }
}
