package com.dorrinia.android.robohome.views.devicecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.views.menu.HelpActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.CloudServer;
import standin.Host;
import standin.Phone;
import standin.RobotStandIn;

/** Adding a robot with the bind wizard (BLE, then Wi-Fi), from the robot list. */
@RunWith(RobolectricTestRunner.class)
public class BindJobsTest {

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
    }

    // 30: bind a new robot over BLE: wrong password, a network it cannot join (reasons, Help), then success
    @Test
    public void addsARobotWithTheBindWizard() {
        String me = "binder@example.com";
        CloudServer.call("addAccount", me, "binder12", "Binder");
        Application app = Phone.application();
        Phone phone = Phone.of(app);
        Host.addWifiNetwork(app, "Neighbour 5G", "five-ghz-1", 5200);
        String robot = UUID.randomUUID().toString();
        Host.addBlePeripheral(app, robot);
        CenterDeviceActivity center = ListScreen.signIn(phone, me, "binder12");
        assertEquals(1, ListScreen.cards(center).getAdapter().getItemCount());

        // location allowed to the app (Android asks for it before a BLE scan)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        center.findViewById(R.id.add_newdevice).performClick();
        // a wrong password: its reason, and Help from it
        provision(phone, center, Phone.HOME_SSID, "home-wifi-9");
        assertEquals("The Wi-Fi password is wrong.", Phone.text(center, R.id.bindfailed_tips));
        center.findViewById(R.id.bindfailed_tips).performClick();
        HelpActivity help = phone.runUntil(HelpActivity.class, 5_000);
        phone.run(1_000);
        // back: the app asks the page whether it is at its home (the blank page it shows has no isHome)
        phone.pressBack();
        shadowOf((WebView) help.findViewById(R.id.menuhelp_webview)).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        phone.runUntil(CenterDeviceActivity.class, 5_000);
        retry(phone, center);
        // a 5 GHz network, typed in, which the robot cannot join
        provision(phone, center, "Neighbour 5G", "five-ghz-1");
        assertEquals("The robot could not connect to the Wi-Fi network.", Phone.text(center, R.id.bindfailed_tips));
        String userId = (String) CloudServer.call("userId", me);
        assertFalse((Boolean) CloudServer.call("isDeviceUser", robot, userId));
        retry(phone, center);
        // the home network with its password
        provision(phone, center, Phone.HOME_SSID, Phone.HOME_PASSWORD);
        assertNotNull(center.findViewById(R.id.returnlist));
        assertTrue((Boolean) CloudServer.call("isDeviceUser", robot, userId));
        assertEquals(Phone.HOME_SSID, ((java.util.Map<?, ?>) RobotStandIn.call(robot, "snapshot")).get("ssid"));
        center.findViewById(R.id.returnlist).performClick();
        phone.run(4_000);
        assertEquals(2, ListScreen.cards(center).getAdapter().getItemCount());
        assertFalse(Phone.text(ListScreen.card(center, 0), R.id.recycleview_item_name).isEmpty());
        assertEquals(robot, ListScreen.card(center, 0).getDevice().deviceId);
    }

    /** Tips, the robot found over BLE, its light, the Wi-Fi list, the password, then the outcome. */
    private static void provision(Phone phone, CenterDeviceActivity center, String ssid, String password) {
        phone.run(500);
        center.findViewById(R.id.bind_device_tip_next_btn).performClick();
        until(phone, 20_000, () -> {
            ViewGroup found = center.findViewById(R.id.device_listview_rv);
            return found != null && found.getChildCount() > 0;
        });
        ((ViewGroup) center.findViewById(R.id.device_listview_rv)).getChildAt(0).performClick();
        until(phone, 20_000, () -> center.findViewById(R.id.indicator_light_tv) != null);
        center.findViewById(R.id.next).performClick();
        // the networks the robot hears (2.4 GHz); another one is typed in
        String listed = ssid.contains("5G") ? "Other network…" : ssid;
        until(phone, 10_000, () -> withText(center.getWindow().getDecorView(), listed) != null);
        View network = withText(center.getWindow().getDecorView(), listed);
        while (!network.hasOnClickListeners()) {
            network = (View) network.getParent();
        }
        network.performClick();
        until(phone, 5_000, () -> center.findViewById(R.id.adddevice_wifipwd) != null);
        ((EditText) center.findViewById(R.id.adddevice_wifipwd)).setText(password);
        if (!listed.equals(ssid)) {
            // Next before a network is named: refused
            center.findViewById(R.id.next).performClick();
            phone.run(300);
            assertEquals("Choose or enter a Wi-Fi network.", ListScreen.dialog());
            phone.answerDialog(true);
            center.findViewById(R.id.edit_icon).performClick();
            ((EditText) center.findViewById(R.id.adddevice_choosewifi)).setText(ssid);
            // a name with a space is confirmed first: declined once, the form stays
            center.findViewById(R.id.next).performClick();
            phone.answerDialog(false);
            phone.run(300);
            assertNotNull(center.findViewById(R.id.adddevice_wifipwd));
        }
        center.findViewById(R.id.next).performClick();
        if (ssid.contains(" ")) {
            phone.answerDialog(true);
        }
        until(phone, 30_000, () -> center.findViewById(R.id.returnlist) != null
                || center.findViewById(R.id.bindfailed_tips) != null);
        phone.run(500);
    }

    /** From the first failure step: next, then bind again (back at the tips). */
    private static void retry(Phone phone, CenterDeviceActivity center) {
        center.findViewById(R.id.bind_failed_one_next_btn).performClick();
        phone.run(300);
        center.findViewById(R.id.bind_failed_three_rebind_btn).performClick();
        phone.run(300);
    }

    private static void until(Phone phone, long ms, BooleanSupplier condition) {
        for (long waited = 0; !condition.getAsBoolean(); waited += 100) {
            if (waited > ms) {
                throw new AssertionError("the wizard did not get there in " + ms + " ms");
            }
            phone.run(100);
        }
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
