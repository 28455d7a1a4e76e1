/*
 * Checks reading and writing the alarm panel's master code, installer code and keypad address over
 * BLE. Each case follows the same route: the alarm's detail screen, its settings list, the row
 * with the wanted title, then the settings screen that reads the value when it opens. An
 * AlarmBleStandIn built from the alarm's connection info and vendor device id holds the values and
 * a connected flag. The @Before hook signs in, loads the alarm from ApiStandIn, resets the
 * BLEManager singleton and enables location and Bluetooth.
 */
package com.dranetix.nexxhome.ble;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.detail.DeviceDetailActivity;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.utils.BLEManager;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AlarmBleStandIn;
import standin.ApiStandIn;

/** The alarm's codes and keypad address, read from and written to the panel over BLE. */
public class AlarmCodesBleTest extends AppTestCase {

    /**
     * Both fields are set for each test; panel stays null in the out-of-reach test, and
     * readThenWrite reads it.
     */
    private HomeDevice alarm;
    private AlarmBleStandIn panel;

    @Before
    public void phoneWithBluetoothAndLocation() throws Exception {
        signIn();
        alarm = new Gson().fromJson(ApiStandIn.device("dev-alarm-1"), HomeDevice.class);
        // BLEManager keeps a static instance, and clearing it makes each test start a new manager
        // on this test's application and adapter.
        Field single = BLEManager.class.getDeclaredField("instance"); // a new app process per test
        single.setAccessible(true);
        single.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // Coarse and background location, the GPS provider and Bluetooth are all enabled before
        // any screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void masterCode() {
        panel = new AlarmBleStandIn(alarm.getConnectionInfo(), alarm.getVendorDeviceId());
        // The field must first show the panel's held master code; after editing, the panel holds
        // 5678.
        readThenWrite(openSettingsRow("Master Code"), R.id.edtMasterCode, panel.master, "5678");
        assertEquals("5678", panel.master);
    }

    @Test
    public void installerCode() {
        panel = new AlarmBleStandIn(alarm.getConnectionInfo(), alarm.getVendorDeviceId());
        readThenWrite(openSettingsRow("Installer Code"), R.id.edtInstalerCode, panel.installer, "8765");
        assertEquals("8765", panel.installer);
    }

    @Test
    public void keypadAddress() {
        panel = new AlarmBleStandIn(alarm.getConnectionInfo(), alarm.getVendorDeviceId());
        readThenWrite(openSettingsRow("Keypad Address"), R.id.edtKeypadCode, panel.address, "17");
        assertEquals("17", panel.address);
    }

    @Test
    public void panelOutOfReachIsReportedNotFound() {
        Activity screen = openSettingsRow("Keypad Address");
        // Fifteen simulated seconds let the screen's search run to its end with no panel present.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(screen.getString(R.string.device_not_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Nothing was read, so the field stays empty.
        assertEquals("", ((EditText) screen.findViewById(R.id.edtKeypadCode)).getText().toString());
    }

    /** The alarm's status screen, its settings button, then the row with that title. */
    private Activity openSettingsRow(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class)
                .putExtra("selectedDevice", alarm).putExtra("doorNameParam", alarm.getDeviceNickName())
                .putExtra("deviceId", alarm.getDeviceId());
        Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get().findViewById(R.id.ivSetting).performClick();
        // The settings button starts the settings screen, and its list fills only once the
        // device's settings summary has come back.
        ListView rows = startNext().findViewById(R.id.listViewSettings);
        waitFor(() -> rows.getAdapter() != null); // the rows come with the device's settings summary
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (title.equals(((Map<?, ?>) rows.getAdapter().getItem(i)).get("Title"))) {
                // Rows are maps with a "Title" key, and the matching one is clicked by its
                // position.
                rows.performItemClick(null, i, i);
            }
        }
        return startNext();
    }

    /** The screen reads the panel's value on opening; then it is edited and saved to the panel. */
    private void readThenWrite(Activity screen, int fieldId, String held, String edited) {
        EditText field = screen.findViewById(fieldId);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2)); // the scanned name is checked 2 s on
        // The read counts as finished only when the field holds the panel's value and the panel is
        // no longer connected.
        waitFor(() -> held.equals(field.getText().toString()) && !panel.connected);
        field.setText(edited);
        screen.findViewById(R.id.tvDeviceSettingSave).performClick();
        // The dialog message may be null, hence String.valueOf; the save is done once the message
        // mentions "updated".
        waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("updated"));
    }
}
