/*
 * Scans for BLE devices that advertise the setup service and whose names contain "slamware", then
 * drives a GATT provisioning chain. The chain reads a 16-byte company UUID, reads a
 * comma-separated details string, checks the model and battery values, enables notifications on
 * the result characteristic, writes a length-prefixed Wi-Fi record, and waits for a one-byte
 * connection result. Each GATT callback starts the next step by posting a call to a main-looper
 * handler 500 ms later. The steps share state through fields: active gates every callback,
 * setupStep picks the failure message, deviceInfo collects parsed values, and sendTimestamp
 * decides whether the record carries the UTC time.
 */
package com.dorrinia.android.robohome.service.account.discoverdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.FirmwareVersions;
import com.dorrinia.android.robohome.util.VersionConfigManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import timber.log.Timber;

public class BleDiscoverer extends DiscoverBase {
    /**
     * Gates every GATT callback: when false they return at once. It is cleared by closeGatt and
     * after a Wi-Fi result, so late callbacks from a closed session do nothing.
     */
    private boolean active;

    /**
     * Characteristics of the setup service: wifiInfoUuid receives the Wi-Fi record, notifyUuid
     * reports the one-byte connection result, deviceInfoUuid holds the 16-byte company UUID, and
     * deviceUuidUuid holds the comma-separated device details.
     */
    private static final UUID wifiInfoUuid = UUID.fromString("00002aea-0000-1000-8000-00805f9b34fb");
    private static final UUID notifyUuid = UUID.fromString("00002aeb-0000-1000-8000-00805f9b34fb");
    /**
     * Also passed to startLeScan as the filter, so only devices advertising this service reach
     * scanCallback.
     */
    private static final UUID serviceUuid = UUID.fromString("00001848-0000-1000-8000-00805f9b34fb");
    private static final UUID deviceInfoUuid = UUID.fromString("00002aec-0000-1000-8000-00805f9b34fb");
    private static final UUID deviceUuidUuid = UUID.fromString("00002aed-0000-1000-8000-00805f9b34fb");

    static {
        UUID.fromString("00002aee-0000-1000-8000-00805f9b34fb");
    }

    private BluetoothAdapter bluetoothAdapter;
    private DiscoverStatus scanStatus;
    private WeakReference<Context> contextRef;
    /**
     * Filled by the read steps. onConnectionStateChange casts it to BleDeviceTarget to reconnect,
     * so it must hold one when a disconnect arrives while active.
     */
    private BleDeviceBase deviceInfo;
    /**
     * Null until the first connection. reportFailure picks its message from this, so a failure
     * before connecting is logged as unable to connect.
     */
    private SetupStep setupStep = null;
    private DiscoverListener listener;
    private DiscoverLogger logger;
    private final Handler handler;
    private String ssid;
    private String password;

    /**
     * Set by parseDeviceDetails. When true, the Wi-Fi record gets an extra field carrying the UTC
     * time.
     */
    private boolean sendTimestamp = false;

    private enum SetupStep {
        GET_DEVICE_INFO,
        SET_WIFI_INFO,
        WAIT_CONNECTION_RESULT
    }

