package com.dorrinia.android.robohome.views.devices.device;

import static com.dorrinia.android.robohome.views.devices.device.DevicePages.dialogText;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.drag;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.onMap;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.openRobot;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.stroke;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.tap;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static standin.Phone.deviceId;
import static standin.Phone.robot;
import static standin.Phone.text;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.views.devices.set.SetActivity;
import com.dorrinia.android.robohome.views.devices.set.SweepPartitionActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.MqttBroker;
import standin.Phone;
import standin.RobotStandIn;

/** What the user does on the robot's map: spot, virtual walls, areas, no-go zones. */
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

    /** The user swipes the app away after each test: the next starts without this one's screens listening. */
    @After
    public void closeApp() {
        phone.closeApp();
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
        phone.waitFor("the robot docks", 90_000, () -> state() == 1 || state() == 2);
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

    // Spot clean at the point tapped on the map (two points); the start needs a point first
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
            phone.waitFor("spot cleaning", 10_000, () -> "SPOT".equals(robot(id).get("job")));
            phone.waitFor("status", 10_000, () -> str(R.string.device_sweepspot).equals(text(page, R.id.map_clean_status_tv)));
            phone.waitFor("the robot at the spot", 60_000, () -> distanceTo(spot[0], spot[1]) < 0.3);
            dock();
        }
    }

    private int regions() {
        return (Integer) robot(id).get("regions");
    }

    // A virtual wall just ahead of the robot is refused; walls away from it are saved (one, then two)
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
        phone.waitFor("one wall", 10_000, () -> (Integer) robot(id).get("walls") == 1);
        centre(1.8, 0.0);
        more(R.id.more_virtualwall);
        tap(phone, R.id.virtualwall_add);
        tap(phone, R.id.virtual_save_btn);
        phone.waitFor("two walls", 10_000, () -> (Integer) robot(id).get("walls") == 2);
        assertEquals(ROBOT, text(page, R.id.device_robotname));
    }

    // An area is drawn and cleaned; a second one joins it; areas cannot be edited while they are cleaned
    @Test
    public void cleansChosenAreas() {
        open();
        int before = regions();
        centre(-1.2, -0.5);
        more(R.id.more_sweepregion);
        tap(phone, R.id.sweepregion_add);
        tap(phone, R.id.sweepRegion_save_btn);
        phone.waitFor("the area saved", 10_000, () -> regions() == before + 1);
        phone.waitFor("the area cleaned", 10_000, () -> "REGION".equals(robot(id).get("job")));
        phone.waitFor("status", 10_000, () -> str(R.string.device_region_sweep).equals(text(page, R.id.map_clean_status_tv)));
        more(R.id.more_sweepregion);
        assertEquals(str(R.string.sweepregion_btn_disable), dialogText());
        phone.answerDialog(true);
        dock();

        centre(1.7, 0.8);
        more(R.id.more_sweepregion);
        tap(phone, R.id.sweepregion_add);
        tap(phone, R.id.sweepRegion_save_btn);
        phone.waitFor("two areas", 10_000, () -> regions() == before + 2);
        phone.waitFor("both cleaned", 10_000, () -> "REGION".equals(robot(id).get("job")));
        assertNull(dialogText());
        dock();
    }

    // A no-go zone over the robot is refused (another phone's area meanwhile is no answer to it);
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
        phone.waitFor("the other phone's area", 10_000, () -> regions() == before + 1);
        phone.run(2_000);
        assertNull(dialogText());

        drag(phone, map, onMap(page, -1.5, -1.6), onMap(page, 1.8, -1.6));
        tap(phone, R.id.sweepRegion_save_btn);
        phone.waitFor("the zone saved", 10_000, () -> regions() == before + 2);
        phone.run(1_000);
        assertNull(dialogText());
        assertEquals(ROBOT, text(page, R.id.device_robotname));
    }

    private String saveButton() {
        return text(page, R.id.sweep_track_save_btn);
    }

    // A path drawn on the map (1500 points: two chunks) is cleaned along; an empty drawing is refused
    @Test
    public void cleansAlongADrawnPath() {
        open();
        more(R.id.more_tracksweep);
        // Next, then Save with nothing drawn
        tap(phone, R.id.sweep_track_save_btn);
        tap(phone, R.id.sweep_track_save_btn);
        assertEquals(str(R.string.drawing_sweep_save_empty), dialogText());
        phone.answerDialog(true);

        more(R.id.more_tracksweep);
        tap(phone, R.id.image_load_add_path);
        assertEquals(str(R.string.next), saveButton());
        List<float[]> points = new ArrayList<>();
        for (int i = 0; i < 1500; i++) {
            // back and forth across the left room, a little higher each time
            double t = (i % 300) / 299.0;
            double x = (i / 300) % 2 == 0 ? -2.4 + 2.6 * t : 0.2 - 2.6 * t;
            points.add(onMap(page, x, -1.8 + 0.3 * (i / 300)));
        }
        stroke(phone, map, points);
        tap(phone, R.id.sweep_track_save_btn);
        assertEquals(str(R.string.menu_title_save), saveButton());
        tap(phone, R.id.sweep_track_save_btn);
        phone.waitFor("cleaning along the path", 20_000, () -> "DRAWING".equals(robot(id).get("job")));
        phone.waitFor("status", 10_000, () -> str(R.string.device_track_sweep_status).equals(text(page, R.id.map_clean_status_tv)));
        assertNull(dialogText());
        dock();
    }

    // A path from a picture: the album's picture is placed on the map, turned into a path by
    // the cloud (PUT /api/image2path) and cleaned along
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cleansAlongAPathFromAPicture() {
        open();
        more(R.id.more_tracksweep);
        tap(phone, R.id.image_load_add_image);
        ShadowDialog.getLatestDialog().findViewById(R.id.image_choose_album).performClick();
        phone.run(300);
        assertEquals(Intent.ACTION_CHOOSER, phone.outsideIntents().get(phone.outsideIntents().size() - 1).getAction());
        phone.answerOutside(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        phone.run(500);
        assertEquals(str(R.string.next), saveButton());
        tap(phone, R.id.sweep_track_save_btn);
        phone.waitFor("the picture's path", 10_000, () -> dialogText() == null && str(R.string.menu_title_save).equals(saveButton()));
        tap(phone, R.id.sweep_track_save_btn);
        phone.waitFor("cleaning along the path", 20_000, () -> "DRAWING".equals(robot(id).get("job")));
        assertNull(dialogText());
        dock();
    }

    /** The room division's entry in the More menu; this build hides it (FeatureFlags.isOffline), its own click handler still runs. */
    private void smartPartitionEntry() {
        tap(phone, R.id.map_more_btn);
        page.findViewById(R.id.more_smart_partition).performClick();
        phone.run(500);
    }

    // Room division (rooms shown, recalculated) and its doors (one added); the division is
    // refused until the robot has said it is on (the settings' room division page asks it)
    @Test
    public void dividesRoomsAndSavesDoors() {
        open();
        smartPartitionEntry();
        assertEquals(str(R.string.warning_smart_partition_disabled), dialogText());
        phone.answerDialog(true);
        tap(phone, R.id.device_set);
        phone.runUntil(SetActivity.class, 10_000);
        tap(phone, R.id.sweep_partition_relative);
        phone.runUntil(SweepPartitionActivity.class, 10_000);
        phone.run(2_000);
        phone.pressBack();
        phone.runUntil(SetActivity.class, 10_000);
        phone.pressBack();
        phone.runUntil(DeviceActivity.class, 10_000);

        smartPartitionEntry();
        phone.waitFor("the room map", 10_000, () -> dialogText() == null);
        assertEquals(str(R.string.recalculate_btn), text(page, R.id.button_calc));
        tap(phone, R.id.button_calc);
        phone.waitFor("recalculated", 10_000, () -> dialogText() == null);
        int doors = (Integer) robot(id).get("doors");

        tap(phone, R.id.smart_door_edit);
        assertEquals(str(R.string.button_ok), text(page, R.id.button_calc));
        tap(phone, R.id.smart_door_add);
        tap(phone, R.id.button_calc);
        phone.waitFor("the doors saved", 10_000, () -> (Integer) robot(id).get("doors") == doors + 1);
        phone.waitFor("saved", 10_000, () -> dialogText() == null);
        assertEquals(str(R.string.recalculate_btn), text(page, R.id.button_calc));
        phone.run(16_000);
        assertNull(dialogText());
        tap(phone, R.id.button_cancel);
        assertEquals(ROBOT, text(page, R.id.device_robotname));
    }
}
