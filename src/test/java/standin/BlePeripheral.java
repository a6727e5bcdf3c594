package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * A robot (RobotStandIn) as the BLE peripheral of the bind wizard, through Robolectric's Bluetooth
 * shadows: it advertises service 0x1848 under its "Slamware-XXXX" name to the LE scans the app
 * starts, and a GATT connection to it offers the provisioning service: 2AEC device id, 2AED status,
 * 2AEE the Wi-Fi networks it hears (reads), 2AEA the credentials (write), 2AEB the join result
 * (notified, without a CCCD write, as the app expects). The robot judges the credentials against
 * Host's Wi-Fi networks; on success it registers itself in the cloud, where it waits for the
 * app's lookup of it to bind it to the user, and joins the broker. Callbacks reach the app on the
 * main looper, as Android's binder callbacks do.
 */
public final class BlePeripheral {

    static final UUID SERVICE = uuid16(0x1848);
    static final UUID DEVICE_ID = uuid16(0x2AEC);
    static final UUID STATUS = uuid16(0x2AED);
    static final UUID WIFI_LIST = uuid16(0x2AEE);
    static final UUID CREDENTIALS = uuid16(0x2AEA);
    static final UUID RESULT = uuid16(0x2AEB);
    private static final UUID CCCD = uuid16(0x2902);

    private final Application app;
    private final BluetoothAdapter adapter;
    private final String deviceId;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<BluetoothAdapter.LeScanCallback> told = Collections.newSetFromMap(new WeakHashMap<>());
    private volatile boolean advertising;
    private Thread advertiser;

    BlePeripheral(Application app, BluetoothAdapter adapter, String deviceId) {
        this.app = app;
        this.adapter = adapter;
        this.deviceId = deviceId;
        int h = deviceId.hashCode();
        String address = String.format("C0:5C:%02X:%02X:%02X:%02X", (h >>> 24) & 0xFF, (h >>> 16) & 0xFF, (h >>> 8) & 0xFF, h & 0xFF);
        device = ShadowBluetoothDevice.newInstance(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName((String) RobotStandIn.call(deviceId, "bleName"));
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this::connected);
    }

    public BluetoothDevice device() {
        return device;
    }

    public String deviceId() {
        return deviceId;
    }

    /** Advertises: every half second each new LE scan of the app hears the robot once. */
    void start() {
        advertising = true;
        advertiser = new Thread(() -> {
            while (advertising) {
                if (RuntimeEnvironment.getApplication() != app) {
                    // the test that added this peripheral is over
                    advertising = false;
                    break;
                }
                main.post(this::advertise);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }, "ble-" + deviceId);
        advertiser.setDaemon(true);
        advertiser.start();
    }

    public void stop() {
        advertising = false;
        if (advertiser != null) {
            advertiser.interrupt();
        }
    }

    private void advertise() {
        if (!advertising || !adapter.isEnabled()) {
            return;
        }
        byte[] record = scanRecord(device.getName());
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            if (told.add(callback)) {
                callback.onLeScan(device, -52, record);
            }
        }
    }

    /** Advertising data: flags, the 16-bit service 0x1848, the complete local name. */
    private static byte[] scanRecord(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        out.write(3);
        out.write(0x03);
        out.write(0x48);
        out.write(0x18);
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        out.write(bytes.length + 1);
        out.write(0x09);
        out.write(bytes, 0, bytes.length);
        return out.toByteArray();
    }

    /** The app called connectGatt: the link comes up a moment later with the provisioning service. */
    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCallback app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(readable(DEVICE_ID, (byte[]) RobotStandIn.call(deviceId, "bleDeviceId")));
        service.addCharacteristic(readable(STATUS, (byte[]) RobotStandIn.call(deviceId, "bleStatus")));
        service.addCharacteristic(readable(WIFI_LIST, (byte[]) RobotStandIn.call(deviceId, "bleWifiList", Host.wifiNetworks())));
        BluetoothGattCharacteristic credentials = new BluetoothGattCharacteristic(CREDENTIALS,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(credentials);
        BluetoothGattCharacteristic result = new BluetoothGattCharacteristic(RESULT,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        result.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(result);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(result);
        shadow.setGattCallback(new Link(app, result));
        main.postDelayed(() -> shadow.notifyConnection(device.getAddress()), 200);
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }

    /**
     * Between Robolectric's GATT and the app's callback: passes every event on. The robot takes a
     * credentials write at once (judges them and, when they are right, registers itself in the
     * cloud) before the write's callback returns, and its join result is notified on 2AEB about
     * 1.5 s later (the robot tries the network).
     */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic result;

        Link(BluetoothGattCallback app, BluetoothGattCharacteristic result) {
            this.app = app;
            this.result = result;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(gatt, characteristic, value, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            app.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            app.onCharacteristicChanged(gatt, characteristic, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (!CREDENTIALS.equals(characteristic.getUuid()) || characteristic.getValue() == null) {
                app.onCharacteristicWrite(gatt, characteristic, status);
                return;
            }
            List<Map<String, Object>> networks = Host.wifiNetworks();
            int code = (Integer) RobotStandIn.call(deviceId, "joinWifi", characteristic.getValue().clone(), networks);
            app.onCharacteristicWrite(gatt, characteristic, status);
            main.postDelayed(() -> {
                byte[] value = {(byte) code};
                result.setValue(value);
                if (shadowOf(gatt).isConnected()) {
                    onCharacteristicChanged(gatt, result, value);
                }
            }, 1500);
        }
    }

    private static UUID uuid16(int shortUuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }
}
