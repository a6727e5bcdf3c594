package com.dorrinia.android.robohome.views.devices.device;

import static com.dorrinia.android.robohome.views.devices.device.DevicePages.dialogText;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.openRobot;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.Phone.deviceId;
import static standin.Phone.robot;
import static standin.Phone.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.views.devices.set.SetActivity;
import com.dorrinia.android.robohome.views.devices.set.ShareActivity;
import com.dorrinia.android.robohome.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.CloudServer;
import standin.MqttBroker;
import standin.Phone;
import standin.RobotStandIn;

/** The robot's control page: watching it and its main controls. */
@RunWith(RobolectricTestRunner.class)
public class ControlPageJobsTest {

    private static final String ROBOT = "Living room";

    private final Phone phone = Phone.of(Phone.application());
    private final String id = deviceId(ROBOT);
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

    private void open() {
        RobotStandIn.call(id, "setTimeScale", 4.0);
        page = openRobot(phone, ROBOT);
    }

    private static String str(int res) {
        return Phone.application().getString(res);
    }

    private int state() {
        return (Integer) robot(id).get("state");
    }

    private String status() {
        return text(page, R.id.map_clean_status_tv);
    }

    private void waitForStatus(int res) {
        phone.waitFor("status " + str(res), 20_000, () -> str(res).equals(status()));
    }

