/*
 * Changes a device's Wi-Fi through the reset flow for two kinds of device. For the alarm, the app
 * reaches the panel over Bluetooth: permissions, the adapter and a fresh BLEManager are set up
 * before the screens open, and AlarmBleStandIn records what the panel is sent. For the plug, a
 * DeviceStandIn answers on a local port, and joinWifi changes the network the phone reports, so
 * the form can be checked for the network the phone was on before. In both tests, the stored
 * network is deleted before ResetWiFiActivity is started.
 */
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
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.settings.ResetWiFiActivity;
import com.dranetix.nexxhome.utils.BLEManager;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.AlarmBleStandIn;
import standin.ApiStandIn;
import standin.DeviceStandIn;

/** A device's Wi-Fi network is shown and changed. */
public class WiFiSettingTest extends SettingsTestCase {

    @Test
    public void networkIsShownThenChanged() throws Exception {
        // the phone lets the app find the device over Bluetooth, as the Wi-Fi step needs
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // The Bluetooth adapter is switched on so the Wi-Fi step can find the panel.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Field single = BLEManager.class.getDeclaredField("instance"); // a new app process per test
        single.setAccessible(true);
        // The field is static, so it is set with a null target; the next use builds a new manager.
        single.set(null, null);
        AlarmBleStandIn panel = new AlarmBleStandIn("nxal1-J1K2L3", "J1K2L3"); // the alarm's panel, near the phone
        Activity wifi = openRow(openSettings("Home Alarm").get(), "WiFi").get();
        // The screen shows the network the device is on now.
        waitFor(() -> visibleTexts(wifi.getWindow().getDecorView()).contains("HomeWiFi"));
        wifi.findViewById(R.id.btnChangeWifiSetting).performClick();
        confirm(); // the stored network is deleted first
        // The delete is sent first, and after it the device is reported offline.
        waitFor(() -> ApiStandIn.lastBody("DELETE", "NexxAlarm/DeviceWifi") != null);
        assertFalse(ApiStandIn.device("dev-alarm-1").get("IsOnline").getAsBoolean());

        // After the delete, the app starts the reset screen with the device type taken from the
        // alarm.
        ResetWiFiActivity reset = SettingsTestCase.<ResetWiFiActivity>next().get();
        assertEquals("NXAL100", ResetWiFiActivity.deviceType.getProductCode());
        View form = reset.findViewById(R.id.resetFrame); // the Wi-Fi step picks the panel over Bluetooth
        // The network fields become visible only once the panel has been picked.
        waitFor(() -> form.findViewById(R.id.rlWifiInfo).getVisibility() == View.VISIBLE);
        ((TextView) form.findViewById(R.id.edtHomeWiFINetwork)).setText("NewHomeWiFi");
        ((TextView) form.findViewById(R.id.edtWiFiPassword)).setText("secret123");
        ((TextView) form.findViewById(R.id.edtWiFiPasswordCnf)).setText("secret123");
        form.findViewById(R.id.btnConfigureDevice).performClick();
        waitFor(() -> { // 60 s on: "Is the WiFi light on your device off?"
            // Each pass moves the main looper's clock on by one second, so the long timer fires
            // without real waiting. The dismissed confirmation is still the latest alert until
            // then, so isShowing stays false.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
        // Answering that alert ends the setup, and the reset screen finishes.
        confirm();
        waitFor(reset::isFinishing);
        JsonObject device = ApiStandIn.device("dev-alarm-1");
        assertEquals("NewHomeWiFi", device.get("WifiName").getAsString());
        assertTrue(device.get("IsOnline").getAsBoolean());
        // The panel's record holds what it was sent over Bluetooth, as JSON with the new ssid.
        assertTrue(panel.wifi.contains("\"ssid\":\"NewHomeWiFi\""));
    }

    @Test
    public void plugFormShowsTheNetworkThePhoneWasOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The port can be set through the standin.device.port system property and defaults to
        // 18081.
        DeviceStandIn.start(Integer.getInteger("standin.device.port", 18081));
        ResetWiFiActivity.PREVIOUS_WIFI = ""; // a new app process
        // The phone is on the home network before the flow starts, so that is the network the app
        // can remember.
        joinWifi("HomeWiFi");
        Activity wifi = openRow(openSettings("Lamp Plug").get(), "WiFi").get();
        wifi.findViewById(R.id.btnChangeWifiSetting).performClick();
        confirm(); // the stored network is deleted
        settle();
        confirm(); // the plug's light is steady blue
        // The reset screen is kept as a controller so its lifecycle can be driven below.
        ActivityController<ResetWiFiActivity> reset = next();
        joinWifi("NexxPlug-0A1B2C"); // the user joins the plug's own network
        // The screen goes through a stop and restart, as when the user returns from joining the
        // plug's network, so it reads the phone's Wi-Fi again.
        reset.pause().stop().restart().start().resume();
        waitFor(() -> reset.get().findViewById(R.id.rlWifiInfo).getVisibility() == View.VISIBLE);
        // The form fills in the network the phone was on before, not the plug's own network.
        assertEquals("HomeWiFi", ((TextView) reset.get().findViewById(R.id.edtHomeWiFINetwork)).getText().toString());
    }

    private static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Android reports an SSID wrapped in double quotes, so the shadow is given it that way.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
    }
}
