package com.dorrinia.android.robohome.views.devices.set;

import static com.dorrinia.android.robohome.views.devices.set.SetPages.answer;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.dialogText;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.drag;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.openSettings;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.tap;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.Phone.deviceId;
import static standin.Phone.robot;
import static standin.Phone.text;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.widgets.switchbutton.SwitchButton;

import org.joda.time.DateTimeZone;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.TimeZone;

import standin.Phone;
import standin.RobotStandIn;

/** The robot's switches: child lock, do-not-disturb, room partition, adaptive floor detection. */
@RunWith(RobolectricTestRunner.class)
public class RobotSwitchesJobsTest {

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
    }

    // Child lock: a change the robot does not hear is rolled back after 15 s; then on and off
    @Test
    public void switchesTheChildLock() {
        Phone phone = Phone.of(Phone.application());
        String id = deviceId("Living room");
        openSettings(phone, "Living room");
        // the robot is out of reach for the lock and its query
        RobotStandIn.call(id, "ignore", 61, true);
        RobotStandIn.call(id, "ignore", 26, true);
        tap(phone, R.id.childlock_relative);
        ChildLockActivity page = phone.runUntil(ChildLockActivity.class, 5_000);
        SwitchButton lock = page.findViewById(R.id.childlock_switch_slipbutton);
        assertFalse(lock.isChecked());
        tap(phone, R.id.childlock_switch);
        // The switch flips on screen before the robot answers.
        assertTrue(lock.isChecked());
        // 16 s is just past the 15 s rollback, so the dialog and the unchecked switch are both
        // there.
        phone.run(16_000);
        assertEquals(page.getString(R.string.set_child_lock_timeout_tip), dialogText());
        assertFalse(lock.isChecked());
        // The robot never took the change.
        assertEquals(false, robot(id).get("child_lock"));
        answer(phone, DialogInterface.BUTTON_POSITIVE);

        RobotStandIn.call(id, "ignore", 61, false);
        RobotStandIn.call(id, "ignore", 26, false);
        tap(phone, R.id.childlock_switch);
        phone.waitFor("the lock on", 5_000, () -> Boolean.TRUE.equals(robot(id).get("child_lock")));
        // The 6 s run lets the screen's own state settle after the robot answers, so the check is
        // not just the tap's immediate flip.
        phone.run(6_000);
        assertTrue(lock.isChecked());
        tap(phone, R.id.childlock_switch);
        phone.waitFor("the lock off", 5_000, () -> Boolean.FALSE.equals(robot(id).get("child_lock")));
        phone.run(6_000);
        assertFalse(lock.isChecked());

        // the screen has had the robot's answers; a change it does not answer still times out
        RobotStandIn.call(id, "ignore", 61, true);
        RobotStandIn.call(id, "ignore", 26, true);
        // Repeats the first failure after successful round trips, so the timeout does not depend
        // on the screen never having had an answer.
        tap(phone, R.id.childlock_switch);
        assertTrue(lock.isChecked());
        phone.run(16_000);
        assertEquals(page.getString(R.string.set_child_lock_timeout_tip), dialogText());
        assertFalse(lock.isChecked());
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        RobotStandIn.call(id, "ignore", 61, false);
        // Left off so later tests find a robot that answers.
        RobotStandIn.call(id, "ignore", 26, false);
    }

    // Do-not-disturb on, a new start time (local time on screen, UTC on the robot), rolled back when unanswered
    @Test
    public void setsTheQuietHoursInUtc() {
        // Both defaults are saved first and restored in the finally block.
        TimeZone zone = TimeZone.getDefault();
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        // The app's times may go through either Java or Joda-Time, so both defaults are set to the
        // same zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Tokyo"));
        String id = deviceId("Living room");
        try {
            Phone phone = Phone.of(Phone.application());
            openSettings(phone, "Living room");
            tap(phone, R.id.silence_mode);
            SilenceModeActivity page = phone.runUntil(SilenceModeActivity.class, 5_000);
            phone.run(1_000);
            SwitchButton quiet = page.findViewById(R.id.silence_mode_slipbutton);

            quiet.performClick();
            // The robot keeps quiet hours as a list of start, end and on flag; index 2 is the
            // flag.
            phone.waitFor("quiet hours on", 5_000, () -> Boolean.TRUE.equals(quietHours(id).get(2)));
            phone.run(1_000);
            // The times the screen shows in Tokyo time must be stored on the robot in UTC.
            assertEquals(utc(text(page, R.id.silence_mode_start_time_tv)), quietHours(id).get(0));
            assertEquals(utc(text(page, R.id.silence_mode_end_time_tv)), quietHours(id).get(1));

            // opening and closing the start wheel without turning it sends nothing
            tap(phone, R.id.start_time_linear);
            // Two taps open and close the start wheel; no dialog means nothing was sent.
            tap(phone, R.id.start_time_linear);
            assertEquals(null, dialogText());
            // 23:15 in Tokyo is 14:15 UTC
            tap(phone, R.id.start_time_linear);
            ViewGroup wheels = page.findViewById(R.id.silence_mode_starttime_picker);
            List<NumberPicker> columns = SetPages.views(wheels, NumberPicker.class);
            // The first wheel column is the hour and the second the minute.
            turn(columns.get(0), 23);
            turn(columns.get(1), 15);
            tap(phone, R.id.start_time_linear);
            // 23:15 in Tokyo reaches the robot as 14:15 while the screen keeps 23:15.
            phone.waitFor("the new start", 5_000, () -> "14:15".equals(quietHours(id).get(0)));
            phone.run(1_000);
            assertEquals("23:15", text(page, R.id.silence_mode_start_time_tv));

            // the robot hears neither the change nor the re-query
            RobotStandIn.call(id, "ignore", 63, true);
            RobotStandIn.call(id, "ignore", 25, true);
            quiet.performClick();
            // Turning the switch off shows at once; unanswered, it must be back on after 16 s with
            // the failure dialog.
            assertFalse(quiet.isChecked());
            phone.run(16_000);
            assertEquals(page.getString(R.string.silence_mode_set_failed_tip), dialogText());
            assertTrue(quiet.isChecked());
            // The robot still has quiet hours on.
            assertEquals(true, quietHours(id).get(2));
            answer(phone, DialogInterface.BUTTON_POSITIVE);
        } finally {
            RobotStandIn.call(id, "ignore", 63, false);
            RobotStandIn.call(id, "ignore", 25, false);
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
    }

    // Room-partition size 3.0 to 6.0 m (the end of the bar caps at 6.0), the smart-partition switch
    @Test
    public void setsThePartitionSize() {
        Phone phone = Phone.of(Phone.application());
        String id = deviceId("Living room");
        openSettings(phone, "Living room");
        tap(phone, R.id.sweep_partition_relative);
        SweepPartitionActivity page = phone.runUntil(SweepPartitionActivity.class, 5_000);
        SeekBar bar = page.findViewById(R.id.partition_seek_bar);
        // The page starts from the robot's stored size, 4.0.
        phone.waitFor("the robot's size", 5_000, () -> "4.0".equals(text(page, R.id.text_partition_meter)));

        drag(phone, bar, 50);
        // A half-way drag gives 4.52, not 4.5; the screen shows the same value once the robot has
        // it.
        phone.waitFor("4.52 m", 5_000, () -> Double.valueOf(4.52).equals(robot(id).get("partition_size")));
        phone.run(1_000);
        assertEquals("4.52", text(page, R.id.text_partition_meter));
        drag(phone, bar, 100);
        // The end of the bar gives 6.0 and the start 3.0.
        phone.waitFor("6.0 m", 5_000, () -> Double.valueOf(6.0).equals(robot(id).get("partition_size")));
        drag(phone, bar, 0);
        phone.waitFor("3.0 m", 5_000, () -> Double.valueOf(3.0).equals(robot(id).get("partition_size")));
        phone.run(1_000);
        assertEquals("3.0", text(page, R.id.text_partition_meter));

        SwitchButton smart = page.findViewById(R.id.switch_smart_partition);
        // The switch starts from the robot's stored flag, whichever way it is.
        boolean on = (Boolean) robot(id).get("partition_on");
        assertEquals(on, smart.isChecked());
        smart.performClick();
        // One tap must flip the robot's flag and then the screen.
        phone.waitFor("the smart partition switched", 5_000, () -> !on == (Boolean) robot(id).get("partition_on"));
        phone.run(1_000);
        assertEquals(!on, smart.isChecked());
    }

    // Adaptive floor detection: rolled back when the robot does not answer; then off and on
    @Test
    public void switchesFloorDetection() {
        Phone phone = Phone.of(Phone.application());
        String id = deviceId("Living room");
        openSettings(phone, "Living room");
        // The robot ignores the floor detection message before the page opens, so the first change
        // goes unanswered.
        RobotStandIn.call(id, "ignore", 83, true);
        tap(phone, R.id.pressurization_relative);
        AdaptiveFloorDetectionActivity page = phone.runUntil(AdaptiveFloorDetectionActivity.class, 5_000);
        SwitchButton floor = page.findViewById(R.id.split_btn_adaptive_flloor_detection);
        assertTrue(floor.isChecked());
        tap(phone, R.id.frame_switch);
        // The switch flips off on screen at once, then rolls back after the 16 s wait.
        assertFalse(floor.isChecked());
        phone.run(16_000);
        assertEquals(page.getString(R.string.activity_set_power_up_failed_tip), dialogText());
        assertTrue(floor.isChecked());
        // The robot still has detection on.
        assertEquals(true, robot(id).get("floor_detection"));
        answer(phone, DialogInterface.BUTTON_POSITIVE);

        RobotStandIn.call(id, "ignore", 83, false);
        tap(phone, R.id.frame_switch);
        phone.waitFor("detection off", 5_000, () -> Boolean.FALSE.equals(robot(id).get("floor_detection")));
        phone.run(1_000);
        assertFalse(floor.isChecked());
        tap(phone, R.id.frame_switch);
        phone.waitFor("detection on", 5_000, () -> Boolean.TRUE.equals(robot(id).get("floor_detection")));
        phone.run(1_000);
        assertTrue(floor.isChecked());
    }

    /**
     * The robot stores quiet hours as a list: start, end, then the on flag.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> quietHours(String id) {
        return (List<Object>) robot(id).get("quiet_hours");
    }

    /** A Tokyo "HH:mm" as UTC "HH:mm". */
    private static String utc(String tokyo) {
        String[] hm = tokyo.split(":");
        return String.format("%02d:%s", (Integer.parseInt(hm[0]) + 15) % 24, hm[1]);
    }
}