    /** The picture (drawable resource) an image view of the page shows. */
    private int icon(int viewId) {
        ImageView view = page.findViewById(viewId);
        return Shadows.shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    /** The user opens a mode panel from its icon and picks an entry. */
    private void choose(int iconId, int entryId) {
        tap(phone, iconId);
        tap(phone, entryId);
        phone.run(1_000);
    }

    /** The user sends the robot home from the page and it docks. */
    private void dock() {
        if (state() != 1 && state() != 2) {
            tap(phone, R.id.map_clean_charge);
        }
        phone.waitFor("the robot docks", 90_000, () -> state() == 1 || state() == 2);
    }

    // The page shows the robot as it is (battery, state, heading) and follows it as it cleans
    @Test
    public void watchesTheRobot() {
        RobotStandIn.call(id, "setBattery", 64.0);
        open();
        waitForStatus(R.string.device_charging);
        int battery = Integer.parseInt(text(page, R.id.clean_battery));
        assertTrue("battery " + battery, battery >= 64 && battery <= (Integer) robot(id).get("battery"));
        // on the dock it faces the way the dock does (yaw pi/2): the icon points up the screen
        RPMapView map = page.findViewById(R.id.rpmapview);
        phone.waitFor("the robot icon turned", 5_000, () -> Math.abs(map.getrobotIndicatorView().getRotation()) < 2);

        // a schedule starts it: the page follows the run, its area and time
        RobotStandIn.call(id, "startScheduledCleaning");
        waitForStatus(R.string.device_sweeping);
        assertEquals(str(R.string.btn_pause), text(page, R.id.map_clean_btn));
        phone.waitFor("area and time grow", 40_000, () -> Integer.parseInt(text(page, R.id.map_clean_area)) >= 1
                && Integer.parseInt(text(page, R.id.map_clean_time)) >= 1);
        dock();
    }

    // Start, pause and resume from the big button; a robot charging to finish its run is not started again
    @Test
    public void startsPausesAndResumesCleaning() {
        open();
        tap(phone, R.id.map_clean_btn);
        phone.waitFor("cleaning", 10_000, () -> state() == 6);
        waitForStatus(R.string.device_sweeping);
        tap(phone, R.id.map_clean_btn);
        phone.waitFor("paused", 10_000, () -> state() == 7);
        waitForStatus(R.string.device_sweeppaused);
        assertEquals(str(R.string.status_continue), text(page, R.id.map_clean_btn));
        tap(phone, R.id.map_clean_btn);
        phone.waitFor("cleaning again", 10_000, () -> state() == 6);
        waitForStatus(R.string.device_sweeping);

        // the battery runs low: it goes back to charge before it finishes; the button then only tells why
        RobotStandIn.call(id, "setBattery", 14.0);
        phone.waitFor("charging to finish", 90_000, () -> state() == 3);
        waitForStatus(R.string.device_charging);
        tap(phone, R.id.map_clean_btn);
        assertEquals(str(R.string.low_power), dialogText());
        phone.answerDialog(true);
        assertEquals(3, state());
        RobotStandIn.call(id, "setBattery", 100.0);
        phone.waitFor("back at work", 30_000, () -> state() == 6);
        dock();
    }

    // Home, pause and resume the way home; the dock button does nothing while it charges
    @Test
    public void sendsTheRobotHome() {
        open();
        tap(phone, R.id.map_clean_btn);
        phone.waitFor("cleaning", 10_000, () -> state() == 6);
        phone.run(6_000);
        // slowed down, so the way home takes a while
        RobotStandIn.call(id, "setTimeScale", 1.0);
        tap(phone, R.id.map_clean_charge);
        phone.waitFor("going home", 10_000, () -> state() == 5);
        waitForStatus(R.string.device_backhome);
        tap(phone, R.id.map_clean_charge);
        phone.waitFor("way home paused", 10_000, () -> state() == 13);
        waitForStatus(R.string.device_back_home_vacuum_pause);
        tap(phone, R.id.map_clean_charge);
        phone.waitFor("going home again", 10_000, () -> state() == 5);
        RobotStandIn.call(id, "setTimeScale", 4.0);
        phone.waitFor("docked", 60_000, () -> state() == 1 || state() == 2);
        phone.waitFor("status docked", 10_000, () -> status().equals(str(R.string.device_charging))
                || status().equals(str(R.string.device_batteryisfull)));
        // docked: the dock button takes no taps
        tap(phone, R.id.map_clean_charge);
        phone.run(3_000);
        assertEquals("NONE", robot(id).get("job"));
        assertTrue(state() == 1 || state() == 2);
        assertNull(dialogText());
    }

    // Suction silent, normal, high, full; the robot takes each and the icon shows it
    @Test
    public void choosesTheSuction() {
        open();
        int[][] choices = {{R.id.mode_high_linear, 2, R.mipmap.high_icon}, {R.id.mode_silence_linear, 1, R.mipmap.silence_icon},
            {R.id.mode_full_linear, 3, R.mipmap.full_icon}, {R.id.mode_normal_linear, 0, R.mipmap.normal_icon}};
        for (int[] choice : choices) {
            choose(R.id.device_sweep_mode_iv, choice[0]);
            phone.waitFor("suction " + choice[1], 10_000, () -> (Integer) robot(id).get("suction") == choice[1]);
            // five seconds later the page asks again (f 64) and keeps the robot's answer
            phone.run(6_000);
            assertNull(dialogText());
            assertEquals(choice[2], icon(R.id.device_sweep_mode_iv));
        }
    }

    // A robot that does not take the suction (its answer differs) is reported, and the icon shows its own
    @Test
    public void reportsSuctionTheRobotDidNotTake() {
        open();
        RobotStandIn.call(id, "ignore", 59, true);
        choose(R.id.device_sweep_mode_iv, R.id.mode_full_linear);
        assertEquals(R.mipmap.full_icon, icon(R.id.device_sweep_mode_iv));
        phone.waitFor("the failure", 20_000, () -> str(R.string.set_sweep_mode_timeout_tip).equals(dialogText()));
        phone.answerDialog(true);
        assertEquals(0, robot(id).get("suction"));
        assertEquals(R.mipmap.normal_icon, icon(R.id.device_sweep_mode_iv));
        RobotStandIn.call(id, "ignore", 59, false);
    }

    // The water flow needs the water tank; with it clipped on, each level reaches the robot
    @Test
    public void choosesTheWaterFlow() {
        open();
        tap(phone, R.id.mop_mode_iv);
        assertEquals(str(R.string.warning_mop_box_off), dialogText());
        phone.answerDialog(true);

        RobotStandIn.call(id, "setMopMounted", true);
        phone.run(2_000);
        int[][] choices = {{R.id.water_more_linear, 3, R.mipmap.water_more}, {R.id.water_ban_linear, 0, R.mipmap.water_ban},
            {R.id.water_max_linear, 4, R.mipmap.water_max}, {R.id.water_normal_linear, 2, R.mipmap.water_normal}};
        for (int[] choice : choices) {
            choose(R.id.mop_mode_iv, choice[0]);
            phone.waitFor("water flow " + choice[1], 10_000, () -> (Integer) robot(id).get("mop_level") == choice[1]);
            phone.run(1_000);
            assertNull(dialogText());
            assertEquals(choice[2], icon(R.id.mop_mode_iv));
        }
        RobotStandIn.call(id, "setMopMounted", false);
    }

    // Zig-zag or grid; not while it spot-cleans
    @Test
    public void choosesThePattern() {
        open();
        choose(R.id.device_sweep_direction_mode_iv, R.id.sweep_direction_mode_grid_linear);
        phone.waitFor("grid", 10_000, () -> (Integer) robot(id).get("pattern") == 2);
        phone.run(6_000);
        assertNull(dialogText());
        assertEquals(R.mipmap.sweep_direction_g_icon, icon(R.id.device_sweep_direction_mode_iv));
        choose(R.id.device_sweep_direction_mode_iv, R.id.sweep_direction_mode_z_linear);
        phone.waitFor("zig-zag", 10_000, () -> (Integer) robot(id).get("pattern") == 0);
        phone.run(6_000);
        assertNull(dialogText());
        assertEquals(R.mipmap.sweep_direction_z_icon, icon(R.id.device_sweep_direction_mode_iv));
    }

    /** The user picks a saved map from the list the map button shows, and confirms. */
    private void loadSavedMap(int position) {
        tap(phone, R.id.device_preset_map_iv);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.preset_map_recyclerview);
        list.performItemClick(list.getChildAt(position), position, position);
        phone.run(300);
        assertEquals(str(R.string.message_load_map_confirm), dialogText());
        phone.answerDialog(true);
        phone.run(300);
    }

