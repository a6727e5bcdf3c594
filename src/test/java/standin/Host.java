package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dorrinia.android.robohome.service.account.discoverdevice.WifiService;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part for the app under Robolectric, as Android and the world around the phone would
 * do it: starts (or finds, when an earlier test started them) the cloud stand-in, the MQTT broker
 * stand-in and the robots, and gives an application what its system services would: the binder of
 * Paho's MqttService, the Wi-Fi networks the phone sees, and robots to find over BLE.
 *
 * The stand-ins keep running across tests (and Robolectric sandboxes) until the JVM ends; the app
 * finds them through the system properties "cloud.url", "cloud.resource.url" and "mqtt.url".
 */
public final class Host {

    private static final String PAHO_PING = "MqttService.pingSender.";
    private static final List<Map<String, Object>> NETWORKS = new ArrayList<>();
    private static final List<BlePeripheral> PERIPHERALS = new ArrayList<>();

    private Host() {
    }

    /** Starts the cloud stand-in unless one runs; either way points the app at it. */
    public static void startCloud() {
        try {
            System.setProperty("cloud.url", (String) CloudServer.call("cloudUrl"));
            System.setProperty("cloud.resource.url", (String) CloudServer.call("resourceUrl"));
        } catch (IllegalStateException none) {
            new CloudServer().start().applySystemProperties();
        }
    }

    /** Starts the broker stand-in unless one runs; either way points the app at it. */
    public static void startBroker() {
        String url = MqttBroker.runningUrl();
        if (url != null) {
            System.setProperty("mqtt.url", url);
        } else {
            new MqttBroker().start().applySystemProperties();
        }
    }

    /**
     * Starts a robot for each device of the cloud that has none yet, on the home network
     * homeSsid, its clock timeScale times the wall clock. Returns the device ids started now.
     */
    public static List<String> startRobots(String homeSsid, double timeScale) {
        return RobotStandIn.startAll(homeSsid, timeScale);
    }

    /** Cloud, broker, and a robot for each device of the cloud (seed the cloud first). */
    public static void startAll(String homeSsid, double timeScale) {
        startCloud();
        startBroker();
        startRobots(homeSsid, timeScale);
    }

    /**
     * Lets MqttAndroidClient bind Paho's MqttService in this application, as Android would: the
     * service is created and its binder handed to bindService. Paho's keep-alive alarms are set in
     * wall-clock time (its System.currentTimeMillis is not Robolectric's clock), so they are fired
     * when the wall clock reaches them, on the main looper, while this application is the test's.
     */
    public static void registerMqttService(Application app) {
        MqttService service = Robolectric.setupService(MqttService.class);
        IBinder binder = service.onBind(new Intent(app, MqttService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), binder);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Handler main = new Handler(Looper.getMainLooper());
        Runnable fireDue = () -> {
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
                if (intent != null && intent.getAction() != null && intent.getAction().startsWith(PAHO_PING)
                        && alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                    shadowOf(alarms).fireAlarm(alarm);
                }
            }
        };
        Thread clock = new Thread(() -> {
            while (RuntimeEnvironment.getApplication() == app) {
                main.post(fireDue);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "paho-alarms");
        clock.setDaemon(true);
        clock.start();
    }

    /**
     * Lets the bind wizard bind the app's own WifiService in this application, as Android would:
     * the service is created and its in-process binder (LocalBinder) handed to the bindService
     * calls for it (other bindService calls keep theirs).
     */
    public static void registerWifiService(Application app) {
        WifiService service = Robolectric.setupService(WifiService.class);
        Intent intent = new Intent(app, WifiService.class);
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, WifiService.class), binder);
    }

    /**
     * A Wi-Fi network around the phone (and the robots): the phone's Wi-Fi scan finds it
     * (ShadowWifiManager scan results) and a robot provisioned over BLE joins it with the right
     * password. frequencyMhz 2412..2484 is 2.4 GHz, 5000 and up 5 GHz (robots hear 2.4 GHz only).
     * An empty password is an open network.
     */
    public static void addWifiNetwork(Application app, String ssid, String password, int frequencyMhz) {
        Map<String, Object> network = new LinkedHashMap<>();
        network.put("ssid", ssid);
        network.put("password", password == null ? "" : password);
        network.put("frequency", frequencyMhz);
        synchronized (NETWORKS) {
            NETWORKS.removeIf(n -> ssid.equals(n.get("ssid")));
            NETWORKS.add(network);
        }
        List<ScanResult> results = new ArrayList<>();
        int n = 0;
        for (Map<String, Object> known : wifiNetworks()) {
            ScanResult result = new ScanResult();
            result.SSID = (String) known.get("ssid");
            result.BSSID = String.format("02:00:00:00:00:%02x", ++n);
            result.capabilities = ((String) known.get("password")).isEmpty() ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]";
            result.frequency = (Integer) known.get("frequency");
            result.level = -45 - 5 * n;
            results.add(result);
        }
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(results);
    }

    /** The networks added so far, as maps with "ssid", "password" and "frequency". */
    public static List<Map<String, Object>> wifiNetworks() {
        synchronized (NETWORKS) {
            return new ArrayList<>(NETWORKS);
        }
    }

    /**
     * Makes the robot of deviceId (a new, unprovisioned one unless it runs already) advertise to
     * this application over BLE: Bluetooth is on, its scans find the robot, and it can provision
     * it. A robot new to the cloud is registered there by its maker and waits for its owner: the
     * app's lookup of it binds it to the user.
     */
    public static BlePeripheral addBlePeripheral(Application app, String deviceId) {
        if (!RobotStandIn.isRunning(deviceId)) {
            new RobotStandIn(deviceId).start();
        }
        if (!((List<?>) CloudServer.call("deviceIds")).contains(deviceId)) {
            RobotStandIn.call(deviceId, "registerWithMaker");
        }
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BlePeripheral peripheral = new BlePeripheral(app, adapter, deviceId);
        synchronized (PERIPHERALS) {
            PERIPHERALS.add(peripheral);
        }
        peripheral.start();
        return peripheral;
    }

    /** Stops advertising to the applications of earlier tests. */
    public static void removeBlePeripherals() {
        synchronized (PERIPHERALS) {
            for (BlePeripheral peripheral : PERIPHERALS) {
                peripheral.stop();
            }
            PERIPHERALS.clear();
        }
    }
}
