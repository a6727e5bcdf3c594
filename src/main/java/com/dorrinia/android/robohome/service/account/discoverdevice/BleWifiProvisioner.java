/*
 * Provisions Wi-Fi credentials onto a device over BLE GATT in two phases. connect opens the
 * connection, and ProvisionGattCallback then chains reads of the device-info, status and, when
 * needed, version characteristics to fill in the BleDeviceTarget and an SSID list, ending in
 * WAITING_SET_WIFI. provisionWifi enables result notifications, writes a length-prefixed
 * credential packet and waits for a one-byte result. This class, the callback and the retry
 * runnables share the package-private state, gatt, bleDevice and handler fields, and each read,
 * write and notification setup is posted 300 ms later on the main-looper handler. Failures report
 * a BindErrorType, set state to NONE and usually close the connection, and later callbacks then
 * ignore their events.
 */
package com.dorrinia.android.robohome.service.account.discoverdevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.FirmwareVersions;
import com.dorrinia.android.robohome.util.VersionConfigManager;
import com.dorrinia.android.robohome.views.addnewdevice.BindDeviceController;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

public final class BleWifiProvisioner {
    /**
     * Characteristics of the provisioning service: wifiAuthUuid takes the credential write,
     * resultUuid notifies the one-byte result, deviceInfoUuid yields the 16-byte device id,
     * statusUuid the comma-separated details and versionUuid the JSON SSID list.
     */
    static final UUID wifiAuthUuid = UUID.fromString("00002aea-0000-1000-8000-00805f9b34fb");
    private static final UUID resultUuid = UUID.fromString("00002aeb-0000-1000-8000-00805f9b34fb");
    static final UUID serviceUuid = UUID.fromString("00001848-0000-1000-8000-00805f9b34fb");
    static final UUID deviceInfoUuid = UUID.fromString("00002aec-0000-1000-8000-00805f9b34fb");
    static final UUID statusUuid = UUID.fromString("00002aed-0000-1000-8000-00805f9b34fb");
    static final UUID versionUuid = UUID.fromString("00002aee-0000-1000-8000-00805f9b34fb");
    private final Context context;
    final BluetoothGattCallback gattCallback;
    final Handler handler;
    /**
     * Held weakly so the provisioner does not keep the listener alive; ProvisionGattCallback holds
     * its own strong reference to the same listener.
     */
    private WeakReference<ProvisionListener> listenerRef;
    /**
     * Assigned by ProvisionGattCallback on each connection change and cleared by disconnect and
     * handleResult; provisionWifi depends on it being set.
     */
    BluetoothGatt gatt;
    /**
     * Kept by disconnect, so ReconnectRunnable can still find the device to reconnect to.
     */
    BleDeviceTarget bleDevice;
    /**
     * Set only between provisionWifi and teardown; writeWifiAuth rereads them on every retry, so a
     * rewrite sends the same credentials.
     */
    private String wifiSsid;
    private String wifiPassword;
    /**
     * Null until a version read parses; the getter returns this list itself.
     */
    private ArrayList<String> wifiList;
    ProvisionState state = ProvisionState.NONE;
    /**
     * Decided from the firmware version in handleDeviceStatus; when true, writeWifiAuth adds a UTC
     * time field to the packet.
     */
    private boolean needsTimeSync = false;
    /**
     * Also gates whether ProvisionGattCallback hands a version read to parseWifiList.
     */
    boolean needsVersionRead = false;

    public ProvisionState getState() {
        return state;
    }

    public ArrayList<String> getWifiList() {
        return wifiList;
    }

    public boolean isNeedsVersionRead() {
        return needsVersionRead;
    }

    /**
     * Progress inside SETTING_WIFI: WRITING_WIFI_AUTH_INFO just before the packet is built,
     * WAITING_CONNECT_RESULT once the write is acknowledged.
     */
    public enum WriteStage {
        WRITING_WIFI_AUTH_INFO,
        WAITING_CONNECT_RESULT
    }

    /**
     * NONE is both idle and the stop signal that every callback checks; FETCHING_BASIC_DATA lasts
     * from connect until the details are read, WAITING_SET_WIFI waits for provisionWifi, and
     * SETTING_WIFI lasts until a result byte or a failure.
     */
    public enum ProvisionState {
        NONE,
        FETCHING_BASIC_DATA,
        WAITING_SET_WIFI,
        SETTING_WIFI
    }