    /**
     * Drops devices with no name, or whose lower-cased name lacks "slamware", and posts each match
     * to the handler so the listener runs on the main thread. No de-duplication is done here.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback(){
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            String name = device.getName();
            if (name == null) {
                return;
            }
            if (!name.toLowerCase().contains("slamware")) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDeviceFound(BleDiscoverer.this, new BleDeviceTarget(device));
                }
            });
        }
    };

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback(){
        // Clears active before disconnecting, so callbacks that follow, including a
        // STATE_DISCONNECTED one, do not trigger the reconnect path.
        private void closeGatt(BluetoothGatt gatt) {
            active = false;
            gatt.disconnect();
            gatt.close();
        }

        // Calls the hidden refresh method through reflection to drop cached services. Any failure,
        // including the method not existing, is only logged.
        private void refreshGattCache(BluetoothGatt gatt) {
            try {
                // hidden API, invoked by reflection
                Method localMethod = gatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    boolean result = (boolean) localMethod.invoke(gatt);
                    Timber.d("refresh result: %s", Boolean.toString(result));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        // Marks SET_WIFI_INFO before building, so a failure from here on is reported as a write
        // failure. The record is then wrapped with one leading byte holding the total length, that
        // byte included. Example: SSID "home" and password "secret1" without a timestamp give data
        // of 2+4+2+7 = 15 bytes and a 16-byte value starting with 16.
        private void writeWifiInfo(final BluetoothGatt gatt) {
            setupStep = SetupStep.SET_WIFI_INFO;
            final BluetoothGattCharacteristic characteristic = gatt.getService(serviceUuid).getCharacteristic(wifiInfoUuid);
            byte data[];
            // Built on every call, even when not sent; the pattern always yields 19 ASCII bytes.
            final byte[] timestamp = DateTime.now().withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss").getBytes(StandardCharsets.UTF_8);
            // fields: 0x01 ssid, 0x02 password, 0x04 UTC timestamp, each prefixed by its length
            if (ssid == null || ssid.isEmpty() || password == null || password.isEmpty()) {
                if (ssid == null || ssid.isEmpty()) {
                    logger.onError("Discover: bluetoothRequire ssid");
                    return;
                }
                byte ssidBytes[] = ssid.getBytes(Charset.forName("UTF-8"));
                if (sendTimestamp) {
                    // With the timestamp, SSID "home" gives 2+4+2+19 = 27 bytes.
                    data = new byte[2 + ssidBytes.length + 2 + timestamp.length];
                } else {
                    data = new byte[2 + ssidBytes.length];
                }
                data[0] = 0x01;
                // The cast keeps only the low eight bits, so each length travels in one byte.
                data[1] = (byte)ssidBytes.length;
                System.arraycopy(ssidBytes, 0, data, 2, ssidBytes.length);
                if (sendTimestamp) {
                    data[2 + ssidBytes.length] = 0x04;
                    data[2 + ssidBytes.length + 1] = (byte)timestamp.length;
                    System.arraycopy(timestamp, 0, data, 2 + ssidBytes.length + 2, timestamp.length);
                }
            } else {
                byte ssidBytes[] = ssid.getBytes(Charset.forName("UTF-8"));
                byte passwordBytes[] = password.getBytes(Charset.forName("UTF-8"));
                if (sendTimestamp) {
                    data = new byte[2 + ssidBytes.length + 2 + passwordBytes.length + 2 + timestamp.length];
                } else {
                    data = new byte[2 + ssidBytes.length + 2 + passwordBytes.length];
                }
                data[0] = 0x01;
                data[1] = (byte)ssidBytes.length;
                System.arraycopy(ssidBytes, 0, data, 2, ssidBytes.length);
                data[2 + ssidBytes.length] = 0x02;
                data[2 + ssidBytes.length + 1] = (byte)passwordBytes.length;
                System.arraycopy(passwordBytes, 0, data, 2 + ssidBytes.length + 2, passwordBytes.length);
                if (sendTimestamp) {
                    data[2 + ssidBytes.length + 2 + passwordBytes.length] = 0x04;
                    data[2 + ssidBytes.length + 2 + passwordBytes.length + 1] = (byte)timestamp.length;
                    System.arraycopy(timestamp, 0, data, 2 + ssidBytes.length + 2 + passwordBytes.length + 2, timestamp.length);
                }
            }
            byte header[] = new byte[1 + data.length];
            // The length counts this byte too: 15 bytes of data give 16.
            header[0] = (byte)(1 + data.length);
            System.arraycopy(data, 0, header, 1, data.length);
            characteristic.setValue(header);
            // Posted like every other step, so the write goes out 500 ms after this method runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gatt.writeCharacteristic(characteristic);
                }
            }, 500);
        }

        // Maps the phase to a message. GET_DEVICE_INFO means the device answered badly,
        // SET_WIFI_INFO means a failed write, WAIT_CONNECTION_RESULT keeps the connection-lost
        // text, and no phase means the connection never came up. It then logs the message and
        // closes the session.
        private void reportFailure(BluetoothGatt gatt) {
            String logMsg = "Discover: bluetooth connection lost";
            if (setupStep != null) {
                switch (setupStep) {
                    case GET_DEVICE_INFO:
                        logMsg = "Discover: bluetoothInvalid device";
                        break;
                    case SET_WIFI_INFO:
                        logMsg = "Discover: bluetooth write characteristic failed";
                        break;
                    default:
                        break;
                }
            } else {
                logMsg = "Discover: unable to connect device";
            }
            logger.onError(logMsg);
            closeGatt(gatt);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (!active) {
                return;
            }
            // Only writes to wifiInfoUuid matter. Success moves to waiting for the result
            // notification. A failed status rebuilds and rewrites the whole record after 500 ms,
            // with a fresh timestamp and no retry limit here.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic.getUuid().compareTo(wifiInfoUuid) == 0) {
                    setupStep = SetupStep.WAIT_CONNECTION_RESULT;
                    logger.onWifiInfoSent();
                }
            } else {
                if (characteristic.getUuid().compareTo(wifiInfoUuid) == 0) {
                    if (contextRef != null && contextRef.get() != null) {
                        AnalyticsHelper.onEventWithParams(contextRef.get(), "app_ble_bind_device_failure", AnalyticsHelper.singleEntryMap("result", "failed_to_set_wifi"));
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            writeWifiInfo(gatt);
                        }
                    }, 500);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (!active) {
                return;
            }
            handleWifiConnectionResult(gatt, characteristic);
        }

        // Acts only on the result characteristic. A first byte of 0 is success, 1 means the device
        // could not join the network, and 2 means a wrong SSID or password. Any other value
        // returns early and the session stays open.
        private void handleWifiConnectionResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (!characteristic.getUuid().equals(notifyUuid)) {
                return;
            }
            byte result = characteristic.getValue()[0];
            if (result == 0) {
                logger.onSuccess();
            } else if (result == 1) {
                logger.onError("Discover: unable to connect wifi");
                if (contextRef != null && contextRef.get() != null) {
                    AnalyticsHelper.onEventWithParams(contextRef.get(), "app_ble_bind_device_failure", AnalyticsHelper.singleEntryMap("result", "device_failed_to_connect_wifi"));
                }
            } else if (result == 2) {
                logger.onError("Discover: invalid password");
                if (contextRef != null && contextRef.get() != null) {
                    AnalyticsHelper.onEventWithParams(contextRef.get(), "app_ble_bind_device_failure", AnalyticsHelper.singleEntryMap("result", "wrong_ssid_or_password"));
                }
            } else {
                return;
            }
            // After any of the three results, the credentials and logger are dropped and the GATT
            // is closed. active goes false first, so no later callback acts.
            active = false;
            ssid = null;
            password = null;
            logger = null;
            gatt.disconnect();
            gatt.close();
        }

        // Enables local notification for the result characteristic, then writes the Wi-Fi record
        // in the same handler step. The record is therefore sent only after the details read has
        // passed the checks.
        private void enableNotifications(final BluetoothGatt gatt) {
            final BluetoothGattCharacteristic characteristic = gatt.getService(serviceUuid).getCharacteristic(notifyUuid);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gatt.setCharacteristicNotification(characteristic, true);
                    writeWifiInfo(gatt);
                }
            }, 500);
        }

        private void reportInvalidDevice(BluetoothGatt gatt) {
            logger.onError("Discover: bluetoothInvalid device");
            closeGatt(gatt);
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            if (!active) {
                return;
            }

            BluetoothGattService service = gatt.getService(serviceUuid);
            if (service != null) {
                final BluetoothGattCharacteristic characteristic = service.getCharacteristic(deviceInfoUuid);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gatt.readCharacteristic(characteristic);
                    }
                }, 500);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gatt.discoverServices();
                    }
                }, 500);
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            // Runs on every state change, before the checks, so services are read fresh after each
            // connect.
            refreshGattCache(gatt);
            // Connected while active: enter GET_DEVICE_INFO and start service discovery.
            if (active && newState == BluetoothProfile.STATE_CONNECTED) {
                setupStep = SetupStep.GET_DEVICE_INFO;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gatt.discoverServices();
                    }
                }, 500);
            } else if (active && newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (contextRef != null && contextRef.get() != null) {
                    AnalyticsHelper.onEventWithParams(contextRef.get(), "app_ble_bind_device_failure", AnalyticsHelper.singleEntryMap("result", "failed_to_get_wifi_connection_wifi"));
                }
                gatt.close();
                final BluetoothDevice device = ((BleDeviceTarget)deviceInfo).getDevice();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        device.connectGatt(contextRef.get(), false, gattCallback);
                    }
                }, 500);
            }
        }

        // Reads two big-endian longs, the ByteBuffer default, high bits first. A null value or one
        // shorter than 16 bytes throws and is reported as a failure; extra bytes are ignored. On
        // success it stores the UUID and the device's advertised name, then queues the details
        // read.
        private void parseCompanyUuid(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            UUID companyUuid = null;
            byte[] data = characteristic.getValue();
            try {
                ByteBuffer bb = ByteBuffer.wrap(data);
                long high = bb.getLong();
                long low = bb.getLong();
                companyUuid = new UUID(high, low);
            } catch (Exception e) {
                reportFailure(gatt);
                return;
            }
            if (deviceInfo != null) {
                deviceInfo.setCompanyUuid(companyUuid);
                deviceInfo.setDeviceName(gatt.getDevice().getName());
            }
            final BluetoothGattCharacteristic nextCharacteristic = gatt.getService(serviceUuid).getCharacteristic(deviceUuidUuid);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gatt.readCharacteristic(nextCharacteristic);
                }
            }, 500);
        }

        // Decodes the value with the platform charset and expects exactly six comma-separated
        // fields: model number, descriptor, battery level, company name, robot name and firmware
        // version, e.g. "12,desc,80,Co,Robo,1.2.3". Any other field count, or a non-numeric model
        // or battery, reports a failure, which clears active.
        private void parseDeviceDetails(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                byte[] data = characteristic.getValue();
                String content = new String(data);
                String splits[] = content.split(",");
                if (splits.length == 6) {
                    int deviceModelNumber = Integer.parseInt(splits[0]);
                    String deviceDescriptor = splits[1];
                    int batteryLevel = Integer.parseInt(splits[2]);
                    String robotCompanyName = splits[3];
                    String robotName = splits[4];
                    String firmwareVersion = splits[5];
                    deviceInfo.setDeviceModelNumber(deviceModelNumber);
                    deviceInfo.setDeviceDescriptor(deviceDescriptor);
                    deviceInfo.setBatteryLevel(batteryLevel);
                    deviceInfo.setRobotCompanyName(robotCompanyName);
                    deviceInfo.setRobotName(robotName);
                    deviceInfo.setFirmwareVersion(firmwareVersion);
                    // True when compareVersions returns zero or less for the reported firmware
                    // against the configured version. This is the only place after initialisation
                    // that changes the flag.
                    sendTimestamp = FirmwareVersions.compareVersions(firmwareVersion, VersionConfigManager.getInstance().getBleSetTimeVersion()) <= 0;
                } else {
                    reportFailure(gatt);
                }
            } catch (Exception e) {
                reportFailure(gatt);
                return;
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (!active) {
                return;
            }
            // A failed read is retried after 500 ms. While the company UUID or name is still
            // missing, it rereads the company UUID characteristic; otherwise it rereads the
            // details characteristic.
            if (characteristic == null || status != BluetoothGatt.GATT_SUCCESS) {
                if (deviceInfo.getCompanyUuid() == null || deviceInfo.getDeviceName() == null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BluetoothGattCharacteristic nextCharacteristic = gatt.getService(serviceUuid).getCharacteristic(deviceInfoUuid);
                            gatt.readCharacteristic(nextCharacteristic);
                        }
                    }, 500);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BluetoothGattCharacteristic nextCharacteristic = gatt.getService(serviceUuid).getCharacteristic(deviceUuidUuid);
                            gatt.readCharacteristic(nextCharacteristic);
                        }
                    }, 500);
                }
                return;
            }
            if (characteristic.getUuid().compareTo(deviceInfoUuid) == 0) {
                parseCompanyUuid(gatt, characteristic);
            } else if (characteristic.getUuid().compareTo(deviceUuidUuid) == 0) {
                parseDeviceDetails(gatt, characteristic);
                // On bad data, parseDeviceDetails clears active through reportFailure, so the
                // chain stops here.
                if (!active) {
                    return;
                }
                // A model number or battery level of 0 or -1 marks the device invalid. Otherwise
                // notifications are enabled and the Wi-Fi record follows.
                if (deviceInfo != null && (deviceInfo.getDeviceModelNumber() == 0 || deviceInfo.getDeviceModelNumber() == -1 || deviceInfo.getBatteryLevel() == 0 || deviceInfo.getBatteryLevel() == -1)) {
                    reportInvalidDevice(gatt);
                } else {
                    enableNotifications(gatt);
                }
            }
        }
    };

    /**
     * Holds the context weakly and builds the handler on its main looper, so every posted step
     * runs on the main thread. A missing BluetoothManager leaves the adapter null, which
     * startDiscovery turns into ERROR.
     */
    BleDiscoverer(Context context) {
        contextRef = new WeakReference<>(context);
        handler = new Handler(context.getMainLooper());
        BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        scanStatus = DiscoverStatus.STOPPED;
    }

    public void setDiscoverListener(DiscoverListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while already WORKING. The listener is called without a null check, so
     * setDiscoverListener must come first. An absent or disabled adapter sets ERROR, and no
     * callback fires.
     */
    public void startDiscovery() {
        if (scanStatus != DiscoverStatus.WORKING) {
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                scanStatus = DiscoverStatus.WORKING;
                UUID uuids[] = new UUID[1];
                uuids[0] = serviceUuid;
                bluetoothAdapter.startLeScan(uuids, scanCallback);
                listener.onDiscoverStarted(this);
            } else {
                scanStatus = DiscoverStatus.ERROR;
            }
        }
    }

    /**
     * Acts only from WORKING. An ERROR status is left as is, and no callback fires.
     */
    public void stopDiscovery() {
        if (scanStatus == DiscoverStatus.WORKING) {
            if (bluetoothAdapter != null) {
                bluetoothAdapter.stopLeScan(scanCallback);
            }
            listener.onDiscoverStopped(this);
            scanStatus = DiscoverStatus.STOPPED;
        }
    }
}
