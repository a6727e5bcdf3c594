package com.dorrinia.android.robohome.views.devices.set;

import static com.dorrinia.android.robohome.views.devices.set.SetPages.answer;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.dialogText;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.openSettings;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.tap;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.Phone.deviceId;
import static standin.Phone.text;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.widgets.switchbutton.SwitchButton;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.CloudServer;
import standin.Phone;
import standin.RobotStandIn;

/** Cleaning schedules: the list (switch, delete) and the add/edit screen. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
        String living = deviceId("Living room");
        // Start of today in local time, from which the seeds are built: the first schedule starts
        // today at 08:00, the second yesterday at 07:00, already past.
        DateTime today = new LocalDate().toDateTimeAtStartOfDay();
        // The fourth argument is the repeat value, asserted as 62 at the end of the first test and
        // listed with the workday label; this schedule is seeded switched on, and the next one,
        // with repeat 0, switched off and in the past.
        CloudServer.call("addSchedule", living, "sweep", today.withHourOfDay(8).toString(), 62, 60, true, null);
        CloudServer.call("addSchedule", living, "sweep", today.minusDays(1).withHourOfDay(7).toString(), 0, 0, false, null);
        // two rooms on the upstairs robot's map, for region schedules
        String upstairs = deviceId("Upstairs");
        // Sends the Upstairs robot a map message with two labelled rectangles, A and B; these are
        // the rooms the second test picks, and the edited schedule's info then holds ids 1 and 2.
        RobotStandIn.call(upstairs, "receive", "{\"f\":65,\"p\":["
                + "{\"label\":\"A\",\"type\":0,\"rad\":0,\"points\":[{\"x\":-2.5,\"y\":-2.0},{\"x\":-1.0,\"y\":-2.0},{\"x\":-1.0,\"y\":-0.5},{\"x\":-2.5,\"y\":-0.5}]},"
                + "{\"label\":\"B\",\"type\":0,\"rad\":0,\"points\":[{\"x\":0.0,\"y\":0.0},{\"x\":1.5,\"y\":0.0},{\"x\":1.5,\"y\":1.5},{\"x\":0.0,\"y\":1.5}]}]}");
    }

    // The list; a weekly schedule switched off and on; an expired one-off cannot be switched on, it is deleted
    @Test
    public void switchesAndDeletesSchedules() throws JSONException {
        Phone phone = Phone.of(Phone.application());
        String id = deviceId("Living room");
        openSettings(phone, "Living room");
        tap(phone, R.id.schedule_time);
        // The list screen fills from the cloud after it opens, hence the wait for two rows before
        // any row is read.
        ScheduleActivity page = phone.runUntil(ScheduleActivity.class, 5_000);
        ListView list = page.findViewById(R.id.schedule_listview);
        phone.waitFor("two schedules", 5_000, () -> list.getChildCount() == 2);
        View weekly = list.getChildAt(0);
        View once = list.getChildAt(1);
        // The weekly schedule is listed above the one-off; its row text ends in the start time and
        // its description names the repeat.
        assertTrue(text(weekly, R.id.schedule_lv_item_tv).endsWith("08:00"));
        assertEquals(page.getString(R.string.workday), text(weekly, R.id.schedule_lv_item_dec));

        ((SwitchButton) weekly.findViewById(R.id.schedule_lv_item_slipbutton)).performClick();
        // The switch reaches the cloud only through a request, so the test polls schedules until
        // enabled turns false; the one-second run lets the list refresh before the row is looked
        // up again.
        phone.waitFor("switched off", 5_000, () -> !schedules(id).get(0).optBoolean("enabled"));
        phone.run(1_000);
        ((SwitchButton) list.getChildAt(0).findViewById(R.id.schedule_lv_item_slipbutton)).performClick();
        phone.waitFor("switched on", 5_000, () -> schedules(id).get(0).optBoolean("enabled"));
        phone.run(1_000);

        ((SwitchButton) list.getChildAt(1).findViewById(R.id.schedule_lv_item_slipbutton)).performClick();
        phone.run(1_000);
        assertEquals(page.getString(R.string.scheduletask_expired), dialogText());
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        assertFalse(schedules(id).get(1).optBoolean("enabled"));

        // After the toolbar button, the second row's icon deletes the one-off, as the cloud count
        // falling to one shows.
        tap(phone, R.id.toolbar_ok);
        list.getChildAt(1).findViewById(R.id.schedule_lv_item_iv).performClick();
        phone.waitFor("one schedule left", 5_000, () -> schedules(id).size() == 1);
        phone.run(1_000);
        // Both the adapter and the cloud drop to one entry, and repeat 62 shows that the survivor
        // is the weekly schedule.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(62, schedules(id).get(0).getInt("repeat"));
    }

    // Add a one-off (a past date refused), a weekly one, an overlapping one (warned), edit the duration, choose rooms
    @Test
    public void addsAndEditsSchedules() throws JSONException {
        Phone phone = Phone.of(Phone.application());
        String id = deviceId("Upstairs");
        openSettings(phone, "Upstairs");
        tap(phone, R.id.schedule_time);
        ScheduleActivity list = phone.runUntil(ScheduleActivity.class, 5_000);
        // Gives the list a second to load before the add button is tapped.
        phone.run(1_000);

        // tomorrow 14:30 for 60 minutes, after yesterday is refused
        AddNewScheduleActivity add = open(phone, R.id.add_schedule);
        setDate(phone, add, new LocalDate().minusDays(1));
        setTime(add, 14, 30);
        tap(phone, R.id.toolbar_save);
        assertEquals(add.getString(R.string.cannot_create_passdate), dialogText());
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, schedules(id).size());
        LocalDate tomorrow = new LocalDate().plusDays(1);
        setDate(phone, add, tomorrow);
        // Entry 1 of the duration list is the one saved as 60 minutes; going back returns to the
        // add screen with 14:30 still set.
        pick(phone, R.id.addschedule_duration_real, DurationActivity.class, R.id.duration_lv, 1);
        tap(phone, R.id.common_title_back);
        phone.runUntil(AddNewScheduleActivity.class, 5_000);
        tap(phone, R.id.toolbar_save);
        phone.waitFor("saved", 5_000, () -> schedules(id).size() == 1);
        JSONObject once = schedules(id).get(0);
        // Compares instants in milliseconds rather than strings, so the zone form of start_date
        // does not matter; repeat 0 marks the one-off.
        assertEquals(tomorrow.toDateTime(new org.joda.time.LocalTime(14, 30)).getMillis(), DateTime.parse(once.getString("start_date")).getMillis());
        assertEquals(0, once.getInt("repeat"));
        assertEquals(60, once.getInt("max_duration_in_minutes"));
        phone.runUntil(ScheduleActivity.class, 5_000);

        // Tuesday and Thursday at 18:00
        open(phone, R.id.add_schedule);
        // Ticks entry 2 and then entry 4 of the repeat list, the two days the comment names; the
        // saved repeat is later checked as 4 + 16.
        pick(phone, R.id.addschedule_repeat_real, RepeatActivity.class, R.id.repeat_lv, 2);
        ((ListView) phone.top().findViewById(R.id.repeat_lv)).performItemClick(null, 4, 4);
        tap(phone, R.id.common_title_back);
        add = phone.runUntil(AddNewScheduleActivity.class, 5_000);
        // Choosing repeat days hides the date row, so only the time is set.
        assertEquals(View.GONE, add.findViewById(R.id.addschedule_date_real).getVisibility());
        setTime(add, 18, 0);
        tap(phone, R.id.toolbar_save);
        phone.waitFor("the weekly one", 5_000, () -> schedules(id).size() == 2);
        phone.runUntil(ScheduleActivity.class, 5_000);

        // tomorrow 15:00 is within an hour of 14:30: warned; cancel keeps the screen, OK saves
        add = open(phone, R.id.add_schedule);
        setDate(phone, add, tomorrow);
        setTime(add, 15, 0);
        tap(phone, R.id.toolbar_save);
        // Cancel closes the overlap warning without saving, as the count still at two shows; a
        // second save brings the warning back and OK stores the schedule anyway.
        assertEquals(add.getString(R.string.invalidate_scheduletask), dialogText());
        answer(phone, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, schedules(id).size());
        tap(phone, R.id.toolbar_save);
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        phone.waitFor("the third one", 5_000, () -> schedules(id).size() == 3);
        phone.runUntil(ScheduleActivity.class, 5_000);
        phone.run(1_000);

        // edit the weekly one (listed first): 120 minutes, both rooms
        tap(phone, R.id.toolbar_ok);
        ListView rows = list.findViewById(R.id.schedule_listview);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        add = phone.runUntil(AddNewScheduleActivity.class, 5_000);
        phone.run(600);
        // Entry 3 of the duration list is the 120 minutes the wait below looks for.
        pick(phone, R.id.addschedule_duration_real, DurationActivity.class, R.id.duration_lv, 3);
        tap(phone, R.id.common_title_back);
        add = phone.runUntil(AddNewScheduleActivity.class, 5_000);
        ((SwitchButton) add.findViewById(R.id.switch_region)).performClick();
        tap(phone, R.id.schedule_choose_region);
        ChooseRegionActivity rooms = phone.runUntil(ChooseRegionActivity.class, 5_000);
        phone.run(500);
        // each room's label counts its passes: tap once for one pass
        for (int room = 0; room < 2; room++) {
            View label = Phone.find(rooms.findViewById(R.id.choose_region_map_view), "X0");
            label.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            label.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        tap(phone, R.id.toolbar_save);
        add = phone.runUntil(AddNewScheduleActivity.class, 5_000);
        // The add screen shows how many rooms were chosen.
        assertEquals("2", text(add, R.id.choose_area_tv));
        tap(phone, R.id.toolbar_save);
        // Polls until the edit reaches the cloud; the edited schedule keeps its place and its
        // days, becomes a region task with both room ids in info, and is at version 2.
        phone.waitFor("the weekly one edited", 5_000, () -> schedules(id).get(1).optInt("max_duration_in_minutes") == 120);
        JSONObject weekly = schedules(id).get(1);
        assertEquals(4 + 16, weekly.getInt("repeat"));
        assertEquals("region", weekly.getString("task"));
        assertTrue(weekly.getString("info").contains("\"id\":1") && weekly.getString("info").contains("\"id\":2"));
        assertEquals(2, weekly.getInt("version"));
    }

    /**
     * Opens the add screen and runs 600 ms more so its views are in place before a helper reads
     * them.
     */
    private static AddNewScheduleActivity open(Phone phone, int button) {
        tap(phone, button);
        AddNewScheduleActivity add = phone.runUntil(AddNewScheduleActivity.class, 5_000);
        phone.run(600);
        return add;
    }

    /** Opens a list screen from a row of the add screen and taps one entry. */
    private static void pick(Phone phone, int row, Class<? extends android.app.Activity> screen, int listId, int position) {
        tap(phone, row);
        phone.runUntil(screen, 5_000);
        ((ListView) phone.top().findViewById(listId)).performItemClick(null, position, position);
        phone.run(300);
    }

    /**
     * Tapping the date row opens the date wheels and tapping it again closes them; the wheels are
     * taken in year, month, day order, and turn fires each change listener as a scroll would.
     */
    private static void setDate(Phone phone, AddNewScheduleActivity add, LocalDate date) {
        tap(phone, R.id.addschedule_date_real);
        List<NumberPicker> wheels = SetPages.views(add.findViewById(R.id.date_picker), NumberPicker.class);
        turn(wheels.get(0), date.getYear());
        turn(wheels.get(1), date.getMonthOfYear());
        turn(wheels.get(2), date.getDayOfMonth());
        tap(phone, R.id.addschedule_date_real);
    }

    /**
     * The time wheels are read in hour, minute order; unlike the date, no row is tapped first.
     */
    private static void setTime(AddNewScheduleActivity add, int hour, int minute) {
        List<NumberPicker> wheels = SetPages.views(add.findViewById(R.id.addschedule_time), NumberPicker.class);
        turn(wheels.get(0), hour);
        turn(wheels.get(1), minute);
    }

    /** The device's schedules in the cloud, in the order they were made. */
    private static List<JSONObject> schedules(String deviceId) {
        try {
            JSONArray array = new JSONArray((String) CloudServer.call("scheduledTasksJson", deviceId));
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
            return list;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
