/*
 * Each test starts signed in, with DeviceStandIn serving on a local port, location and Bluetooth
 * allowed and on, and the phone joined to "HomeWiFi". openWizard goes from Home through the
 * product tiles to AddDeviceActivity, built from the intent the tile started. page finds a wizard
 * step's view by its fragment class, and confirm answers the Wi-Fi verification dialog.
 * saveAndBackHome saves the device, hands the wizard's result to the product screen, and resumes
 * Home until the new name is listed. The fields home, select and wizard carry controllers between
 * these helpers, so openWizard must run before any of them.
 */
package com.dranetix.nexxhome.adddevice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.activities.adddevice.AddDeviceActivity;
import com.dranetix.nexxhome.activities.wirelessdevices.AddWirelessDeviceActivity;
import com.dranetix.nexxhome.activities.wirelessdevices.WirelessDeviceList;
import com.dranetix.nexxhome.fragments.adddevice.AlarmAddressFragment;
import com.dranetix.nexxhome.fragments.adddevice.AlarmModelFragment;
import com.dranetix.nexxhome.fragments.adddevice.AlarmPowerFragment;
import com.dranetix.nexxhome.fragments.adddevice.SelectWiFiFragment;
import com.dranetix.nexxhome.utils.BLEManager;
import com.dranetix.nexxhome.utils.DialogUtil;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.AlarmBleStandIn;
import standin.ApiStandIn;
import standin.DeviceStandIn;

/**
 * A device is added from Home's add button: product, wizard, Wi-Fi set-up on the device
 * (its access point, Bluetooth for the alarm, or smart-config for plugs), name, registration; then
 * Home lists it. Then the wireless device screens.
 */
public class AddDeviceTest extends AppTestCase {

    /**
     * Kept as a controller so Home can be stopped while the wizard runs and later restarted by
     * saveAndBackHome.
     */
    private ActivityController<MainActivity> home;
    /**
     * The product-type screen opened from Home. It must receive the wizard's result before it
     * finishes.
     */
    private Activity select;
    /**
     * Set by openWizard. page, garageWifiForm, saveAndBackHome and the test bodies all read the
     * wizard through it.
     */
    private ActivityController<AddDeviceActivity> wizard;

    @Before
    public void phoneOnHomeWiFi() throws Exception {
        signIn();
        // The port comes from the "standin.device.port" system property, or 18081 when that is
        // unset. reset then clears what an earlier test recorded, so lastConfig starts out null.
        DeviceStandIn.start(Integer.getInteger("standin.device.port", 18081));
        DeviceStandIn.reset();
        Field single = BLEManager.class.getDeclaredField("instance"); // a new app process per test
        single.setAccessible(true);
        single.set(null, null);
        // This static flag outlives a test, so it is set back to false before each one.
        AddDeviceActivity.isSmartConfig = false;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The home network name set here is what the garage test later expects in the
        // configuration sent to the device.
        joinWifi("HomeWiFi");
    }

    @Test
    public void garageOpenerIsSetUpThroughItsAccessPointAndListedOnHome() {
        View wifi = garageWifiForm();
        type(wifi, R.id.edtWiFiPassword, "secret123");
        type(wifi, R.id.edtWiFiPasswordCnf, "secret123");
        wifi.findViewById(R.id.btnConfigureDevice).performClick();
        waitFor(() -> DeviceStandIn.lastConfig() != null);
        // The config sent to the device must carry, under "wifi", the home network joined in setup
        // and the typed password, with ssid first and password second.
        assertEquals("{\"ssid\":\"HomeWiFi\",\"password\":\"secret123\"}", DeviceStandIn.lastConfig().getAsJsonObject().get("wifi").toString());
        confirm(); // 40 s on, as the device restarts on the new network: "Is the WiFi light on your device off?"

        saveAndBackHome("Demo's home garage");
        // The registration must carry the device id that DeviceStandIn reports, as VendorDeviceId.
        assertEquals(DeviceStandIn.DEVICE_ID, ApiStandIn.lastBody("NexxGarage/DeviceRegistration").getAsJsonObject().get("VendorDeviceId").getAsString());
    }

