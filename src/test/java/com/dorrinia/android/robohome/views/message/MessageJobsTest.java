/*
 * Checks the message centre and its two lists against messages, broadcasts, accounts and devices
 * added through CloudServer.call, and reads back from the cloud which messages are marked read.
 * Tests run in name order (job73, job74, job75, job76, then rules_), and the cloud keeps what each
 * earlier test added or deleted. Counts and row positions therefore depend on the tests before.
 * job74 and job75 end by deleting everything, which makes the items job76 adds the only ones in
 * their lists. Each test reaches the robot list through robotList. openFromCentre, drag, tap and
 * answerDialog then move between screens and wait on the phone's clock.
 */
package com.dorrinia.android.robohome.views.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.dorrinia.android.cloudservice.moshi.message.MessageMoshi;
import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.widgets.pullrefresh.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import standin.CloudServer;
import standin.Phone;

/**
 * The message centre: robot list → message centre → device messages / notifications
 * → one message, against messages and broadcasts seeded in the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessageJobsTest {

    /**
     * Set anew by each robotList call. drag, tap and answerDialog use it, so robotList must run
     * before them in every test.
     */
    private Phone phone;

    /**
     * Runs once for the class, before any test launches the app.
     */
    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
    }

    /** Launch → (sign in) → robot list. */
    private CenterDeviceActivity robotList() {
        // Creates a new Phone over the application and launches it. If the login screen is on top
        // after 4 s, the shared account's credentials are typed and sign-in is tapped. Either way,
        // the robot list must appear within 20 s.
        phone = Phone.of(Phone.application());
        phone.launch();
        phone.run(4_000);
        if (phone.top() instanceof LoginActivity) {
            Activity login = phone.top();
            ((EditText) login.findViewById(R.id.login_phonenumber)).setText(Phone.ACCOUNT);
            ((EditText) login.findViewById(R.id.login_password)).setText(Phone.PASSWORD);
            login.findViewById(R.id.login_btn).performClick();
        }
        CenterDeviceActivity center = phone.runUntil(CenterDeviceActivity.class, 20_000);
        phone.run(2_000);
        return center;
    }

    private static String robot(int index) {
        // Reads the cloud's device list again on every call and returns the id at that index as a
        // string.
        return ((List<?>) CloudServer.call("deviceIds")).get(index).toString();
    }

    private static boolean badgeIsNew(CenterDeviceActivity center) {
        // True only when the badge's bitmap matches the new-message image decoded from resources
        // pixel for pixel (sameAs). Any other image gives false.
        Bitmap shown = ((BitmapDrawable) ((ImageView) center.findViewById(R.id.messagenotification_iv)).getDrawable()).getBitmap();
        return shown.sameAs(BitmapFactory.decodeResource(center.getResources(), R.mipmap.message_notification_new));
    }

    /** The message centre's row at a position: category, text, unread badge ("" when hidden). */
    private static String row(Activity centre, int position) {
        // position indexes the ListView's child views, not the adapter. The result reads like
        // "Robot messages | No messages | " when the unread badge is hidden.
        ListView list = centre.findViewById(R.id.messagecenter_lv);
        View row = list.getChildAt(position);
        TextView badge = row.findViewById(R.id.message_red_dot_tip);
        return ((TextView) row.findViewById(R.id.message_category)).getText() + " | "
                + ((TextView) row.findViewById(R.id.message_des)).getText() + " | "
                + (badge.getVisibility() == View.VISIBLE ? badge.getText() : "");
    }

    // The three rows with their latest text and unread count, and the robot list's badge
    @Test
    public void job73_messageCentreShowsEachKindWithItsUnreadCount() {
        // Starts with no messages: the badge is not the new image, and each row says "No
        // messages". The cloud then gets 11 robot messages (10 from robot 0, then an HTML one from
        // robot 1), three broadcasts, and a robot shared from a new account.
        CenterDeviceActivity center = robotList();
        assertFalse(badgeIsNew(center));
        tap(center.findViewById(R.id.messagenotification_iv));
        Activity centre = phone.runUntil(MessageCenterActivity.class, 5_000);
        phone.run(2_000);
        assertEquals("Robot messages | No messages | ", row(centre, 0));
        assertEquals("Sharing messages | No messages | ", row(centre, 1));
        assertEquals("Notifications | No messages | ", row(centre, 2));
        phone.pressBack();

        for (int i = 0; i < 10; i++) {
            CloudServer.call("addDeviceMessage", Phone.ACCOUNT, robot(0), "text", "Dust bin full", "Empty the dust bin.");
        }
        CloudServer.call("addDeviceMessage", Phone.ACCOUNT, robot(1), "html", "Brush stuck", "<p>Check the brush.</p>");
        CloudServer.call("addBroadcast", "HERON", "Summer sale", "Filters half price", "txt", "Filters are half price.");
        CloudServer.call("addBroadcast", null, "New firmware", "Version 2.0 is out", "link", "https://heron.example/fw");
        // This broadcast names another brand, so it must not be counted. Notifications then shows
        // 2: this app's brand and the one with a null brand.
        CloudServer.call("addBroadcast", "OTHER", "Another brand", "not for this app", "txt", "other");
        CloudServer.call("addAccount", "friend@example.com", "secret34", "Friend");
        String kitchen = (String) CloudServer.call("addDevice", null, "Kitchen", Phone.MANUFACTURER, Phone.MODEL, "1.9.0", "friend@example.com");
        // Friend's Kitchen robot is shared with the signed-in account, which makes the single
        // sharing message, "Shared by Friend".
        CloudServer.call("invite", kitchen, Phone.ACCOUNT);
        phone.run(11_000); // the robot list and the centre reload messages at most every 10 s
        tap(center.findViewById(R.id.messagenotification_iv));
        centre = phone.runUntil(MessageCenterActivity.class, 5_000);
        phone.run(3_000);
        // Eleven unread messages are shown as "10+". The row's text is the latest message, the one
        // from robot 1.
        assertEquals("Robot messages | Brush stuck | 10+", row(centre, 0));
        assertEquals("Sharing messages | Shared by Friend | 1", row(centre, 1));
        assertEquals("Notifications | New firmware | 2", row(centre, 2));
        phone.pressBack();
        phone.run(1_000);
        // Back on the robot list, after 1 s the badge is the new-message image.
        assertTrue(badgeIsNew(center));
    }

    /** A finger drags over the view from y0 to y1 (fractions of its height), in small moves. */
    private void drag(View view, float from, float to) {
        // Fractions become pixels. For a view 1000 px high, dragging from 0.1 to 0.9 moves from
        // y=100 to y=900 in 20 steps of 40 px, 20 ms apart, and the finger lifts at 420 ms.
        // Dragging down pulls to refresh, and dragging up pulls to load more.
        float y0 = from * view.getHeight();
        float y1 = to * view.getHeight();
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 420, MotionEvent.ACTION_UP, x, y1, 0));
        // Waits 1.5 s so the refresh or the page load can finish before the list is read.
        phone.run(1_500);
    }

    /**
     * Maps each of the account's device messages, by id, to whether the cloud holds it as read.
     */
    private static Map<Long, Boolean> deviceMessages() {
        @SuppressWarnings("unchecked")
        Map<Long, Boolean> messages = (Map<Long, Boolean>) CloudServer.call("deviceMessages", Phone.ACCOUNT);
        return messages;
    }

    // Open one (read), pull to refresh and to load more, select some or all, mark read, delete
    @Test
    public void job74_deviceMessages() {
        // 21 new messages alternate between robot 0 and robot 1. Together with the 11 from job73,
        // the list opens with one full page of 20.
        for (int i = 0; i < 21; i++) {
            CloudServer.call("addDeviceMessage", Phone.ACCOUNT, robot(i % 2), "text", "Note " + i, "Message number " + i);
        }
        DeviceMessageActivity screen = openFromCentre(robotList(), 0, DeviceMessageActivity.class);
        PullToRefreshListView pull = screen.findViewById(R.id.devicemessage_lv);
        ListView list = pull.getRefreshableView();
        assertEquals(20, list.getAdapter().getCount());
        // The newest message, number 20, is on screen, and the edit bar's Mark as read is not.
        assertTrue(phone.shows("Message number 20"));
        assertFalse(phone.shows("Mark as read"));

        // a message arrives; pulling down shows it on top; tapping it opens it and marks it read
        long late = (Long) CloudServer.call("addDeviceMessage", Phone.ACCOUNT, robot(0), "text", "Late news", "Mop pad missing");
        // A pull down refreshes the list, and the late message comes first. The row's title shows
        // the message's second text.
        drag(pull, 0.1f, 0.9f);
        assertEquals("Mop pad missing", title(list, 0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        phone.runUntil(ContentActivity.class, 5_000);
        phone.run(1_000);
        assertTrue(phone.shows("Late news") && phone.shows("Mop pad missing"));
        // Opening the message marks it read in the cloud.
        assertTrue(deviceMessages().get(late));
        phone.pressBack();
        phone.run(2_000);

        // edit: "mark read" with nothing selected is refused; two selected are marked read
        tap(screen.findViewById(R.id.devicemessage_edit));
        // Mark read with nothing selected shows an alert, and OK closes it.
        tap(screen.findViewById(R.id.devicemessage_read));
        assertTrue(phone.shows("No message is selected."));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Adapter items 1 and 2 are the two messages below the late one. Tapping their rows
        // selects them.
        long second = ((MessageMoshi) list.getAdapter().getItem(1)).getId();
        long third = ((MessageMoshi) list.getAdapter().getItem(2)).getId();
        tap(list.getChildAt(1).findViewById(R.id.message_lv_relative));
        tap(list.getChildAt(2).findViewById(R.id.message_lv_relative));
        tap(screen.findViewById(R.id.devicemessage_read));
        phone.run(2_000);
        Map<Long, Boolean> inCloud = deviceMessages();
        assertTrue(inCloud.get(second) && inCloud.get(third));
        // Exactly three messages are read: the late one and the two just marked. Everything from
        // job73 and this test stays unread.
        assertEquals(3, inCloud.values().stream().filter(read -> read).count());

        // pulling up at the end loads the next page; select all and delete empties the list
        int total = inCloud.size();
        // Pulls up while the list still holds exactly 20 rows, at most 10 times. The list must
        // then hold every message in the cloud, for example 11 + 21 + 1 = 33.
        for (int i = 0; i < 10 && list.getAdapter().getCount() == 20; i++) {
            drag(pull, 0.9f, 0.1f);
        }
        assertEquals(total, list.getAdapter().getCount());
        tap(screen.findViewById(R.id.devicemessage_edit));
        // Select all, delete and confirm leave both the cloud and the list empty, which job76
        // relies on.
        tap(screen.findViewById(R.id.devicemessage_all));
        tap(screen.findViewById(R.id.devicemessage_delete));
        assertTrue(phone.shows("Delete the selected messages?"));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        phone.run(2_000);
        assertTrue(deviceMessages().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(phone.shows("No messages"));
    }

    /**
     * Maps each broadcast the account sees under the brand "HERON", by id, to whether it is read.
     */
    private static Map<Long, Boolean> broadcasts() {
        @SuppressWarnings("unchecked")
        Map<Long, Boolean> broadcasts = (Map<Long, Boolean>) CloudServer.call("broadcastsOf", Phone.ACCOUNT, "HERON");
        return broadcasts;
    }

    /** Robot list → message centre → the row at the position (0 robot messages, 2 notifications). */
    private <T extends Activity> T openFromCentre(CenterDeviceActivity center, int position, Class<T> screen) {
        // Taps the badge and waits for the centre to load, then sends an item click for the row at
        // that position. Returns the screen of the given class once it is on top and has had 2 s
        // to load.
        tap(center.findViewById(R.id.messagenotification_iv));
        Activity centre = phone.runUntil(MessageCenterActivity.class, 5_000);
        phone.run(2_000);
        ListView rows = centre.findViewById(R.id.messagecenter_lv);
        rows.performItemClick(rows.getChildAt(position), position, position);
        T shown = phone.runUntil(screen, 5_000);
        phone.run(2_000);
        return shown;
    }

    // Notifications: open one (read), pull to refresh and to load more, select, mark read, delete
    @Test
    public void job75_notifications() {
        // Runs the job74 flow on notifications. The 21 new broadcasts plus the 2 from job73 that
        // this brand sees fill more than one page.
        for (int i = 0; i < 21; i++) {
            CloudServer.call("addBroadcast", "HERON", "Offer " + i, "Offer number " + i, "txt", "Details of offer " + i);
        }
        MessageNotificationActivity screen = openFromCentre(robotList(), 2, MessageNotificationActivity.class);
        PullToRefreshListView pull = screen.findViewById(R.id.messagenotification_lv);
        ListView list = pull.getRefreshableView();
        assertEquals(20, list.getAdapter().getCount());
        assertTrue(phone.shows("Offer number 20"));
        assertFalse(phone.shows("Mark as read"));

        // A broadcast with a null brand still appears in this app's list, as it did in job73.
        long late = (Long) CloudServer.call("addBroadcast", null, "Holiday hours", "Support closed Monday", "txt", "Our support is closed on Monday.");
        drag(pull, 0.1f, 0.9f);
        assertEquals("Support closed Monday", title(list, 0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        phone.runUntil(ContentActivity.class, 5_000);
        phone.run(1_000);
        assertTrue(phone.shows("Holiday hours") && phone.shows("Our support is closed on Monday."));
        assertTrue(broadcasts().get(late));
        phone.pressBack();
        phone.run(2_000);

        // edit: "delete" with nothing selected is refused; two selected are marked read
        tap(screen.findViewById(R.id.devicemessage_edit));
        // Here the refusal with nothing selected is checked on delete rather than on mark read,
        // and OK closes the alert.
        tap(screen.findViewById(R.id.messagenotification_delete));
        assertTrue(phone.shows("No message is selected."));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        long second = ((MessageMoshi) list.getAdapter().getItem(1)).getId();
        long third = ((MessageMoshi) list.getAdapter().getItem(2)).getId();
        tap(list.getChildAt(1).findViewById(R.id.message_lv_relative));
        tap(list.getChildAt(2).findViewById(R.id.message_lv_relative));
        tap(screen.findViewById(R.id.messagenotification_read));
        phone.run(2_000);
        Map<Long, Boolean> inCloud = broadcasts();
        assertTrue(inCloud.get(second) && inCloud.get(third));
        // Exactly three are read: the late one and the two selected.
        assertEquals(3, inCloud.values().stream().filter(read -> read).count());

        int total = inCloud.size();
        // Pulls up until the list grows past 20, at most 10 times, so every broadcast in the cloud
        // is loaded.
        for (int i = 0; i < 10 && list.getAdapter().getCount() == 20; i++) {
            drag(pull, 0.9f, 0.1f);
        }
        assertEquals(total, list.getAdapter().getCount());
        // The edit and select-all ids are shared with the device-message screen. After the delete
        // is confirmed, both the cloud and the list must be empty.
        tap(screen.findViewById(R.id.devicemessage_edit));
        tap(screen.findViewById(R.id.devicemessage_all));
        tap(screen.findViewById(R.id.messagenotification_delete));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        phone.run(2_000);
        assertTrue(broadcasts().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(phone.shows("No messages"));
    }

    // A device message in HTML and a notification with a link, each read and deleted
    @Test
    public void job76_readOneAndDeleteIt() {
        // job74 and job75 emptied both lists, so the HTML report and the link broadcast are each
        // the only row, at position 0.
        long report = (Long) CloudServer.call("addDeviceMessage", Phone.ACCOUNT, robot(1), "html", "Brush report", "<p>Brush worn</p>");
        long manual = (Long) CloudServer.call("addBroadcast", "HERON", "Manual", "The new manual", "link", "https://heron.example/manual");
        CenterDeviceActivity center = robotList();
        openFromCentre(center, 0, DeviceMessageActivity.class);
        ListView list = ((PullToRefreshListView) phone.top().findViewById(R.id.devicemessage_lv)).getRefreshableView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        ContentActivity content = phone.runUntil(ContentActivity.class, 5_000);
        phone.run(1_000);
        WebView web = content.findViewById(R.id.content_webview);
        // An HTML message is loaded into the WebView as data rather than shown as text, and its
        // title is not on screen.
        assertEquals("<p>Brush worn</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertFalse(phone.shows("Brush report"));
        // the user thinks again: Cancel keeps it; OK deletes it and returns to the list
        tap(content.findViewById(R.id.message_detail_delete));
        assertTrue(phone.shows("Delete this message?"));
        // Cancel keeps the message in the cloud. OK then deletes it and returns to
        // DeviceMessageActivity, where it no longer shows.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(deviceMessages().containsKey(report));
        tap(content.findViewById(R.id.message_detail_delete));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        phone.runUntil(DeviceMessageActivity.class, 5_000);
        phone.run(1_000);
        assertFalse(deviceMessages().containsKey(report));
        assertFalse(phone.shows("<p>Brush worn</p>"));
        // Two backs go from the list to the centre and from the centre to the robot list, so
        // openFromCentre can tap the badge again.
        phone.pressBack();
        phone.pressBack();

        openFromCentre(center, 2, MessageNotificationActivity.class);
        list = ((PullToRefreshListView) phone.top().findViewById(R.id.messagenotification_lv)).getRefreshableView();
        assertEquals("The new manual", title(list, 0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        content = phone.runUntil(ContentActivity.class, 5_000);
        phone.run(1_000);
        // A link broadcast loads its URL into the WebView. Deleting it returns to the notification
        // list without it.
        assertEquals("https://heron.example/manual", shadowOf((WebView) content.findViewById(R.id.content_webview)).getLastLoadedUrl());
        tap(content.findViewById(R.id.message_detail_delete));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        phone.runUntil(MessageNotificationActivity.class, 5_000);
        phone.run(1_000);
        assertFalse(broadcasts().containsKey(manual));
        assertFalse(phone.shows("The new manual"));
    }

    // Rules: a notification without its text does not open; an action after the
    // session ended leads to the sign-in screen and changes nothing
    @Test
    public void rules_contentlessMessageAndEndedSession() {
        // Blank has null text and is added after Tips, so Blank is row 0 and Tips is row 1.
        long tips = (Long) CloudServer.call("addBroadcast", "HERON", "Tips", "Cleaning tips", "txt", "Vacuum weekly.");
        CloudServer.call("addBroadcast", "HERON", "Blank", "Nothing inside", "txt", null);
        MessageNotificationActivity screen = openFromCentre(robotList(), 2, MessageNotificationActivity.class);
        ListView list = screen.messagenotification_lv.getRefreshableView();
        assertEquals("Nothing inside", title(list, 0));
        // Tapping the message without text shows an alert and keeps the notification list on top
        // instead of opening ContentActivity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        phone.run(1_000);
        assertTrue(phone.shows("There are no messages."));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(phone.top() instanceof MessageNotificationActivity);

        // With both the access and the refresh tokens expired, marking Tips read shows the
        // expired-sign-in alert and leads to LoginActivity. Tips stays unread in the cloud.
        CloudServer.call("expireAccessTokens", Phone.ACCOUNT);
        CloudServer.call("expireRefreshTokens", Phone.ACCOUNT);
        tap(screen.findViewById(R.id.devicemessage_edit));
        tap(list.getChildAt(1).findViewById(R.id.message_lv_relative));
        tap(screen.findViewById(R.id.messagenotification_read));
        phone.run(2_000);
        assertTrue(phone.shows("Your sign-in has expired. Please sign in again."));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        phone.runUntil(LoginActivity.class, 5_000);
        assertFalse(broadcasts().get(tips));
    }

    private static String title(ListView list, int position) {
        // Subtracting the first visible position turns an adapter position into a child index,
        // because the ListView has child views only for the rows on screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(R.id.devicemessage_lv_item_title)).getText().toString();
    }

    /** The user taps the view (and waits a moment, as between two taps). */
    private void tap(View view) {
        // Fails the test when performClick returns false, meaning the view has no click listener.
        // The 300 ms run spaces one tap from the next.
        assertTrue(view.performClick());
        phone.run(300);
    }

    /** The user answers the dialog in front with one of its buttons. */
    private void answerDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Waits 500 ms so the effect of the button shows before the test goes on.
        phone.run(500);
    }
}
