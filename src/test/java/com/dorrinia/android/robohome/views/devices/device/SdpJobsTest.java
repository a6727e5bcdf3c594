package com.dorrinia.android.robohome.views.devices.device;

import static com.dorrinia.android.robohome.views.devices.device.DevicePages.dialogText;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.drag;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.onMap;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.robotList;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.tap;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.Phone.deviceId;
import static standin.Phone.robot;

import android.content.Intent;
import android.view.View;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.CloudServer;
import standin.Phone;
import standin.RobotStandIn;

/**
 * The page's layout for robots that are not vacuums. The robot list
 * keeps vacuum robots only (CenterDeviceActivity), so the page is opened from the list with the Intent a card
 * builds for another device type ("device_type" SDP, DeviceCellView), for a robot of the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class SdpJobsTest {

    private final Phone phone = Phone.of(Phone.application());
    private String id;
    private DeviceActivity page;

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
    }

    /** The user swipes the app away after each test: the next starts without this one's screens listening. */
    @After
    public void closeApp() {
        phone.closeApp();
    }

    private void open(String robot) {
        id = deviceId(robot);
        RobotStandIn.call(id, "setTimeScale", 4.0);
        CenterDeviceActivity center = robotList(phone);
        phone.run(3_000);
        center.startActivity(new Intent(center, DeviceActivity.class).putExtra("device_type", "SDP").putExtra("device_id", id));
        page = phone.runUntil(DeviceActivity.class, 10_000);
        phone.run(3_000);
    }

    private static String str(int res) {
        return Phone.application().getString(res);
    }

    private double x() {
        return ((Number) robot(id).get("x")).doubleValue();
    }

    private double y() {
        return ((Number) robot(id).get("y")).doubleValue();
    }

    // Send the robot to a point tapped on the map (two points); going needs a point first; home
    @Test
    public void sendsTheRobotToAPoint() {
        open("Living room");
        View map = page.findViewById(R.id.rpmapview);
        double[][] points = {{-1.0, 0.0}, {1.5, 1.0}};
        for (double[] point : points) {
            tap(phone, R.id.sdpmini_sweep_spot);
            tap(phone, R.id.spot_start_btn);
            assertEquals(str(R.string.please_choose_point), dialogText());
            phone.answerDialog(true);
            float[] at = onMap(page, point[0], point[1]);
            touch(phone, map, at, at);
            tap(phone, R.id.spot_start_btn);
            phone.waitFor("going there", 10_000, () -> "GOTO".equals(robot(id).get("job")));
            phone.waitFor("arrived", 60_000, () -> Math.hypot(x() - point[0], y() - point[1]) < 0.2);
        }
        tap(phone, R.id.sdpmini_go_home);
        phone.waitFor("home", 60_000, () -> (Integer) robot(id).get("state") <= 2);
    }

    // Drive with the wheel: up drives it ahead, right (a little up) turns it; letting go stops it
    @Test
    public void drivesWithTheWheel() {
        open("Living room");
        View wheel = page.findViewById(R.id.steeringWheelView);
        float cx = wheel.getWidth() / 2f;
        float cy = wheel.getHeight() / 2f;
        double startY = y();
        drag(phone, wheel, new float[]{cx, cy}, new float[]{cx, cy - wheel.getHeight() / 3f});
        phone.waitFor("driven", 10_000, () -> y() > startY + 0.1);
        double yaw = ((Number) robot(id).get("yaw")).doubleValue();
        drag(phone, wheel, new float[]{cx, cy}, new float[]{cx + wheel.getWidth() / 3f, cy - wheel.getHeight() / 12f});
        phone.waitFor("turned", 10_000, () -> ((Number) robot(id).get("yaw")).doubleValue() != yaw);
        phone.run(2_000);
        assertEquals("NONE", robot(id).get("job"));
        tap(phone, R.id.sdpmini_go_home);
        phone.waitFor("home", 60_000, () -> (Integer) robot(id).get("state") <= 2);
    }

    // Clear the map (on the dock, then away from it); a robot whose firmware cannot is told so
    @Test
    public void clearsTheMap() {
        open("Upstairs");
        // away from the dock first, then back on it
        tap(phone, R.id.sdpmini_sweep_spot);
        float[] at = onMap(page, -1.5, -1.0);
        touch(phone, page.findViewById(R.id.rpmapview), at, at);
        tap(phone, R.id.spot_start_btn);
        phone.waitFor("away", 30_000, () -> Math.hypot(x() + 1.5, y() + 1.0) < 0.2);
        for (int time = 0; time < 2; time++) {
            String before = (String) robot(id).get("map_id");
            tap(phone, R.id.sdpmini_cleanmap_linear);
            phone.waitFor("the map forgotten", 10_000, () -> !before.equals(robot(id).get("map_id")));
            phone.run(2_000);
            assertTrue((Integer) robot(id).get("map_known_cells") < 12_000);
            tap(phone, R.id.sdpmini_go_home);
            phone.waitFor("home", 60_000, () -> (Integer) robot(id).get("state") <= 2);
        }

        String old = (String) CloudServer.call("addDevice", null, "Garage", Phone.MANUFACTURER, Phone.MODEL, "1.2.0", Phone.ACCOUNT);
        RobotStandIn.startAll(Phone.HOME_SSID, 4.0);
        phone.pressBack();
        phone.runUntil(CenterDeviceActivity.class, 10_000);
        open("Garage");
        String before = (String) robot(old).get("map_id");
        tap(phone, R.id.sdpmini_cleanmap_linear);
        assertEquals(str(R.string.not_support_clear_map), dialogText());
        phone.answerDialog(true);
        phone.run(2_000);
        assertEquals(before, robot(old).get("map_id"));
    }
}
