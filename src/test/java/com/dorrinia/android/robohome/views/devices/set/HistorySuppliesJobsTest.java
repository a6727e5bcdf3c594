package com.dorrinia.android.robohome.views.devices.set;

import static com.dorrinia.android.robohome.views.devices.set.SetPages.answer;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.openSettings;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static standin.Phone.deviceId;
import static standin.Phone.text;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.dorrinia.android.robohome.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.CloudServer;
import standin.Phone;

/** Consumables, cleaning history and one run's replay. */
@RunWith(RobolectricTestRunner.class)
public class HistorySuppliesJobsTest {

    /**
     * One hour in milliseconds, the unit the supply usage calls take.
     */
    private static final long HOUR = 3_600_000L;

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
        String id = deviceId("Living room");
        // a 3 m x 2 m room, walls round it
        int w = 60;
        int h = 40;
        byte[] cells = new byte[w * h];
        for (int i = 0; i < cells.length; i++) {
            int x = i % w;
            int y = i / w;
            // Cells on the outer ring get one value and all inner cells the other, making the
            // walls round the room.
            cells[i] = (byte) (x == 0 || y == 0 || x == w - 1 || y == h - 1 ? 127 : -127);
        }
        String map = (String) CloudServer.call("addMap", id, w, h, 0.05f, -1.5f, -1.0f, cells);
        float[][] lanes = new float[120][];
        for (int i = 0; i < lanes.length; i++) {
            // 120 points in six rows of 20: x runs from -1.3 to 1.17 in 0.13 steps, y from -0.8 to
            // 0.7 in 0.3 steps, all inside the walls.
            lanes[i] = new float[]{-1.3f + (i % 20) * 0.13f, -0.8f + (i / 20) * 0.3f};
        }
        // A finished 30 min sweep of 25.4 and a stopped 12 min spot run of 8.6 on the same map;
        // these drive the totals 34 and 42 and the rows checked later.
        CloudServer.call("addTask", id, "SweepAction", "Finished", 30 * 60_000L, 25.4, map, lanes);
        CloudServer.call("addTask", id, "SweepSpotAction", "Stopped", 12 * 60_000L, 8.6, map, new float[][]{{0f, 0f}, {0.2f, 0.1f}, {0.3f, 0.3f}});
        // Adds 120 h of filter wear on top of the runs' 42 min.
        CloudServer.call("addSupplyUsage", id, "FILTER", 120 * HOUR);
    }

    // Wear of the three parts, reset one (cancel first), the buy links
    @Test
    public void showsAndResetsConsumables() {
        Phone phone = Phone.of(Phone.application());
        String id = deviceId("Living room");
        openSettings(phone, "Living room");
        tap(phone, R.id.supplies_status);
        SupplyActivity page = phone.runUntil(SupplyActivity.class, 5_000);
        ListView list = page.findViewById(R.id.supplies_status_lv);
        // The adapter fills after a cloud query, so the test waits for all three parts before
        // looking at rows.
        phone.waitFor("three parts", 5_000, () -> list.getAdapter().getCount() == 3);
        // 150 h filter, 120 h 42 min used (the two runs), counted as 121 h
        View filter = row(phone, list, page.getString(R.string.filter));
        // 150 h minus the 121 h counted leaves 29 h, and the filter's indicator icon is shown.
        assertEquals(String.format(page.getString(R.string.reset_of), 29), text(filter, R.id.supplies_time));
        assertEquals(View.VISIBLE, filter.findViewById(R.id.supplies_iv).getVisibility());
        // The side brush carries only the two runs' 42 min and shows 199 h left.
        assertEquals(String.format(page.getString(R.string.reset_of), 199),
                text(row(phone, list, page.getString(R.string.sidebrush)), R.id.supplies_time));

        // The row is fetched again because row() scrolls the list, which can rebind views.
        filter = row(phone, list, page.getString(R.string.filter));
        filter.findViewById(R.id.supplies_btn).performClick();
        phone.run(300);
        answer(phone, DialogInterface.BUTTON_NEGATIVE);
        phone.run(1_000);
        // After cancel the filter's recorded usage is still non-zero.
        assertNotEquals(0L, CloudServer.call("supplyUsage", id, "FILTER"));
        filter.findViewById(R.id.supplies_btn).performClick();
        phone.run(300);
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        // Confirming sets the cloud's filter usage to zero; the row then shows the full 150 h.
        phone.waitFor("the filter new", 5_000, () -> Long.valueOf(0).equals(CloudServer.call("supplyUsage", id, "FILTER")));
        phone.run(1_000);
        assertEquals(String.format(page.getString(R.string.reset_of), 150), text(row(phone, list, page.getString(R.string.filter)), R.id.supplies_time));
        // Only the filter was reset; the side brush still carries the runs' 42 min.
        assertEquals(42 * 60_000L, CloudServer.call("supplyUsage", id, "SIDEBRUSH"));

        // this brand hides the buy button; its handler opens the shop's page for the part
        page.onResetClick(2);
        phone.run(500);
        SetPages.tapDialogView(phone, R.id.buy_shop_jd);
        assertTrue(phone.outside().get(phone.outside().size() - 1).contains("item.jd.com/37033815432"));
    }

    // Totals and the list of runs
    @Test
    public void listsTheCleaningHistory() {
        Phone phone = Phone.of(Phone.application());
        openSettings(phone, "Living room");
        tap(phone, R.id.clean_history);
        CleanHistoryActivity page = phone.runUntil(CleanHistoryActivity.class, 5_000);
        ListView list = page.findViewById(R.id.cleanhistory_lv);
        // Waits for both rows and the totals text, which load separately.
        phone.waitFor("two runs", 5_000, () -> list.getChildCount() == 2 && !text(page, R.id.cleanhistory_times).isEmpty());
        phone.run(1_000);
        assertEquals("2", text(page, R.id.cleanhistory_times));
        // Area totals 25.4 plus 8.6, shown as 34; duration totals 30 plus 12 minutes, shown as 42.
        assertEquals("34", text(page, R.id.cleanhistory_area));
        assertEquals("42", text(page, R.id.cleanhistory_duration));
        // The later-added spot run is on top with its 8.6 shown rounded to 9; the finished sweep
        // is second with 25.
        assertTrue(text(list.getChildAt(0), R.id.cleanhistory_status).endsWith(page.getString(R.string.sweep_stopped)));
        assertTrue(text(list.getChildAt(0), R.id.cleanhistory_desc).contains("9"));
        assertTrue(text(list.getChildAt(1), R.id.cleanhistory_status).endsWith(page.getString(R.string.sweep_finished)));
        assertTrue(text(list.getChildAt(1), R.id.cleanhistory_desc).contains("25"));
    }

    // One run's map and path replay: play, pause, stop, next, previous, share
    @Test
    public void replaysARun() {
        Phone phone = Phone.of(Phone.application());
        openSettings(phone, "Living room");
        tap(phone, R.id.clean_history);
        CleanHistoryActivity history = phone.runUntil(CleanHistoryActivity.class, 5_000);
        ListView list = history.findViewById(R.id.cleanhistory_lv);
        phone.waitFor("two runs", 5_000, () -> list.getChildCount() == 2);
        phone.run(1_000);
        // Opens the second row, the 30 min finished sweep.
        list.performItemClick(list.getChildAt(1), 1, 1);
        CleanHistoryDetailActivity page = phone.runUntil(CleanHistoryDetailActivity.class, 5_000);
        phone.run(500);
        assertEquals("25", text(page, R.id.cleanhistory_area));
        assertEquals("30", text(page, R.id.cleanhistory_time));
        assertEquals(page.getString(R.string.finished), text(page, R.id.sweep_status));
        // Next is hidden on this run; previous leads to the spot run, where previous is hidden
        // instead.
        assertEquals(View.GONE, page.findViewById(R.id.next_iv).getVisibility());

        // the robot's dot runs along the path; pause holds it, stop hides it
        View dot = ReflectionHelpers.getField(page.findViewById(R.id.cleanhistory_mapview), "replayPointView");
        assertEquals(View.VISIBLE, dot.getVisibility());
        // The sum of x and y is enough to tell whether the dot moved between two reads.
        float before = dot.getX() + dot.getY();
        phone.run(500);
        assertNotEquals(before, dot.getX() + dot.getY(), 0.01);
        // The play button toggles: the first tap pauses, so the dot holds still, and the second
        // resumes.
        tap(phone, R.id.robotrack_play);
        float held = dot.getX() + dot.getY();
        phone.run(500);
        assertEquals(held, dot.getX() + dot.getY(), 0.01);
        tap(phone, R.id.robotrack_play);
        phone.run(500);
        assertNotEquals(held, dot.getX() + dot.getY(), 0.01);
        tap(phone, R.id.robotrack_stop);
        assertEquals(View.GONE, dot.getVisibility());

        tap(phone, R.id.previous_iv);
        phone.run(1_000);
        assertEquals("9", text(page, R.id.cleanhistory_area));
        assertEquals("12", text(page, R.id.cleanhistory_time));
        assertEquals(page.getString(R.string.stopped), text(page, R.id.sweep_status));
        assertEquals(View.GONE, page.findViewById(R.id.previous_iv).getVisibility());
        tap(phone, R.id.next_iv);
        phone.run(1_000);
        assertEquals("25", text(page, R.id.cleanhistory_area));

        tap(phone, R.id.cleanhistory_share);
        phone.runUntil(ShareActivity.class, 5_000);
    }

    /** The row of a part, scrolled into view. */
    private static View row(Phone phone, ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            phone.run(100);
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (row != null && text(row, R.id.supplies_filter_name).equals(name)) {
                return row;
            }
        }
        // Failing here reports the part name instead of a null pointer later.
        throw new AssertionError("no row " + name);
    }
}
