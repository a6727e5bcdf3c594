/*
 * Robolectric test of trying another user's robot, starting from the robot list. It builds trial
 * offers whose time windows are set relative to CloudServer's current minute of the day, then
 * signs in and opens the trial list through onTryDevice. The gates are checked in turn: a window
 * that is not open now, a robot with no free trial slot, a declined confirmation, and the limit on
 * running trials. The helpers work on the trial grid: cell finds a laid-out robot by name, pick
 * taps and confirms it, names lists the grid, and offer creates a robot together with its trial
 * offer.
 */
package com.dorrinia.android.robohome.views.devicecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrinia.android.robohome.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.CloudServer;
import standin.Phone;
import standin.RobotStandIn;

/** Trying someone else's robot, from the robot list. */
@RunWith(RobolectricTestRunner.class)
public class TrialJobsTest {

    @BeforeClass
    public static void startStandIns() {
        // Runs once, before the first test of the class.
        Phone.startStandIns();
    }

    // 32: try someone else's robot through the hidden button's handler; "not now", "limit" and trial gates
    @Test
    public void triesSomeoneElsesRobot() {
        String me = "tryer@example.com";
        String lender = "sharer@example.com";
        CloudServer.call("addAccount", me, "tryer123", "Tryer");
        CloudServer.call("addAccount", lender, "sharer12", "Sharer");
        CloudServer.call("addAccount", "other@example.com", "other123", "Other");
        // Milliseconds become minutes, and taking them modulo 1440 gives the minute of the day.
        // For example, a minute of 30 gives from = 1410 and to = 90, so the window wraps past
        // midnight, from one hour before now to one hour after.
        int minute = (int) (((Long) CloudServer.call("now") / 60_000) % 1440);
        // Adding 1380 is the same as subtracting 60 modulo 1440, without ever going negative.
        int from = (minute + 1380) % 1440;
        int to = (minute + 60) % 1440;
        String porch = offer(lender, "Porch", from, to, 1, "OPERATE");
        String lobby = offer(lender, "Lobby", from, to, 3, "OPERATE");
        String studio = offer(lender, "Studio", from, to, 1, "VIEW");
        // Night's window opens two hours from now and closes three hours from now, so it is closed
        // at the time of the test.
        offer(lender, "Night", (minute + 120) % 1440, (minute + 180) % 1440, 3, "OPERATE");
        // Porch is already on trial for me, so it is my first card and is left out of the trial
        // list; Studio's single slot is then taken by another account.
        CloudServer.call("addTrialUser", porch, me, "VIEW", 30);
        CloudServer.call("addTrialUser", studio, "other@example.com", "VIEW", 30);
        new RobotStandIn(porch).joinedTo(Phone.HOME_SSID).start();
        new RobotStandIn(lobby).joinedTo(Phone.HOME_SSID).start();

        Phone phone = Phone.of(Phone.application());
        CenterDeviceActivity center = ListScreen.signIn(phone, me, "tryer123");
        assertEquals("Porch", Phone.text(ListScreen.card(center, 0), R.id.recycleview_item_name));
        // a view-only trial does not clean
        center.findViewById(R.id.device_sweep).performClick();
        assertEquals("This is not possible with a trial robot.", ListScreen.dialog());
        phone.answerDialog(true);
        assertEquals(2, RobotStandIn.call(porch, "stateCode"));
        // The try button cannot be tapped, so the test calls onTryDevice on the activity directly.
        assertEquals(View.INVISIBLE, center.findViewById(R.id.try_device).getVisibility());
        center.onTryDevice();
        DeviceTrialListActivity trials = phone.runUntil(DeviceTrialListActivity.class, 5_000);
        phone.run(2_000);
        assertEquals(List.of("Lobby", "Studio", "Night"), names(trials));

        pick(phone, trials, "Night");
        assertEquals("This robot cannot be tried right now.", ListScreen.dialog());
        phone.answerDialog(true);
        pick(phone, trials, "Studio");
        assertEquals("This robot already has as many trial users as it allows.", ListScreen.dialog());
        phone.answerDialog(true);
        // Lobby: the confirmation declined once, then accepted
        cell(trials, "Lobby").performClick();
        phone.run(300);
        assertEquals("Start the trial of this robot now?", ListScreen.dialog());
        phone.answerDialog(false);
        phone.run(1_000);
        // Declining the confirmation must leave the server without any authority of mine over
        // Lobby.
        assertEquals(null, CloudServer.call("deviceAuthority", lobby, CloudServer.call("userId", me)));
        pick(phone, trials, "Lobby");
        center = phone.runUntil(CenterDeviceActivity.class, 5_000);
        phone.run(3_000);
        assertEquals("OPERATE", CloudServer.call("deviceAuthority", lobby, CloudServer.call("userId", me)));
        // The list now counts Porch, Lobby and the add page, which gives 3.
        assertEquals(3, ListScreen.cards(center).getAdapter().getItemCount());
        ListScreen.swipeTo(phone, center, 1);
        assertEquals("Lobby", Phone.text(ListScreen.card(center, 1), R.id.recycleview_item_name));
        assertTrue(Phone.text(ListScreen.card(center, 1), R.id.recyclerview_item_from_owner).startsWith("Can clean, until "));
        // nor is a trial robot renamed
        ListScreen.card(center, 1).findViewById(R.id.recycleview_edit).performClick();
        phone.run(300);
        assertEquals("This is not possible with a trial robot.", ListScreen.dialog());
        phone.answerDialog(true);

        // two trials running: no third
        center.onTryDevice();
        phone.run(300);
        assertEquals("You can try only one robot at a time.", ListScreen.dialog());
        phone.answerDialog(true);
        phone.run(300);
        assertFalse(phone.top() instanceof DeviceTrialListActivity);
    }

    /**
     * Creates the owner's robot and offers it for trial in the minute-of-day window from to to;
     * users is the number of trial users it allows.
     */
    private static String offer(String owner, String name, int from, int to, int users, String authority) {
        String id = (String) CloudServer.call("addDevice", null, name, Phone.MANUFACTURER, Phone.MODEL, "1.9.0", owner);
        CloudServer.call("offerTrial", id, from, to, 30, users, authority);
        return id;
    }

    /** The user taps the robot in the trial grid and confirms. */
    private static void pick(Phone phone, DeviceTrialListActivity trials, String name) {
        // Waits after the confirmation; any refusal dialog is left open for the caller.
        cell(trials, name).performClick();
        phone.run(300);
        phone.answerDialog(true);
        phone.run(2_000);
    }

    /**
     * Searches only the children that are laid out, so the named robot must be on screen;
     * otherwise it throws an AssertionError.
     */
    private static View cell(DeviceTrialListActivity trials, String name) {
        RecyclerView grid = trials.findViewById(R.id.device_listview_rv);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Phone.text(grid.getChildAt(i), R.id.device_name).equals(name)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no " + name + " in the trial list");
    }

    private static List<String> names(DeviceTrialListActivity trials) {
        RecyclerView grid = trials.findViewById(R.id.device_listview_rv);
        List<String> names = new ArrayList<>();
        // The names come in the order of the laid-out children, which is the order the test
        // compares against.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(Phone.text(grid.getChildAt(i), R.id.device_name));
        }
        return names;
    }
}
