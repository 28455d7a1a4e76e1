// Device stand-in (test class path): an alarm panel's Bluetooth LE side, answering the app through Robolectric's Bluetooth shadows.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;

/**
 * The panel advertises the app's service under its Bluetooth name, accepts a GATT connection,
 * reads the packets the app writes (a packet count, then 20-byte pieces of "(cmd...)"), and
 * notifies its JSON answer: "(7id)" authenticates, "(D" / "(E" / "(F" read the keypad address /
 * master / installer code, "(A" with data kNum / master / installer writes one, "(1" (set-up) and
 * "(3" (change) Wi-Fi settings are kept in wifi and acknowledged.
 */
public class AlarmBleStandIn {

    static final UUID SERVICE = UUID.fromString("000000ff-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");

    public String address = "12";
    public String master = "1234";
    public String installer = "4321";
    public volatile boolean connected;
    /** The JSON of the last Wi-Fi packet, or null. */
    public volatile String wifi;

    private final String vendorId;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int expected = -1;
    private final ByteArrayOutputStream packet = new ByteArrayOutputStream();

    /** Switches the panel on near the phone (whose Bluetooth must be on): it shows up in scans. */
    public AlarmBleStandIn(String name, String vendorId) {
        this.vendorId = vendorId;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice("A4:CF:12:00:00:04");
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        // advertising data: flags, complete list of 16-bit service UUIDs (0x00FF), complete name
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.writeBytes(new byte[] {2, 0x01, 0x06, 3, 0x03, (byte) 0xFF, 0x00, (byte) (nameBytes.length + 1), 0x09});
        record.writeBytes(nameBytes);
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), -50, 0));
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCallback app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        // The radio answers later, on the app's main thread, never inside the app's own call.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                main.post(() -> {
                    connected = state == BluetoothProfile.STATE_CONNECTED;
                    if (!connected) {
                        ShadowBluetoothManager.reset();
                    }
                    app.onConnectionStateChange(g, status, state);
                });
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                main.post(() -> app.onServicesDiscovered(g, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                String answer = receive(c.getValue());
                main.post(() -> app.onCharacteristicWrite(g, c, status));
                for (int i = 0; answer != null && i < answer.length(); i += 20) {
                    byte[] piece = answer.substring(i, Math.min(answer.length(), i + 20)).getBytes(StandardCharsets.UTF_8);
                    main.post(() -> {
                        notify.setValue(piece); // as the host does before it calls back
                        app.onCharacteristicChanged(g, notify, piece);
                    });
                }
            }
        });
        main.post(() -> {
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class))
                    .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            shadow.notifyConnection(device.getAddress());
        });
    }

    /** One written piece; returns the answer once the whole command has arrived. */
    private synchronized String receive(byte[] value) {
        if (expected < 0) {
            expected = Integer.parseInt(new String(value, StandardCharsets.UTF_8));
            packet.reset();
            return null;
        }
        packet.write(value, 0, value.length);
        if (--expected > 0) {
            return null;
        }
        expected = -1;
        String command = packet.toString(StandardCharsets.UTF_8);
        try {
            String body = command.substring(2, command.length() - 1);
            switch (command.substring(0, 2)) {
                case "(7":
                    return "{\"authentication\":\"" + body.equals(vendorId) + "\"}";
                case "(D":
                    return new JSONObject().put("statusCode", 0).put("address", address).toString();
                case "(E":
                    return new JSONObject().put("statusCode", 0).put("master", master).toString();
                case "(F":
                    return new JSONObject().put("statusCode", 0).put("installer", installer).toString();
                case "(A":
                    JSONObject data = new JSONObject(body).getJSONObject("data");
                    address = data.optString("kNum", address);
                    master = data.optString("master", master);
                    installer = data.optString("installer", installer);
                    return "{\"statusCode\":0}";
                case "(1":
                case "(3":
                    wifi = body;
                    return "{\"statusCode\":0}";
                default:
                    return "{\"statusCode\":1}";
            }
        } catch (Exception e) {
            return "{\"statusCode\":1}";
        }
    }
}
