package com.dorrinia.android.robohome.views.devices.set;

import static com.dorrinia.android.robohome.views.devices.set.SetPages.answer;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.openSettings;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Phone.deviceId;
import static standin.Phone.robot;
import static standin.Phone.text;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.devices.device.DeviceActivity;
import com.dorrinia.android.robohome.views.menu.HelpActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.CloudServer;
import standin.Phone;

/** The robot's settings page itself: clear the map, find me, help, robot information, remove the robot. */
@RunWith(RobolectricTestRunner.class)
public class RobotSettingsJobsTest {

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
    }

    // Clear the map (cancel keeps it; OK forgets it and closes settings)
    @Test
    public void clearsTheMap() {
        Phone phone = Phone.of(Phone.application());
        String id = deviceId("Living room");
        openSettings(phone, "Living room");
        // The robot's map id before any tap; a new id is taken as the map having been forgotten.
        String before = (String) robot(id).get("map_id");

        tap(phone, R.id.cleanmap_relative);
        // Cancel keeps the map and leaves the settings page on top.
        answer(phone, DialogInterface.BUTTON_NEGATIVE);
        phone.run(2_000);
        assertEquals(before, robot(id).get("map_id"));
        assertTrue(phone.top() instanceof SetActivity);

        tap(phone, R.id.cleanmap_relative);
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        phone.waitFor("the robot forgets its map", 10_000, () -> !before.equals(robot(id).get("map_id")));
        phone.run(500);
        // Confirming closes settings, so the device page is on top again.
        assertTrue(phone.top() instanceof DeviceActivity);
    }

    // Find me: the hint shows 5 s, the robot announces itself each time
    @Test
    public void findsTheRobot() {
        Phone phone = Phone.of(Phone.application());
        String id = deviceId("Living room");
        SetActivity set = openSettings(phone, "Living room");
        // The announcement count is a running total, so the test checks for exactly one and then
        // two more than at the start.
        int before = (Integer) robot(id).get("announcements");

        tap(phone, R.id.location_status);
        // The hint shows at once on the tap, before the robot answers.
        assertEquals(View.VISIBLE, set.findViewById(R.id.location_voice_tv).getVisibility());
        phone.waitFor("the robot announces itself", 5_000, () -> (Integer) robot(id).get("announcements") == before + 1);
        // 5.5 s is past the 5 s the hint stays up.
        phone.run(5_500);
        assertEquals(View.GONE, set.findViewById(R.id.location_voice_tv).getVisibility());
        tap(phone, R.id.location_status);
        phone.waitFor("a second announcement", 5_000, () -> (Integer) robot(id).get("announcements") == before + 2);
    }

    // The robot's guide from its settings, from the guide host
    @Test
    public void opensTheRobotGuide() {
        Phone phone = Phone.of(Phone.application());
        openSettings(phone, "Living room");

        tap(phone, R.id.help);
        HelpActivity help = phone.runUntil(HelpActivity.class, 5_000);
        WebView page = help.findViewById(R.id.menuhelp_webview);
        phone.waitFor("the guide", 5_000, () -> page.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, help.findViewById(R.id.help_notfound_relative).getVisibility());
        // The page loads the guide path under the host given by the guide.url system property, and
        // the not-found panel stays hidden.
        assertEquals(System.getProperty("guide.url") + "/mount/delta/device_guide/", shadowOf(page).getLastLoadedUrl());
    }

    // Robot information from the robot and the serial numbers it registered, a long
    // press copies a row
    @Test
    public void showsAndCopiesRobotInformation() throws Exception {
        Phone phone = Phone.of(Phone.application());
        Map<String, Object> robot = robot(deviceId("Living room"));
        JSONObject serials = new JSONObject((String) CloudServer.call("deviceJson", deviceId("Living room")))
                .getJSONObject("properties");
        openSettings(phone, "Living room");

        tap(phone, R.id.networkinfo_relative);
        DeviceInfoActivity info = phone.runUntil(DeviceInfoActivity.class, 5_000);
        // The MAC row is the last to fill, so it stands for all network rows being loaded.
        phone.waitFor("the network rows", 5_000, () -> robot.get("mac").equals(text(info, R.id.networkinfo_mac)));
        assertEquals(Phone.HOME_SSID, text(info, R.id.networkinfo_ssid));
        assertEquals(robot.get("ip"), text(info, R.id.networkinfo_ip));
        assertEquals(robot.get("firmware"), text(info, R.id.networkinfo_firmware));
        assertEquals(serials.getString("assembly_sn"), text(info, R.id.networkinfo_sn));
        assertEquals(serials.getString("slamware_core_sn"), text(info, R.id.networkinfo_core));
        assertEquals(serials.getString("motherboard_sn"), text(info, R.id.networkinfo_motherboard));
        assertEquals(serials.getString("rplidar_sn"), text(info, R.id.networkinfo_lidar));
        // The two robots' assembly serials differ, so a page showing the wrong robot's serials
        // would fail the check above.
        assertFalse(serials.getString("assembly_sn").equals(new JSONObject((String) CloudServer.call("deviceJson",
                deviceId("Upstairs"))).getJSONObject("properties").getString("assembly_sn")));

        // Each row is long-pressed and copied in turn; the clipboard is read after each copy, so
        // both rows are checked.
        for (int row : new int[]{R.id.networkinfo_ip_rela, R.id.networkinfo_mac_rela}) {
            info.findViewById(row).performLongClick();
            phone.run(300);
            SetPages.tapPopupEntry(phone, "Copy");
            ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(robot.get(row == R.id.networkinfo_ip_rela ? "ip" : "mac"),
                    clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }

    // Remove the robot (cancel keeps it; confirm removes it from the account and the list)
    @Test
    public void removesTheRobot() {
        Phone phone = Phone.of(Phone.application());
        String id = deviceId("Upstairs");
        // The account's user id is needed to ask the cloud whether it still belongs to the robot.
        String me = (String) CloudServer.call("userId", Phone.ACCOUNT);
        openSettings(phone, "Upstairs");

        tap(phone, R.id.unbind_device);
        // The unbind choices appear in a popup, picked by their button text.
        SetPages.tapPopupEntry(phone, phone.top().getString(R.string.button_cancel));
        phone.run(1_000);
        assertTrue((Boolean) CloudServer.call("isDeviceUser", id, me));

        tap(phone, R.id.unbind_device);
        SetPages.tapPopupEntry(phone, phone.top().getString(R.string.button_ok));
        // After confirming, the app returns to the device center; the extra 3 s lets the list
        // refresh before it is searched.
        phone.runUntil(CenterDeviceActivity.class, 10_000);
        phone.run(3_000);
        assertFalse((Boolean) CloudServer.call("isDeviceUser", id, me));
        // Only the removed robot leaves the list; the other stays.
        assertFalse(phone.shows("Upstairs"));
        assertTrue(phone.shows("Living room"));
    }
}
