package com.dorrinia.android.robohome.views.devices.device;

import static com.dorrinia.android.robohome.views.devices.device.DevicePages.dialogText;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.openRobot;
import static org.junit.Assert.assertEquals;
import static standin.Phone.deviceId;
import static standin.Phone.text;

import android.app.Dialog;
import android.widget.TextView;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.exception.SyncException;
import com.dorrinia.android.robohome.manager.ConnectHelper;

import app.cloud.CloudClient;
import app.mqtt.MqttClientManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.MqttBroker;
import standin.Phone;
import standin.RobotStandIn;

/** The control page's connection: the connecting dialog and reconnecting, and the offline dialog and its reasons. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {

    private static final String ROBOT = "Living room";

    private final Phone phone = Phone.of(Phone.application());
    private final String id = deviceId(ROBOT);
    private DeviceActivity page;

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
    }

    @After
    public void closeApp() {
        phone.closeApp();
    }

    private static String str(int res) {
        return Phone.application().getString(res);
    }

    private String status() {
        return text(page, R.id.map_clean_status_tv);
    }

    /** True when a dialog showing now holds the text. */
    private static boolean showing(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            if (view != null && message.equals(view.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    // The robot service goes down: "connecting", then the lost-connection dialog; Cancel: the offline
    // dialog says why; the service back, the page follows the robot again. Down again: Reconnect connects anew
    // (a page queues one offline dialog in its life, DeviceActivity.onSweepModeChanged)
    @Test
    public void reconnectsWhenTheServiceIsBack() {
        page = openRobot(phone, ROBOT);
        MqttBroker broker = MqttBroker.running();
        int port = broker.port();
        broker.stop();
        phone.waitFor("connecting", 15_000, () -> str(R.string.message_connecting).equals(dialogText()));
        phone.waitFor("the connection lost", 40_000, () -> str(R.string.disconnect_device_tip).equals(dialogText()));
        assertEquals(str(R.string.robot_offline), status());
        phone.answerDialog(true);
        phone.waitFor("why", 5_000, () -> str(R.string.tip_device_offline_mqtt).equals(dialogText()));
        phone.answerDialog(true);
        broker.start(port);
        phone.waitFor("live again", 30_000, () -> !str(R.string.robot_offline).equals(status()));

        broker.stop();
        phone.waitFor("the connection lost", 50_000, () -> str(R.string.disconnect_device_tip).equals(dialogText()));
        phone.answerDialog(false);
        phone.run(500);
        assertEquals(str(R.string.message_connecting), dialogText());
        broker.start(port);
        phone.waitFor("connected", 30_000, () -> dialogText() == null && !str(R.string.robot_offline).equals(status()));
    }

    // The robot is switched off: after a minute without a word from it the page says it is offline;
    // switched on, the page follows it again. Off again while the phone is off its network: the page says that
    @Test
    public void saysWhyTheRobotIsOffline() {
        page = openRobot(phone, ROBOT);
        RobotStandIn.running(id).stop();
        phone.waitFor("offline", 80_000, () -> str(R.string.robot_offline).equals(status()));
        phone.waitFor("why", 5_000, () -> showing(str(R.string.devicestatus_offline)));
        new RobotStandIn(id).joinedTo(Phone.HOME_SSID).start();
        phone.waitFor("online again", 30_000, () -> !str(R.string.robot_offline).equals(status()));
        phone.waitFor("the dialog closed", 5_000, () -> !showing(str(R.string.devicestatus_offline)));

        RobotStandIn.running(id).stop();
        phone.setOnline(false);
        phone.waitFor("why", 80_000, () -> showing(str(R.string.tip_device_offline_no_internet)));
        phone.setOnline(true);
        new RobotStandIn(id).joinedTo(Phone.HOME_SSID).start();
        phone.waitFor("online again", 30_000, () -> !str(R.string.robot_offline).equals(status()));
    }

    // The service goes down and the session has lost its tokens: the attempts to connect are refused; with
    // the tokens and the service back, a later attempt connects
    @Test
    public void connectsAgainAfterAnAttemptWithoutAToken() {
        DevicePages.robotList(phone);
        MqttBroker broker = MqttBroker.running();
        int port = broker.port();
        String refreshToken = AccountSession.getInstance().getRefreshToken();
        String accessToken = CloudClient.getInstance().getRefreshMoshi().accessToken;
        broker.stop();
        phone.waitFor("disconnected", 30_000, () -> !MqttClientManager.getInstance().isConnected());
        AccountSession.getInstance().saveRefreshToken("");
        CloudClient.getInstance().getRefreshMoshi().accessToken = null;
        phone.waitFor("refused without a token", 30_000, () -> connect() instanceof SyncException);

        AccountSession.getInstance().saveRefreshToken(refreshToken);
        CloudClient.getInstance().getRefreshMoshi().accessToken = accessToken;
        broker.start(port);
        phone.waitFor("connected", 30_000, () -> Boolean.TRUE.equals(connect()));
    }

    /** The answer that an attempt to connect gives at once (true or the error), or null while it runs. */
    private static Object connect() {
        Object[] answer = new Object[1];
        ConnectHelper.getConnectObservable().subscribe(connected -> answer[0] = connected, error -> answer[0] = error);
        return answer[0];
    }
}