    /**
     * onReset is called when the result byte is 0; most error paths pair onError with
     * onStateChanged(NONE).
     */
    public interface ProvisionListener {
        void onStateChanged(ProvisionState state);
        void onError(BindDeviceController.BindErrorType type);
        void onReset();
        void onWriteStageChanged(WriteStage stage);
    }

    public BleWifiProvisioner(Context context, ProvisionListener listener) {
        this.context = context;
        this.listenerRef = new WeakReference<>(listener);
        // Tied to the main looper, so every delayed GATT step and retry runs on the main thread.
        handler = new Handler(context.getMainLooper());
        final BluetoothManager manager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        manager.getAdapter();
        // The callback keeps this instance and a strong listener reference, routing GATT events
        // back into the methods below.
        gattCallback = new ProvisionGattCallback(this, context, listener);
    }

    private ProvisionListener getListener() {
        return listenerRef.get();
    }

    /**
     * Turns on local notifications for the result characteristic and then starts the credential
     * write in the same delayed task; runs from provisionWifi and again after a reconnect during
     * SETTING_WIFI.
     */
    final void enableNotifications(final BluetoothGatt gatt) {
        final BluetoothGattCharacteristic characteristic =
                gatt.getService(serviceUuid).getCharacteristic(resultUuid);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gatt.setCharacteristicNotification(characteristic, true);
                writeWifiAuth(gatt);
            }
        }, 300);
    }

    final void writeWifiAuth(final BluetoothGatt gatt) {
        // Without an SSID the session ends with INVALID_WIFI_AUTH_INFO and the connection closes;
        // a missing password is allowed and only omits its field.
        if (wifiSsid == null || wifiSsid.isEmpty()) {
            getListener().onError(BindDeviceController.BindErrorType.INVALID_WIFI_AUTH_INFO);
            state = ProvisionState.NONE;
            getListener().onStateChanged(state);
            BleWifiProvisioner.this.disconnect();
            return;
        }
        getListener().onWriteStageChanged(WriteStage.WRITING_WIFI_AUTH_INFO);

        final BluetoothGattCharacteristic characteristic =
                gatt.getService(serviceUuid).getCharacteristic(wifiAuthUuid);
        // Each field is a tag byte (0x01 SSID, optional 0x02 password, optional 0x04 time), one
        // length byte, then the UTF-8 bytes; the byte cast keeps only the low eight bits of a
        // length.
        ArrayList<Byte> datalist = new ArrayList<>();
        byte[] ssid = wifiSsid.getBytes(StandardCharsets.UTF_8);
        datalist.add((byte) 0x01);
        datalist.add((byte) ssid.length);
        for (byte c : ssid) {
            datalist.add(c);
        }
        if (wifiPassword != null && !wifiPassword.isEmpty()) {
            byte[] password = wifiPassword.getBytes(StandardCharsets.UTF_8);
            datalist.add((byte) 0x02);
            datalist.add((byte) password.length);
            for (byte c : password) {
                datalist.add(c);
            }
        }
        // This format always yields 19 ASCII bytes, so the time field adds 21 bytes to the packet.
        if (needsTimeSync) {
            byte[] time = DateTime.now()
                    .withZone(DateTimeZone.UTC)
                    .toString("yyyy-MM-dd'T'HH:mm:ss")
                    .getBytes(StandardCharsets.UTF_8);
            datalist.add((byte) 0x04);
            datalist.add((byte) time.length);
            for (byte c : time) {
                datalist.add(c);
            }
        }

        // A total-length byte that counts itself is prepended. Example: SSID "home" (4 bytes) and
        // password "abc12345" (8 bytes) give 2+4+2+8 = 16 payload bytes, so the array is 17 long
        // and array[0] is 17; with time sync the payload is 37 and array[0] is 38.
        byte[] array = new byte[datalist.size() + 1];
        array[0] = (byte) (datalist.size() + 1);
        int i = 1;
        for (Byte b : datalist) {
            array[i] = b;
            ++i;
        }
        // The value is stored now and written after 300 ms; onCharacteristicWrite then either
        // advances the stage or posts a rewrite.
        characteristic.setValue(array);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gatt.writeCharacteristic(characteristic);
            }
        }, 300);
    }

    /**
     * Parses the version value as a UTF-8 JSON array of strings into a new wifiList. A parse error
     * is only logged, and the finally block still moves to WAITING_SET_WIFI, leaving wifiList
     * partly filled or unchanged.
     */
    final void parseWifiList(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Unlike the other handlers, this path leaves the connection open.
        if (bleDevice == null) {
            getListener().onError(BindDeviceController.BindErrorType.DEVICE_DATA_LOSS);
            state = ProvisionState.NONE;
            getListener().onStateChanged(state);
            return;
        }
        try {
            byte[] bytes = characteristic.getValue();
            String json = new String(bytes, StandardCharsets.UTF_8);
            JSONArray root = new JSONArray(json);
            wifiList = new ArrayList<>();
            for (int i = 0; i < root.length(); ++i) {
                wifiList.add(root.getString(i));
            }
        } catch (JSONException ex) {
            Timber.e(ex);
        } finally {
            state = ProvisionState.WAITING_SET_WIFI;
            getListener().onStateChanged(state);
        }
    }

    /**
     * State must leave NONE before connectGatt, because the callback ignores every event in NONE;
     * autoConnect false asks for a direct connection.
     */
    public void connect(BleDeviceTarget device) {
        bleDevice = device;
        state = ProvisionState.FETCHING_BASIC_DATA;
        getListener().onStateChanged(state);
        device.getDevice().connectGatt(context, false, gattCallback);
    }

    /**
     * Reads the value as two big-endian longs (ByteBuffer's default order), most significant half
     * first, to form the device UUID; bytes after the first 16 are ignored, and a shorter value
     * throws and ends the session as INVALID_DEVICE. On success it schedules the status read, the
     * next link in the chain.
     */
    final void handleDeviceId(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (bleDevice == null) {
            getListener().onError(BindDeviceController.BindErrorType.DEVICE_DATA_LOSS);
            state = ProvisionState.NONE;
            getListener().onStateChanged(state);
            BleWifiProvisioner.this.disconnect();
            return;
        }
        try {
            ByteBuffer bb = ByteBuffer.wrap(characteristic.getValue());
            long high = bb.getLong();
            long low = bb.getLong();
            UUID uuid = new UUID(high, low);

            bleDevice.setDeviceId(uuid);
            bleDevice.setDeviceName(gatt.getDevice().getName());

            final BluetoothGattCharacteristic statusCharacteristic = gatt.getService(serviceUuid).getCharacteristic(statusUuid);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gatt.readCharacteristic(statusCharacteristic);
                }
            }, 300);
        } catch (Exception ex) {
            getListener().onError(BindDeviceController.BindErrorType.INVALID_DEVICE);
            state = ProvisionState.NONE;
            getListener().onStateChanged(state);
            BleWifiProvisioner.this.disconnect();
        }
    }

    /**
     * Only the presence of a recorded connection is checked, not the current state; with no
     * connection it reports DEVICE_DATA_LOSS without touching the device.
     */
    public void provisionWifi(String ssid, String password) {
        if (gatt == null) {
            getListener().onError(BindDeviceController.BindErrorType.DEVICE_DATA_LOSS);
            state = ProvisionState.NONE;
            getListener().onStateChanged(state);
            return;
        }
        // SETTING_WIFI must be in place before the write completes, since onCharacteristicWrite
        // and onCharacteristicChanged ignore events in any other state.
        state = ProvisionState.SETTING_WIFI;
        getListener().onStateChanged(state);
        wifiSsid = ssid;
        wifiPassword = password;
        enableNotifications(gatt);
    }

    /**
     * Closes any connection and clears state and credentials but does not notify the listener, so
     * callers report NONE themselves; bleDevice is kept, and callbacks that arrive later return
     * early on NONE.
     */
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        state = ProvisionState.NONE;
        wifiSsid = null;
        wifiPassword = null;
        gatt = null;
    }

    /**
     * Acts only on the result characteristic and reads its first byte: 0 calls onReset, 1 reports
     * UNABLE_TO_CONNECT_WIFI and 2 reports INVALID_WIFI_AUTH_INFO, the last two also logged to
     * analytics. Any other byte returns without teardown, so the session keeps waiting for another
     * notification.
     */
    void handleResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().equals(resultUuid)) {
            byte result = characteristic.getValue()[0];
            switch (result) {
                case 0:
                    getListener().onReset();
                    break;

                case 1:
                    getListener().onError(BindDeviceController.BindErrorType.UNABLE_TO_CONNECT_WIFI);
                    AnalyticsHelper.onEventWithParams(
                            context,
                            "app_ble_bind_device_failure",
                            AnalyticsHelper.singleEntryMap("result", "device_failed_to_connect_wifi")
                    );
                    break;

                case 2:
                    getListener().onError(BindDeviceController.BindErrorType.INVALID_WIFI_AUTH_INFO);
                    AnalyticsHelper.onEventWithParams(
                            context,
                            "app_ble_bind_device_failure",
                            AnalyticsHelper.singleEntryMap("result", "wrong_ssid_or_password")
                    );
                    break;

                default:
                    return;
            }
            // For the three known results the session ends: fields are cleared and the shared gatt
            // nulled before the passed-in connection is closed, and the listener hears NONE last.
            state = ProvisionState.NONE;
            wifiSsid = null;
            wifiPassword = null;
            BleWifiProvisioner.this.gatt = null;
            gatt.disconnect();
            gatt.close();
            getListener().onStateChanged(state);
        }
    }

    /**
     * Decodes the status with the platform default charset and splits on commas; it needs at least
     * six fields in the order type, model, hardware revision, serial number, hardware version,
     * firmware version, and extra fields are ignored. split drops trailing empty fields, so an
     * empty firmware field at the end counts as missing; too few fields or a non-numeric type or
     * revision end the session as INVALID_DEVICE.
     */
    final void handleDeviceStatus(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (bleDevice == null) {
            getListener().onError(BindDeviceController.BindErrorType.DEVICE_DATA_LOSS);
            state = ProvisionState.NONE;
            getListener().onStateChanged(state);
            BleWifiProvisioner.this.disconnect();
            return;
        }
        try {
            byte[] bytes = characteristic.getValue();
            String original = new String(bytes);
            String[] items = original.split(",");
            if (items.length >= 6) {
                bleDevice.setDeviceType(Integer.parseInt(items[0]));
                bleDevice.setModel(items[1]);
                bleDevice.setHardwareRevision(Integer.parseInt(items[2]));
                bleDevice.setSerialNumber(items[3]);
                bleDevice.setHardwareVersion(items[4]);
                bleDevice.setFirmwareVersion(items[5]);
                // Both flags compare the firmware version with thresholds from
                // VersionConfigManager, and a compareVersions result of zero or less sets the
                // flag.
                needsTimeSync = FirmwareVersions.compareVersions(
                        items[5],
                        VersionConfigManager.getInstance().getBleSetTimeVersion()
                ) <= 0;
                needsVersionRead = FirmwareVersions.compareVersions(
                        items[5],
                        VersionConfigManager.getInstance().getBleReadWifiListVersion()
                ) <= 0;
                // With needsVersionRead the SSID list is read first and parseWifiList later moves
                // to WAITING_SET_WIFI; otherwise the first phase ends here with wifiList left as
                // it was.
                if (needsVersionRead) {
                    final BluetoothGattCharacteristic versionCharacteristic =
                            gatt.getService(serviceUuid).getCharacteristic(versionUuid);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gatt.readCharacteristic(versionCharacteristic);
                        }
                    }, 300);
                } else {
                    state = ProvisionState.WAITING_SET_WIFI;
                    getListener().onStateChanged(state);
                }
            } else {
                getListener().onError(BindDeviceController.BindErrorType.INVALID_DEVICE);
                state = ProvisionState.NONE;
                getListener().onStateChanged(state);
                BleWifiProvisioner.this.disconnect();
            }
        } catch (Exception ex) {
            getListener().onError(BindDeviceController.BindErrorType.INVALID_DEVICE);
            state = ProvisionState.NONE;
            getListener().onStateChanged(state);
            BleWifiProvisioner.this.disconnect();
        }
    }

    /**
     * Calls a no-argument method named refresh on the connection through reflection, because it is
     * not in the public SDK; getMethod throws rather than returning null when it is absent, so any
     * failure is only logged.
     */
    void refreshGatt(BluetoothGatt gatt) {
        try {
            final Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                final boolean success = (boolean) refresh.invoke(gatt);
                Timber.d("refresh result: %s", Boolean.toString(success));
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }
}