    // Load a saved map (two of them, made before and after another phone cleared the map); none saved: said so
    @Test
    public void loadsASavedMap() {
        open();
        tap(phone, R.id.device_preset_map_iv);
        assertEquals(str(R.string.tip_current_not_preset_map), dialogText());
        phone.answerDialog(true);

        String before = (String) robot(id).get("map_id");
        // the family's other phone clears the robot's map; both maps are saved in the cloud
        MqttBroker.running().publish("device/" + id + "/robot", "{\"f\":54,\"p\":1}", false);
        phone.waitFor("a new map", 10_000, () -> !before.equals(robot(id).get("map_id")));
        String after = (String) robot(id).get("map_id");
        CloudServer.call("setDeviceProperty", id, "fav_map_1_id", before);
        CloudServer.call("setDeviceProperty", id, "fav_map_1_name", "Ground floor");
        CloudServer.call("setDeviceProperty", id, "fav_map_2_id", after);
        CloudServer.call("setDeviceProperty", id, "fav_map_2_name", "New sofa");
        // the page reads the saved maps when it comes back to the front
        tap(phone, R.id.device_set);
        phone.runUntil(SetActivity.class, 10_000);
        phone.pressBack();
        phone.runUntil(DeviceActivity.class, 10_000);
        phone.run(1_000);

        String[] maps = {before, after};
        for (int i = 0; i < maps.length; i++) {
            loadSavedMap(i);
            android.app.Dialog progress = ShadowDialog.getLatestDialog();
            assertEquals("ProgressDialog2", progress.getClass().getSimpleName());
            String map = maps[i];
            phone.waitFor("the map chosen", 10_000, () -> map.equals(robot(id).get("map_id")));
            phone.waitFor("the progress closed", 10_000, () -> !progress.isShowing());
            phone.run(16_000);
            assertNull(dialogText());
        }
    }

    // Share the map picture: the system share sheet (this brand's share button); WeChat moments and chat
    // through their buttons' own handlers (this brand hides them, BrandConfig.isFeatureEnabled)
    @Test
    public void sharesTheMapPicture() {
        List<String> shown = new ArrayList<>();
        Phone.application().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, android.os.Bundle state) {
                shown.add(activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        open();
        tap(phone, R.id.device_share);
        ShareActivity share = phone.runUntil(ShareActivity.class, 10_000);
        assertEquals(Phone.application().getString(R.string.share), text(share, R.id.share_weibo_text));
        tap(phone, R.id.share_weibo);
        phone.answerPermissions(true);
        phone.run(500);
        Intent chooser = phone.outsideIntents().get(phone.outsideIntents().size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);

        for (int button : new int[]{R.id.share_wechat, R.id.share_friend}) {
            share.findViewById(button).performClick();
            phone.run(1_000);
            phone.runUntil(ShareActivity.class, 10_000);
        }
        assertEquals(2, java.util.Collections.frequency(shown, WXEntryActivity.class.getSimpleName()));
    }
}