    @Test
    public void alarmIsSetUpOverBluetoothAndListedOnHome() {
        new AlarmBleStandIn("nxal1-J9K8L7", "J9K8L7"); // the panel, switched on near the phone
        openWizard("nexxalarm controller");
        View model = page(AlarmModelFragment.class);
        Spinner brand = model.findViewById(R.id.spinnerBrand);
        // Brand and model lists fill after the page shows. Each spinner is waited on until it
        // holds more than one entry, and then entry 1 is chosen.
        waitFor(() -> brand.getCount() > 1);
        brand.setSelection(1);
        Spinner number = model.findViewById(R.id.spinnerModel);
        waitFor(() -> number.getCount() > 1);
        number.setSelection(1);
        waitFor(() -> true);
        model.findViewById(R.id.btnNext).performClick();
        waitFor(() -> true);
        View address = page(AlarmAddressFragment.class);
        // The keypad code and the master code are typed on the same page, each followed by its own
        // Next, so the page takes them one at a time.
        type(address, R.id.edtKeypadCode, "17");
        address.findViewById(R.id.btnNext).performClick();
        type(address, R.id.edtMasterCode, "1234");
        address.findViewById(R.id.btnNext).performClick();
        waitFor(() -> true);
        page(AlarmPowerFragment.class).findViewById(R.id.btnLightBlinkingAlarm).performClick();

        View wifi = page(SelectWiFiFragment.class); // scans, and picks the panel 4 s after it shows up
        // The Wi-Fi info block becomes visible once the panel has been picked from the scan. Only
        // then are the passwords typed.
        waitFor(() -> wifi.findViewById(R.id.rlWifiInfo).getVisibility() == View.VISIBLE);
        type(wifi, R.id.edtWiFiPassword, "secret123");
        type(wifi, R.id.edtWiFiPasswordCnf, "secret123");
        wifi.findViewById(R.id.btnConfigureDevice).performClick();
        confirm(); // the panel takes the settings over Bluetooth; 60 s on: "Is the WiFi light on your device off?"

        saveAndBackHome("Demo's home alarm");
        // VendorDeviceId must be the second value given to AlarmBleStandIn, "J9K8L7".
        assertEquals("J9K8L7", ApiStandIn.lastBody("NexxAlarm/DeviceRegistration").getAsJsonObject().get("VendorDeviceId").getAsString());
    }

    @Test
    public void plugIsSetUpBySmartConfigAndListedOnHome() {
        openWizard("nexxplug smart plug");
        wizard.get().findViewById(R.id.btnBlinkingEverySecond).performClick();
        waitFor(() -> true);
        View wifi = page(SelectWiFiFragment.class);
        // Tapping the device count opens a list dialog whose second row is picked.
        wifi.findViewById(R.id.tvDeviceCount).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // 2 devices
        type(wifi, R.id.edtWiFiPassword, "secret123");
        type(wifi, R.id.edtWiFiPasswordCnf, "secret123");
        wifi.findViewById(R.id.btnConfigureDevice).performClick();
        confirm(); // "Is the WiFi light on your device off?"
        saveAndBackHome("Demo's home plug 1");
        assertEquals(6, ((RecyclerView) home.get().findViewById(R.id.recyclerViewDevice)).getAdapter().getItemCount()); // 4 + 2
        // The first entry of the batch registration must record the home network name joined in
        // setup.
        assertEquals("HomeWiFi", ApiStandIn.lastBody("NexxPlug/DeviceRegistrationAll").getAsJsonObject()
                .getAsJsonArray("DeviceRegistrations").get(0).getAsJsonObject().get("WifiName").getAsString());
    }

    @Test
    public void noWifiNameShowsTheErrorAndSendsNothing() {
        View wifi = garageWifiForm();
        // The network name is cleared, so the check must fail before anything reaches the device,
        // which is why lastConfig stays null.
        type(wifi, R.id.edtHomeWiFINetwork, "");
        wifi.findViewById(R.id.btnConfigureDevice).performClick();
        waitFor(() -> true);
        // The error is read from the latest popup, whose content view is taken to be a TextView.
        TextView error = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(wifi.getContext().getString(R.string.error_wifi_name_empty), error.getText().toString());
        assertNull(DeviceStandIn.lastConfig());
    }

    @Test
    public void deviceNotAnsweringShowsTheErrorAndStaysOnTheWifiStep() {
        View wifi = garageWifiForm();
        // The device server is stopped after the form is ready, so only the configure request
        // itself fails.
        DeviceStandIn.stop();
        type(wifi, R.id.edtWiFiPassword, "secret123");
        type(wifi, R.id.edtWiFiPasswordCnf, "secret123");
        wifi.findViewById(R.id.btnConfigureDevice).performClick();
        waitFor(() -> {
            // Each round advances the main looper by 100 ms so the delayed snackbar gets posted
            // and shown.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return DialogUtil.snackbar != null && DialogUtil.snackbar.isShown();
        });
        assertEquals(wifi.getContext().getString(R.string.error_wifi_config_failed),
                ((TextView) DialogUtil.snackbar.getView().findViewById(R.id.snackbar_text)).getText().toString());
        // Page index 1 is the Wi-Fi step. Staying on it shows the failure did not move the wizard
        // on.
        assertEquals(1, ((ViewPager) wizard.get().findViewById(R.id.stepperPager)).getCurrentItem());
    }

