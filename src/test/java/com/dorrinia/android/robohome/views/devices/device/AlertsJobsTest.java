package com.dorrinia.android.robohome.views.devices.device;

import static com.dorrinia.android.robohome.views.devices.device.DevicePages.dialogText;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.onMap;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.openCard;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.openRobot;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.tap;
import static com.dorrinia.android.robohome.views.devices.device.DevicePages.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static standin.Phone.deviceId;
import static standin.Phone.robot;

import android.app.Dialog;
import android.widget.ImageView;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.devices.set.CheckUpdateActivity;
import com.dorrinia.android.robohome.views.devices.set.SetActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudServer;
import standin.Phone;
import standin.RobotStandIn;

/** What the page tells the user unasked: robot problems, new firmware; and what a trial robot may not do (50, 51). */
@RunWith(RobolectricTestRunner.class)
public class AlertsJobsTest {

    private final Phone phone = Phone.of(Phone.application());

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
    }

    /** The user swipes the app away after each test: the next starts without this one's screens listening. */
    @After
    public void closeApp() {
        phone.closeApp();
    }

    private static String str(int res) {
        return Phone.application().getString(res);
    }

    /** The robot's alert, once it is in front: its text; OK closes it. */
    private String alert() {
        return alert(R.id.system_event_text_ok);
    }

    /** The robot's alert, once it is in front: its text; the button (OK or Cancel) closes it. */
    private String alert(int button) {
        phone.waitFor("an alert", 20_000, () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && latest.findViewById(R.id.system_event_text_message) != null;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = Phone.text(dialog.getWindow().getDecorView(), R.id.system_event_text_message);
        dialog.findViewById(button).performClick();
        phone.run(300);
        assertFalse(dialog.isShowing());
        return text;
    }

    // The robot's problems pop up: a missing dust bin (again when the user starts it anyway), a spot it cannot reach
    @Test
    public void showsTheRobotsProblems() {
        String id = deviceId("Living room");
        DeviceActivity page = openRobot(phone, "Living room");
        RobotStandIn.call(id, "fault", "DeviceDustboxError");
        assertEquals(str(R.string.warning_robot_system_event_dustbox_error), alert());
        // the user reads it first: the same event within its second (timestamps have seconds) is a repeat the app drops
        phone.run(1_000);
        tap(phone, R.id.map_clean_btn);
        assertEquals(str(R.string.warning_robot_system_event_dustbox_error), alert(R.id.system_event_text_cancel));
        assertEquals("NONE", robot(id).get("job"));
        RobotStandIn.call(id, "clearFault");

        // a spot inside the sofa
        tap(phone, R.id.map_more_btn);
        tap(phone, R.id.more_spot);
        float[] sofa = onMap(page, -2.1, 1.75);
        touch(phone, page.findViewById(R.id.rpmapview), sofa, sofa);
        tap(phone, R.id.spot_start_btn);
        assertEquals(str(R.string.tip_device) + "Living room" + str(R.string.warnning_robot_system_event_deivice_motion_jam), alert());
        assertEquals("NONE", robot(id).get("job"));
    }

    // New firmware: the owner is reminded once a day; later: no reminder when the page comes back,
    // the settings icon turns red; on the other robot Update leads to the update page
    @Test
    public void remindsOfNewFirmware() {
        CloudServer.call("addFirmware", Phone.MANUFACTURER, Phone.MODEL, "2.0.0", "Faster maps", "2024-05-01");
        CloudServer.call("addFirmware", Phone.MANUFACTURER, Phone.MODEL_2, "2.0.0", "Faster maps", "2024-05-01");
        DeviceActivity page = openRobot(phone, "Living room");
        phone.waitFor("the reminder", 10_000, () -> str(R.string.firmware_update_tip).equals(dialogText()));
        phone.answerDialog(false);
        phone.run(500);
        ImageView settings = page.findViewById(R.id.device_set);
        assertEquals(R.mipmap.toolbar_settings_red_icon, Shadows.shadowOf(settings.getDrawable()).getCreatedFromResId());
        tap(phone, R.id.device_set);
        phone.runUntil(SetActivity.class, 10_000);
        phone.pressBack();
        phone.runUntil(DeviceActivity.class, 10_000);
        phone.run(4_000);
        assertNull(dialogText());

        phone.pressBack();
        CenterDeviceActivity center = phone.runUntil(CenterDeviceActivity.class, 10_000);
        openCard(phone, center, "Upstairs");
        phone.waitFor("the reminder", 10_000, () -> str(R.string.firmware_update_tip).equals(dialogText()));
        phone.answerDialog(true);
        CheckUpdateActivity update = phone.runUntil(CheckUpdateActivity.class, 10_000);
        assertEquals(deviceId("Upstairs"), update.getIntent().getStringExtra("device_id"));
    }

    // A view-only trial robot can be watched, not started or set;
    // an operate trial can be started but its settings and areas are not saved
    @Test
    public void keepsTrialRobotsToTheirTrial() {
        String lender = "lender@example.com";
        CloudServer.call("addAccount", lender, "lender12", "Lender");
        String viewOnly = (String) CloudServer.call("addDevice", null, "Borrowed", Phone.MANUFACTURER, Phone.MODEL, "1.9.0", lender);
        String operate = (String) CloudServer.call("addDevice", null, "Lent", Phone.MANUFACTURER, Phone.MODEL, "1.9.0", lender);
        CloudServer.call("addTrialUser", viewOnly, Phone.ACCOUNT, "VIEW", 60);
        CloudServer.call("addTrialUser", operate, Phone.ACCOUNT, "OPERATE", 60);
        RobotStandIn.startAll(Phone.HOME_SSID, 4.0);

        openRobot(phone, "Borrowed");
        tap(phone, R.id.map_clean_btn);
        assertEquals(str(R.string.device_trial_no_permiss), dialogText());
        phone.answerDialog(true);
        tap(phone, R.id.device_sweep_mode_iv);
        tap(phone, R.id.mode_high_linear);
        assertEquals(str(R.string.device_trial_no_permiss), dialogText());
        phone.answerDialog(true);
        phone.run(1_000);
        assertEquals("NONE", robot(viewOnly).get("job"));
        assertEquals(0, robot(viewOnly).get("suction"));

        phone.pressBack();
        openCard(phone, phone.runUntil(CenterDeviceActivity.class, 10_000), "Lent");
        tap(phone, R.id.map_more_btn);
        tap(phone, R.id.more_sweepregion);
        tap(phone, R.id.sweepregion_add);
        tap(phone, R.id.sweepRegion_save_btn);
        assertEquals(str(R.string.device_trial_no_permiss), dialogText());
        phone.answerDialog(true);
        tap(phone, R.id.sweepRegion_cancel_btn);
        assertEquals(0, robot(operate).get("regions"));
        tap(phone, R.id.map_clean_btn);
        phone.waitFor("the trial robot cleans", 10_000, () -> "SWEEP".equals(robot(operate).get("job")));
    }
}
