package com.dorrinia.android.robohome.views.devices.device;

import static com.dorrinia.android.robohome.views.devices.device.DevicePages.deviceId;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.dialogText;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.drag;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.onMap;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.openRobot;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.robot;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.tap;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.text;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.touch;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.dorrinia.android.robohome.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.MqttBroker;
import standin.Phone;
import standin.RobotStandIn;

/** What the user does on the robot's map: spot, virtual walls, areas, no-go zones (jobs 39, 42-44). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class MapJobsTest {

    private static final String ROBOT = "Living room";

    private final Phone phone = Phone.of(Phone.application());
    private final String id = deviceId(ROBOT);
    private DeviceActivity page;
    private View map;

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
    }

    private void open() {
        RobotStandIn.call(id, "setTimeScale", 4.0);
        page = openRobot(phone, ROBOT);
        map = page.findViewById(R.id.rpmapview);
    }

    private static String str(int res) {
        return Phone.application().getString(res);
    }

    private int state() {
        return (Integer) robot(id).get("state");
    }

    private double distanceTo(double x, double y) {
        return Math.hypot(((Number) robot(id).get("x")).doubleValue() - x, ((Number) robot(id).get("y")).doubleValue() - y);
    }

    private void dock() {
        if (state() != 1 && state() != 2) {
            tap(phone, R.id.map_clean_charge);
        }
        waitFor(phone, "the robot docks", 90_000, () -> state() == 1 || state() == 2);
        phone.run(1_000);
    }

    /** The user drags the map so that the floor point (x, y) is in the middle of it (a pan moves 10 px at least). */
    private void centre(double x, double y) {
        float[] at = onMap(page, x, y);
        if (Math.hypot(at[0] - map.getWidth() / 2f, at[1] - map.getHeight() / 2f) > 10) {
            drag(phone, map, onMap(page, x, y), new float[]{map.getWidth() / 2f, map.getHeight() / 2f});
        }
    }

    private void more(int entry) {
        tap(phone, R.id.map_more_btn);
        tap(phone, entry);
    }

    // job 39: spot clean at the point tapped on the map (two points); the start needs a point first
    @Test
    public void spotCleansWhereTapped() {
        open();
        double[][] spots = {{-1.0, -0.5}, {1.6, 1.0}};
        for (double[] spot : spots) {
            more(R.id.more_spot);
            tap(phone, R.id.spot_start_btn);
            assertEquals(str(R.string.please_choose_point), dialogText());
            phone.answerDialog(true);
            float[] at = onMap(page, spot[0], spot[1]);
            touch(phone, map, at, at);
            tap(phone, R.id.spot_start_btn);
            waitFor(phone, "spot cleaning", 10_000, () -> "SPOT".equals(robot(id).get("job")));
            waitFor(phone, "status", 10_000, () -> str(R.string.device_sweepspot).equals(text(page, R.id.map_clean_status_tv)));
            waitFor(phone, "the robot at the spot", 60_000, () -> distanceTo(spot[0], spot[1]) < 0.3);
            dock();
        }
    }

    private int regions() {
        return (Integer) robot(id).get("regions");
    }

    // job 42: a virtual wall just ahead of the robot is refused; walls away from it are saved (one, then two)
    @Test
    public void savesVirtualWalls() {
        open();
        // a new wall lies across the middle of the map: 0.3 m ahead of the robot on its dock
        centre(-1.5, -1.9);
        more(R.id.more_virtualwall);
        tap(phone, R.id.virtualwall_add);
        tap(phone, R.id.virtual_save_btn);
        assertEquals(str(R.string.alert_msg_set_virtual_wall_distance_tip), dialogText());
        phone.answerDialog(true);
        tap(phone, R.id.virtual_cancel_btn);
        phone.run(1_000);
        assertEquals(0, robot(id).get("walls"));

        centre(-1.0, 1.0);
        more(R.id.more_virtualwall);
        tap(phone, R.id.virtualwall_add);
        tap(phone, R.id.virtual_save_btn);
        assertNull(dialogText());
        waitFor(phone, "one wall", 10_000, () -> (Integer) robot(id).get("walls") == 1);
        centre(1.8, 0.0);
        more(R.id.more_virtualwall);
        tap(phone, R.id.virtualwall_add);
        tap(phone, R.id.virtual_save_btn);
        waitFor(phone, "two walls", 10_000, () -> (Integer) robot(id).get("walls") == 2);
        assertEquals(ROBOT, text(page, R.id.device_robotname));
    }

    // job 43: an area is drawn and cleaned; a second one joins it; areas cannot be edited while they are cleaned
    @Test
    public void cleansChosenAreas() {
        open();
        int before = regions();
        centre(-1.2, -0.5);
        more(R.id.more_sweepregion);
        tap(phone, R.id.sweepregion_add);
        tap(phone, R.id.sweepRegion_save_btn);
        waitFor(phone, "the area saved", 10_000, () -> regions() == before + 1);
        waitFor(phone, "the area cleaned", 10_000, () -> "REGION".equals(robot(id).get("job")));
        waitFor(phone, "status", 10_000, () -> str(R.string.device_region_sweep).equals(text(page, R.id.map_clean_status_tv)));
        more(R.id.more_sweepregion);
        assertEquals(str(R.string.sweepregion_btn_disable), dialogText());
        phone.answerDialog(true);
        dock();

        centre(1.7, 0.8);
        more(R.id.more_sweepregion);
        tap(phone, R.id.sweepregion_add);
        tap(phone, R.id.sweepRegion_save_btn);
        waitFor(phone, "two areas", 10_000, () -> regions() == before + 2);
        waitFor(phone, "both cleaned", 10_000, () -> "REGION".equals(robot(id).get("job")));
        assertNull(dialogText());
        dock();
    }

    // job 44: a no-go zone over the robot is refused (another phone's area meanwhile is no answer to it);
    // dragged off the robot it is saved
    @Test
    public void savesNoGoZonesAwayFromTheRobot() {
        open();
        int before = regions();
        more(R.id.more_sweepregion_ban);
        tap(phone, R.id.sweepregion_add);
        tap(phone, R.id.sweepRegion_save_btn);
        assertEquals(str(R.string.alert_msg_set_restricted_areas_distance_tip), dialogText());
        phone.answerDialog(true);
        assertEquals(before, regions());

        MqttBroker.running().publish("device/" + id + "/robot", "{\"f\":65,\"p\":[{\"label\":\"Hall\",\"type\":0,\"rad\":0,"
                + "\"points\":[{\"x\":1.0,\"y\":-2.0},{\"x\":1.0,\"y\":-1.0},{\"x\":2.0,\"y\":-1.0},{\"x\":2.0,\"y\":-2.0}]}]}", false);
        waitFor(phone, "the other phone's area", 10_000, () -> regions() == before + 1);
        phone.run(2_000);
        assertNull(dialogText());

        drag(phone, map, onMap(page, -1.5, -1.6), onMap(page, 1.8, -1.6));
        tap(phone, R.id.sweepRegion_save_btn);
        waitFor(phone, "the zone saved", 10_000, () -> regions() == before + 2);
        phone.run(1_000);
        assertNull(dialogText());
        assertEquals(ROBOT, text(page, R.id.device_robotname));
    }
}
