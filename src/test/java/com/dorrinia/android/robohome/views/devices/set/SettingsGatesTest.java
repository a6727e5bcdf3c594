package com.dorrinia.android.robohome.views.devices.set;

import static com.dorrinia.android.robohome.views.devices.set.SetPages.answer;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.dialogText;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.openSettings;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static standin.Phone.deviceId;
import static standin.Phone.robot;

import android.content.DialogInterface;
import android.view.View;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.widgets.switchbutton.SwitchButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;
import standin.Host;
import standin.Phone;

/** The settings pages' gates: firmware versions (content.json), owner-only rows, trial robots. */
@RunWith(RobolectricTestRunner.class)
public class SettingsGatesTest {

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
        // The second account owns the shared and trial robots, so the test account is not their
        // owner.
        CloudServer.call("addAccount", "friend@example.com", "secret34", "Friend");
        CloudServer.call("addDevice", null, "Old robot", Phone.MANUFACTURER, Phone.MODEL, "1.2.5", Phone.ACCOUNT);
        String shared = (String) CloudServer.call("addDevice", null, "Friend's", Phone.MANUFACTURER, Phone.MODEL, "1.5.0", "friend@example.com");
        CloudServer.call("addDeviceUser", shared, Phone.ACCOUNT);
        String trial = (String) CloudServer.call("addDevice", null, "On trial", Phone.MANUFACTURER, Phone.MODEL, "1.9.0", "friend@example.com");
        // Lends the robot to the test account with OPERATE access; the settings page then answers
        // gated rows with the trial message.
        CloudServer.call("addTrialUser", trial, Phone.ACCOUNT, "OPERATE", 60);
        Host.startRobots(Phone.HOME_SSID, 1.0);
    }

    // Firmware 1.2.5 is below clear map (1.3.0), voice (1.6.0), partition (1.7.0) and floor detection (1.9.0); the owner is offered the update
    @Test
    public void oldFirmwareOffersTheUpdate() {
        Phone phone = Phone.of(Phone.application());
        String id = deviceId("Old robot");
        SetActivity set = openSettings(phone, "Old robot");
        // The map id read before any tap is compared at the end, so a clear-map request sent
        // despite the dialog would show.
        String before = (String) robot(id).get("map_id");
        tap(phone, R.id.cleanmap_relative);
        assertEquals(set.getString(R.string.not_support_clear_map), dialogText());
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        // Each of these rows offers the update; Cancel must leave the settings page in front.
        for (int row : new int[]{R.id.sweep_partition_relative, R.id.pressurization_relative, R.id.device_voice_packet_relative}) {
            tap(phone, row);
            assertEquals(set.getString(R.string.msg_paint_track_use_limit), dialogText());
            answer(phone, DialogInterface.BUTTON_NEGATIVE);
            assertEquals(set, phone.top());
        }
        // The voice row is tapped again and answered OK, which leads to the firmware update
        // screen.
        tap(phone, R.id.device_voice_packet_relative);
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        phone.runUntil(CheckUpdateActivity.class, 5_000);
        assertEquals(before, robot(id).get("map_id"));
    }

    // A shared robot's user sees no firmware row and is told only the owner can update
    @Test
    public void aSharedRobotsUserCannotUpdate() {
        Phone phone = Phone.of(Phone.application());
        SetActivity set = openSettings(phone, "Friend's");
        // The update and share rows are both hidden from a user who is not the owner.
        assertEquals(View.GONE, set.findViewById(R.id.check_update).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.share_device).getVisibility());
        for (int row : new int[]{R.id.device_voice_packet_relative, R.id.pressurization_relative}) {
            tap(phone, row);
            assertEquals(set.getString(R.string.msg_not_owner_update_firmware), dialogText());
            answer(phone, DialogInterface.BUTTON_POSITIVE);
        }
    }

    // A robot on trial may not clear its map, be found, be locked or have parts reset
    @Test
    public void aTrialRobotIsRefused() {
        Phone phone = Phone.of(Phone.application());
        String id = deviceId("On trial");
        SetActivity set = openSettings(phone, "On trial");
        int announced = (Integer) robot(id).get("announcements");
        for (int row : new int[]{R.id.cleanmap_relative, R.id.location_status}) {
            tap(phone, row);
            assertEquals(set.getString(R.string.device_trial_no_permiss), dialogText());
            answer(phone, DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(announced, robot(id).get("announcements"));

        // The child-lock screen opens, but its switch is refused: the switch stays unchecked and
        // the robot's child_lock stays false.
        tap(phone, R.id.childlock_relative);
        ChildLockActivity lock = phone.runUntil(ChildLockActivity.class, 5_000);
        tap(phone, R.id.childlock_switch);
        assertEquals(set.getString(R.string.device_trial_no_permiss), dialogText());
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        assertFalse(((SwitchButton) lock.findViewById(R.id.childlock_switch_slipbutton)).isChecked());
        assertEquals(false, robot(id).get("child_lock"));
        phone.pressBack();

        // The 1.5-second run lets the parts list fill before the reset button of its first row is
        // tapped.
        tap(phone, R.id.supplies_status);
        SupplyActivity parts = phone.runUntil(SupplyActivity.class, 5_000);
        phone.run(1_500);
        android.widget.ListView list = parts.findViewById(R.id.supplies_status_lv);
        list.getChildAt(0).findViewById(R.id.supplies_btn).performClick();
        phone.run(300);
        assertEquals(set.getString(R.string.device_trial_no_permiss), dialogText());
        answer(phone, DialogInterface.BUTTON_POSITIVE);
    }
}
