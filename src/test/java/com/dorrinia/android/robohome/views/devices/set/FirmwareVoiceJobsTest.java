package com.dorrinia.android.robohome.views.devices.set;

import static com.dorrinia.android.robohome.views.devices.set.SetPages.answer;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.dialogText;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.drag;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.openSettings;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.Phone.deviceId;
import static standin.Phone.robot;
import static standin.Phone.text;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;
import standin.Phone;
import standin.RobotStandIn;

/** Firmware check and install, voice pack and volume. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareVoiceJobsTest {

    /**
     * Id the cloud hands back for the Aria voice pack; the voice test compares it with the robot's
     * voice_id once the change lands.
     */
    private static String aria;

    /**
     * Runs once for the class, so every test sees the same seeded releases and voices; tests
     * change robot state, so the robot names they use are chosen per test.
     */
    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
        // Two releases for MODEL (1.9.5 and 2.0.0) let the update page prove it offers the newest
        // one, 2.0.0, not the first one added; MODEL_2 gets only 2.0.0.
        CloudServer.call("addFirmware", Phone.MANUFACTURER, Phone.MODEL, "1.9.5", "Fixes", "2024-03-01T00:00:00.000Z");
        CloudServer.call("addFirmware", Phone.MANUFACTURER, Phone.MODEL, "2.0.0", "Quieter brushes", "2024-05-01T00:00:00.000Z");
        CloudServer.call("addFirmware", Phone.MANUFACTURER, Phone.MODEL_2, "2.0.0", "Quieter brushes", "2024-05-01T00:00:00.000Z");
        // The last argument differs between the two voices (2 for Aria, 1 for Bruno); only Aria's
        // returned id is kept, because only Aria is picked later.
        aria = (String) CloudServer.call("addVoice", Phone.MANUFACTURER, Phone.MODEL, "Aria", "en", "female", 2);
        CloudServer.call("addVoice", Phone.MANUFACTURER, Phone.MODEL, "Bruno", "en", "male", 1);
    }

    // The newest firmware from the cloud; refused below 30 % battery; installed with progress; back to the list
    @Test
    public void installsTheNewestFirmware() {
        Phone phone = Phone.of(Phone.application());
        String id = deviceId("Living room");
        openSettings(phone, "Living room");
        tap(phone, R.id.check_update);
        CheckUpdateActivity page = phone.runUntil(CheckUpdateActivity.class, 5_000);
        // The update row stays hidden until the cloud answer arrives, so the version text is read
        // only after it becomes visible.
        phone.waitFor("the update offered", 10_000, () -> page.findViewById(R.id.update_linear).getVisibility() == View.VISIBLE);
        assertTrue(text(page, R.id.update_version).endsWith("2.0.0"));
        // this brand shows no release notes
        assertEquals(View.GONE, page.findViewById(R.id.firmware_brief).getVisibility());

        // 20 % is under the 30 % floor; running the phone 7 s before tapping gives the page time
        // to see the new level, so the tap is judged on it.
        RobotStandIn.call(id, "setBattery", 20.0);
        phone.run(7_000);
        tap(phone, R.id.update_btn);
        assertEquals(page.getString(R.string.message_firmware_battery_low), dialogText());
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        // The refusal must leave the robot on its starting firmware, 1.9.0.
        assertEquals("1.9.0", robot(id).get("firmware"));

        // At 90 % the same tap goes through; the 7 s run again lets the page see the level first.
        RobotStandIn.call(id, "setBattery", 90.0);
        phone.run(7_000);
        tap(phone, R.id.update_btn);
        // Any progress above zero shows the install started and reports back to the page before it
        // finishes.
        phone.waitFor("progress", 15_000, () -> ((android.widget.ProgressBar) page.findViewById(R.id.update_progressbar)).getProgress() > 0);
        phone.waitFor("the robot on 2.0.0", 90_000, () -> "2.0.0".equals(robot(id).get("firmware")));
        phone.waitFor("the success dialog", 90_000, () -> page.getString(R.string.message_firmware_update_finished).equals(dialogText()));
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        phone.runUntil(CenterDeviceActivity.class, 5_000);
        // The cloud's own device record must carry the new software_version as well, not only the
        // robot.
        assertTrue(((String) CloudServer.call("deviceJson", id)).contains("\"software_version\":\"2.0.0\""));
    }

    // Refused while the robot cleans
    @Test
    public void refusesFirmwareWhileCleaning() {
        Phone phone = Phone.of(Phone.application());
        String id = deviceId("Upstairs");
        openSettings(phone, "Upstairs");
        tap(phone, R.id.check_update);
        CheckUpdateActivity page = phone.runUntil(CheckUpdateActivity.class, 5_000);
        phone.waitFor("the update offered", 10_000, () -> page.findViewById(R.id.update_linear).getVisibility() == View.VISIBLE);
        RobotStandIn.call(id, "startScheduledCleaning");
        phone.run(3_000);
        tap(phone, R.id.update_btn);
        assertEquals(page.getString(R.string.message_firmware_status_denied), dialogText());
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        phone.run(3_000);
        assertEquals("1.9.0", robot(id).get("firmware"));
    }

    // The voice packs from the cloud, one chosen with progress; the speaker volume
    @Test
    public void changesTheVoiceAndVolume() {
        Phone phone = Phone.of(Phone.application());
        String id = deviceId("Living room");
        openSettings(phone, "Living room");
        tap(phone, R.id.device_voice_packet_relative);
        DeviceVoiceActivity page = phone.runUntil(DeviceVoiceActivity.class, 5_000);
        // Gives the page 2 s to load the robot's current volume and the voice list before either
        // is read.
        phone.run(2_000);
        SeekBar volume = page.findViewById(R.id.device_voice_seek_bar);
        // The seek bar starts at the volume the robot reports.
        assertEquals(robot(id).get("volume"), volume.getProgress());
        drag(phone, volume, 35);
        // Each drag must reach the robot; two values in turn show it follows every change, not
        // just the first.
        phone.waitFor("volume 35", 5_000, () -> Integer.valueOf(35).equals(robot(id).get("volume")));
        drag(phone, volume, 80);
        phone.waitFor("volume 80", 5_000, () -> Integer.valueOf(80).equals(robot(id).get("volume")));

        RecyclerView list = page.findViewById(R.id.device_voice_packet_all_linear);
        // Both seeded voices for this model are listed, no more.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = Phone.find(list, "Aria");
        // Phone.find returns the view holding the text; this climbs parents until it reaches the
        // list's direct child, the whole row, so the row's own use button can be found.
        for (View v = row; v.getParent() != list; v = (View) v.getParent()) {
            row = (View) v.getParent();
        }
        row.findViewById(R.id.device_voice_language_use).performClick();
        phone.run(300);
        // Cancelling the confirm dialog leaves the list in place and starts no change.
        answer(phone, DialogInterface.BUTTON_NEGATIVE);
        phone.run(2_000);
        assertEquals(View.VISIBLE, list.getVisibility());

        row.findViewById(R.id.device_voice_language_use).performClick();
        phone.run(300);
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        // The changing panel shows as soon as the choice is confirmed, before the robot has
        // answered.
        assertEquals(View.VISIBLE, page.findViewById(R.id.changeing_device_voice_linear).getVisibility());
        // Success needs both the robot's new voice id and the page's success dialog; confirming
        // that dialog returns to the device center.
        phone.waitFor("the new voice", 30_000, () -> aria.equals(robot(id).get("voice_id")));
        phone.waitFor("the success dialog", 30_000, () -> page.getString(R.string.device_voice_upgrade_success).equals(dialogText()));
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        phone.runUntil(CenterDeviceActivity.class, 5_000);
    }
}