    @Test
    public void wirelessDeviceScreensShowTheirLayouts() {
        // Both screens are built directly and checked only for their title texts.
        assertTrue(visibleTexts(Robolectric.buildActivity(WirelessDeviceList.class).setup().get().getWindow().getDecorView())
                .contains("Wireless Devices"));
        assertTrue(visibleTexts(Robolectric.buildActivity(AddWirelessDeviceActivity.class).setup().get().getWindow().getDecorView())
                .contains("Add Wireless Device"));
    }

    /** The classic garage opener's Wi-Fi form, once the phone joined its access point and it answered. */
    private View garageWifiForm() {
        openWizard("nexxgarage classic");
        // Answering yes on the power step moves the wizard to the Wi-Fi page.
        wizard.get().findViewById(R.id.btnPowerYes).performClick();
        waitFor(() -> true);
        View wifi = page(SelectWiFiFragment.class);
        wifi.findViewById(R.id.btnWifiSetting).performClick(); // the user joins the device's network
        joinWifi("NexxGarage-0A1B2C");
        // After the network changes, the wizard is cycled through pause, stop, restart, start and
        // resume, as when coming back from the system settings, so it sees the device's network.
        wizard.pause().stop().restart().start().resume();
        waitFor(() -> wifi.findViewById(R.id.rlWifiInfo).getVisibility() == View.VISIBLE);
        return wifi;
    }

    /** Home, its add button, then the product whose tile reads the text. */
    private void openWizard(String product) {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // Home is used only once "Garage Door" is on screen. It is then paused and stopped by
        // hand, since the product screen covers it.
        waitFor(() -> visibleTexts(home.get().getWindow().getDecorView()).contains("Garage Door"));
        home.get().findViewById(R.id.ivAddDevice).performClick();
        home.pause().stop();
        select = startNext();
        RecyclerView tiles = select.findViewById(R.id.rvProductType);
        waitFor(() -> tiles.getChildCount() > 0);
        // The tile may be off screen. A first miss scrolls to the last tile, and the second try
        // must succeed.
        if (!click(tiles, product)) {
            tiles.scrollToPosition(tiles.getAdapter().getItemCount() - 1);
            waitFor(() -> true);
            assertTrue(click(tiles, product));
        }
        // The intent the tile started is built into the wizard by hand. The wizard's own intent is
        // reused as the request in saveAndBackHome.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        wizard = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup();
    }

    /** Names the device (the name offered), saves it, and returns to Home, which lists it. */
    private void saveAndBackHome(String name) {
        AddDeviceActivity add = wizard.get();
        waitFor(() -> visibleTexts(add.getWindow().getDecorView()).contains(name));
        add.findViewById(R.id.btnSaveConfigDevice).performClick();
        waitFor(add::isFinishing); // registered, firmware checked, closes 3 s later
        // The product screen is given RESULT_OK for the wizard's intent and must finish in
        // response.
        shadowOf(select).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        assertTrue(select.isFinishing());
        // Home is restarted and resumed, which is when it can list the new device.
        home.restart().start().resume();
        RecyclerView list = home.get().findViewById(R.id.recyclerViewDevice);
        waitFor(() -> {
            // Each round scrolls to the last item before reading texts, so a device added at the
            // bottom comes into view.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return visibleTexts(list).contains(name);
        });
    }

    /** Lets the device take its time, then answers yes to the "WiFi Verification" question. */
    private static void confirm() {
        waitFor(() -> {
            // Each round advances the main looper by one second, so the 40 or 60 second waits
            // noted by the callers pass within the retries.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && "WiFi Verification".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        });
        // The verification dialog is read through ShadowAlertDialog, and its positive button
        // answers yes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /**
     * The step is looked up among the wizard's attached fragments, not by pager position. The test
     * fails if no fragment of that class is attached.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment f : wizard.get().getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }

    private static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /** Clicks the clickable view that holds a text reading exactly this. */
    private static boolean click(View view, String text) {
        // A label is often not clickable itself, so the search climbs from the matching text to
        // the nearest ancestor with a click listener and clicks that.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            while (!view.hasOnClickListeners())
                view = (View) view.getParent();
            return view.performClick();
        }
        // The instanceof test in the loop condition makes a view that is not a group skip the loop
        // and return false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (click(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }

    /** The phone's current Wi-Fi network, as the host reports it. */
    private static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is stored wrapped in double quotes, the form WifiInfo uses for named networks,
        // and the BSSID is a fixed value.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
    }
}
