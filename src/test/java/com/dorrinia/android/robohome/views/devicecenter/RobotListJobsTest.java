/*
 * Robolectric tests that drive the app from its launch through the robot list. Each test follows
 * the same path: it seeds accounts, robots and trials with CloudServer.call, starts a RobotStandIn
 * for each robot that should answer, builds a Phone over the Robolectric application and signs in
 * through ListScreen. It then taps, swipes and presses back, and checks both the screen (card
 * texts, dialogs, toasts, adapter counts) and CloudServer or RobotStandIn state. Tests that seed
 * data sign in with an account of their own, so the count of cards depends only on what that test
 * added; the tests that use Phone.ACCOUNT rely on robots they do not add themselves. The phone
 * field ties each test to closeApp, which runs after it.
 */
package com.dorrinia.android.robohome.views.devicecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.views.devices.device.DeviceActivity;
import com.dorrinia.android.robohome.views.devices.set.CheckUpdateActivity;
import com.dorrinia.android.robohome.views.devices.set.SetActivity;
import com.dorrinia.android.robohome.views.menu.MenuActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.CloudServer;
import standin.Phone;
import standin.RobotStandIn;

/** The robot list, from the app's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RobotListJobsTest {

    /**
     * Every test assigns this before its first screen, and closeApp reads it after each test, so
     * any new test must assign it too.
     */
    private Phone phone;

    @BeforeClass
    public static void startStandIns() {
        // Runs once, before the first test of the class, so whatever Phone.startStandIns starts is
        // shared by all the tests here.
        Phone.startStandIns();
    }

    /** The user swipes the app away: the next test starts without this one's screens. */
    @After
    public void closeApp() {
        phone.closeApp();
    }

    // 26: my vacuums (all pages, live state, badge, cached list first); others and expired trials left out
    @Test
    public void listsMyRobotsWithLiveState() {
        String me = "many@example.com";
        CloudServer.call("addAccount", me, "many1234", "Many");
        // Model type 300 gets its own entry here; the "Window" robot below uses it and must stay
        // off the list, unlike the 21 robots of Phone.MODEL.
        CloudServer.call("addModelType", Phone.MANUFACTURER, "Heron", 300, "HERON W1", "SDP");
        List<String> ids = new ArrayList<>();
        // The %02d format turns 1 into "01", so the names run from "Robot 01" to "Robot 21", and
        // ids.get(0) is Robot 01.
        for (int i = 1; i <= 21; i++) {
            ids.add((String) CloudServer.call("addDevice", null, String.format("Robot %02d", i), Phone.MANUFACTURER,
                    Phone.MODEL, "1.9.0", me));
        }
        CloudServer.call("addDevice", null, "Window", Phone.MANUFACTURER, 300, "1.9.0", me);
        String borrowed = (String) CloudServer.call("addDevice", null, "Borrowed", Phone.MANUFACTURER, Phone.MODEL,
                "1.9.0", Phone.ACCOUNT);
        // The -5 trial is the expired case from the heading; after sign-in, memberIds for this
        // robot must not contain my user id.
        CloudServer.call("addTrialUser", borrowed, me, "OPERATE", -5);
        // Only Robot 01 has a running RobotStandIn, so it is the only card whose state, battery
        // and cleaning can be followed live.
        new RobotStandIn(ids.get(0)).joinedTo(Phone.HOME_SSID).start();
        // This message stays unread so that it can light the badge at the end of the test.
        CloudServer.call("addDeviceMessage", me, ids.get(0), "text", "Cleaning done", "Robot 01 has finished.");

        phone = Phone.of(Phone.application());
        CenterDeviceActivity center = ListScreen.signIn(phone, me, "many1234");
        // the first card: its robot's state and battery; 21 robots over two pages, plus the add page
        assertEquals("Robot 01", Phone.text(ListScreen.card(center, 0), R.id.recycleview_item_name));
        assertEquals("Fully charged", Phone.text(ListScreen.card(center, 0), R.id.recycleview_item_status_tv));
        assertEquals("100", Phone.text(center, R.id.clean_battery));
        // The count is 21 Phone.MODEL robots plus the add page, which gives 22; neither Window nor
        // Borrowed is counted.
        assertEquals(22, ListScreen.cards(center).getAdapter().getItemCount());
        assertFalse(phone.shows("Window"));
        String myId = (String) CloudServer.call("userId", me);
        assertFalse(((List<?>) CloudServer.call("memberIds", borrowed)).contains(myId));

        // the robot's schedule starts it: the card follows it live
        RobotStandIn.call(ids.get(0), "startScheduledCleaning");
        // The wait gives the robot's change time to reach the card and the buttons below it.
        phone.run(8_000);
        assertEquals("Cleaning", Phone.text(ListScreen.card(center, 0), R.id.recycleview_item_status_tv));
        assertEquals("Pause", Phone.text(center, R.id.device_sweep));
        assertTrue(Integer.parseInt(Phone.text(center, R.id.clean_area)) > 0);
        // Positions start at 0, so position 20 is Robot 21, the last robot, which sits on the
        // second page.
        ListScreen.swipeTo(phone, center, 20);
        assertTrue(phone.shows("Robot 21"));

        // one back press only warns; the second leaves the app
        phone.pressBack();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof CenterDeviceActivity);
        phone.pressBack();
        // A null top means that no activity of the app is left in front.
        assertNull(phone.top());

        // meanwhile a robot joins the account; the phone starts without a network: the stored
        // list, then, with the network back, the cloud's
        CloudServer.call("addDevice", null, "Robot 22", Phone.MANUFACTURER, Phone.MODEL, "1.9.0", me);
        phone.setOnline(false);
        phone.launch();
        center = phone.runUntil(CenterDeviceActivity.class, 20_000);
        phone.run(3_000);
        // Offline, the list still holds 22 items: the stored copy from the last session, which
        // does not include Robot 22.
        assertEquals(22, ListScreen.cards(center).getAdapter().getItemCount());
        phone.setOnline(true);
        phone.run(3_000);
        // Back online, the cloud's list counts 22 robots plus the add page, which gives 23.
        assertEquals(23, ListScreen.cards(center).getAdapter().getItemCount());
        // the unread message waiting for me shows on the badge
        ImageView badge = center.findViewById(R.id.messagenotification_iv);
        // The badge is compared pixel by pixel with the decoded resource, through Bitmap.sameAs.
        assertTrue(((BitmapDrawable) badge.getDrawable()).getBitmap().sameAs(
                BitmapFactory.decodeResource(center.getResources(), R.mipmap.message_notification_new)));
    }

    // 27: start, pause and resume cleaning from a card
    @Test
    public void startsPausesAndResumesCleaningFromACard() {
        phone = Phone.of(Phone.application());
        CenterDeviceActivity center = ListScreen.signIn(phone, Phone.ACCOUNT, Phone.PASSWORD);
        // deviceId finds Upstairs among every robot whose JSON holds the account's user id; the
        // test takes it to be the second card.
        String upstairs = deviceId(Phone.ACCOUNT, "Upstairs");
        ListScreen.swipeTo(phone, center, 1);
        Button clean = center.findViewById(R.id.device_sweep);
        assertEquals("Clean", clean.getText().toString());
        clean.performClick();
        phone.run(3_000);
        // Each tap is checked on the robot and on the button: the stateCode goes 6, 7, then 6
        // again, while the button reads Pause, Resume, then Pause again.
        assertEquals(6, RobotStandIn.call(upstairs, "stateCode"));
        assertEquals("Pause", clean.getText().toString());
        clean.performClick();
        phone.run(3_000);
        assertEquals(7, RobotStandIn.call(upstairs, "stateCode"));
        assertEquals("Resume", clean.getText().toString());
        assertEquals("Cleaning paused", Phone.text(ListScreen.card(center, 1), R.id.recycleview_item_status_tv));
        clean.performClick();
        phone.run(3_000);
        assertEquals(6, RobotStandIn.call(upstairs, "stateCode"));
        assertEquals("Pause", clean.getText().toString());
    }

    // 27: low battery, offline and updating robots refuse to clean; outdated firmware offers the update
    @Test
    public void refusesLowBatteryOfflineAndUpdatingRobotsAndOffersTheUpdate() {
        String me = "rules@example.com";
        CloudServer.call("addAccount", me, "rules123", "Rules");
        String low = (String) CloudServer.call("addDevice", null, "Low", Phone.MANUFACTURER, Phone.MODEL, "1.9.0", me);
        // "Away" has no RobotStandIn started, so nothing answers for it; this is the offline card.
        CloudServer.call("addDevice", null, "Away", Phone.MANUFACTURER, Phone.MODEL, "1.9.0", me);
        String old = (String) CloudServer.call("addDevice", null, "Old", Phone.MANUFACTURER, Phone.MODEL_2, "1.1.0", me);
        // A newer 1.9.0 firmware for MODEL_2 makes Old's 1.1.0 outdated; Low and Away run
        // Phone.MODEL, so they are not affected.
        CloudServer.call("addFirmware", Phone.MANUFACTURER, Phone.MODEL_2, "1.9.0", "Faster maps", "2024-05-01");
        new RobotStandIn(low).joinedTo(Phone.HOME_SSID).start();
        new RobotStandIn(old).joinedTo(Phone.HOME_SSID).start();
        // The battery is set before sign-in, so the first value the app reads is already the low
        // one.
        RobotStandIn.call(low, "setBattery", 10.0);

        phone = Phone.of(Phone.application());
        CenterDeviceActivity center = ListScreen.signIn(phone, me, "rules123");
        Button clean = center.findViewById(R.id.device_sweep);
        // low battery: the robot sets off, turns back to charge, and a tap meanwhile is refused
        clean.performClick();
        phone.run(5_000);
        // After the first tap, the robot reports stateCode 3; the second tap must be refused by
        // the dialog without changing that code.
        assertEquals(3, RobotStandIn.call(low, "stateCode"));
        clean.performClick();
        assertEquals("The battery is too low. Charge the robot first.", ListScreen.dialog());
        phone.answerDialog(true);
        assertEquals(3, RobotStandIn.call(low, "stateCode"));

        // offline: no robot answers for this card
        ListScreen.swipeTo(phone, center, 1);
        assertEquals("Offline", Phone.text(ListScreen.card(center, 1), R.id.recycleview_item_status_tv));
        clean.performClick();
        assertEquals("The robot is offline.", ListScreen.dialog());
        phone.answerDialog(true);

        // outdated firmware: the update is offered; declined, the robot stays; accepted, the update page
        ListScreen.swipeTo(phone, center, 2);
        clean.performClick();
        assertEquals("This robot needs a firmware update. Update now?", ListScreen.dialog());
        phone.answerDialog(false);
        phone.run(1_000);
        // Declining the update leaves Old's stateCode at 2, which shows the refused tap sent no
        // cleaning command.
        assertEquals(2, RobotStandIn.call(old, "stateCode"));
        clean.performClick();
        phone.answerDialog(true);
        CheckUpdateActivity update = phone.runUntil(CheckUpdateActivity.class, 5_000);
        phone.run(3_000);
        update.findViewById(R.id.update_btn).performClick();
        phone.run(3_000);
        phone.pressBack();
        // runUntil returns the list activity in front now; the clean Button found earlier belongs
        // to the earlier object, so the button is looked up again below.
        center = phone.runUntil(CenterDeviceActivity.class, 5_000);
        phone.run(2_000);
        assertEquals("Updating firmware", Phone.text(ListScreen.card(center, 2), R.id.recycleview_item_status_tv));
        center.findViewById(R.id.device_sweep).performClick();
        assertEquals("The robot is updating its firmware. Please wait.", ListScreen.dialog());
        phone.answerDialog(true);
        // The short run lets the dismissed dialog settle before closeApp.
        phone.run(500);
    }

    // 28: rename a robot on its card and in its settings (empty and over 20 characters refused)
    @Test
    public void renamesARobotOnItsCardAndInItsSettings() {
        String me = "namer@example.com";
        CloudServer.call("addAccount", me, "namer123", "Namer");
        String hall = (String) CloudServer.call("addDevice", null, "Hall", Phone.MANUFACTURER, Phone.MODEL, "1.9.0", me);
        new RobotStandIn(hall).joinedTo(Phone.HOME_SSID).start();
        phone = Phone.of(Phone.application());
        CenterDeviceActivity center = ListScreen.signIn(phone, me, "namer123");

        // Three spaces are refused with the empty-name message, so the check looks past whitespace
        // rather than only at length 0.
        renameOnCard(phone, center, "   ");
        assertEquals("The robot name cannot be empty.", ListScreen.dialog());
        phone.answerDialog(true);
        // The name counts 21 characters, spaces and "!" included, which is one more than the limit
        // of 20.
        renameOnCard(phone, center, "A name of 21 letters!");
        assertEquals("The robot name must be 1 to 20 characters long.", ListScreen.dialog());
        phone.answerDialog(true);
        renameOnCard(phone, center, "Kitchen robot");
        assertEquals("Kitchen robot", Phone.text(ListScreen.card(center, 0), R.id.recycleview_item_name));
        // The rename is checked on the server as well, by the exact "device_name" text in the
        // robot's JSON.
        assertTrue(((String) CloudServer.call("deviceJson", hall)).contains("\"device_name\":\"Kitchen robot\""));

        // the same from the robot's settings
        ListScreen.card(center, 0).findViewById(R.id.lambot_recyclerview_item_rl).performClick();
        phone.runUntil(DeviceActivity.class, 20_000).findViewById(R.id.device_set).performClick();
        SetActivity settings = phone.runUntil(SetActivity.class, 10_000);
        phone.run(1_000);
        settings.findViewById(R.id.change_robotname).performClick();
        phone.run(300);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_name)).setText("Hallway");
        phone.answerDialog(true);
        phone.run(2_000);
        assertTrue(phone.shows("Hallway"));
        assertTrue(((String) CloudServer.call("deviceJson", hall)).contains("\"device_name\":\"Hallway\""));
        // The first back press leaves the settings and the second leaves the robot's page, which
        // brings back the list.
        phone.pressBack();
        phone.run(1_000);
        phone.pressBack();
        center = phone.runUntil(CenterDeviceActivity.class, 10_000);
        phone.run(2_000);
        assertEquals("Hallway", Phone.text(ListScreen.card(center, 0), R.id.recycleview_item_name));
    }

    // 29: a card opens its robot's page; trial checked first (expired: refused, removed); unshared: tip
    @Test
    public void opensARobotsPageWithTheTrialCheckFirst() {
        String me = "guest@example.com";
        String lender = "lender@example.com";
        CloudServer.call("addAccount", me, "guest123", "Guest");
        CloudServer.call("addAccount", lender, "lender12", "Lender");
        // Only Den is mine. Kitchen (OPERATE, 30), Attic (VIEW, 2) and Garage (shared as a plain
        // user) belong to the lender; only Den and Kitchen get a RobotStandIn.
        String den = (String) CloudServer.call("addDevice", null, "Den", Phone.MANUFACTURER, Phone.MODEL, "1.9.0", me);
        String kitchen = (String) CloudServer.call("addDevice", null, "Kitchen", Phone.MANUFACTURER, Phone.MODEL, "1.9.0", lender);
        String attic = (String) CloudServer.call("addDevice", null, "Attic", Phone.MANUFACTURER, Phone.MODEL, "1.9.0", lender);
        String garage = (String) CloudServer.call("addDevice", null, "Garage", Phone.MANUFACTURER, Phone.MODEL, "1.9.0", lender);
        CloudServer.call("addTrialUser", kitchen, me, "OPERATE", 30);
        CloudServer.call("addTrialUser", attic, me, "VIEW", 2);
        CloudServer.call("addDeviceUser", garage, me);
        for (String id : new String[]{den, kitchen}) {
            new RobotStandIn(id).joinedTo(Phone.HOME_SSID).start();
        }
        phone = Phone.of(Phone.application());
        CenterDeviceActivity center = ListScreen.signIn(phone, me, "guest123");

        // my own robot, then a valid trial: their pages open
        for (int position = 0; position < 2; position++) {
            ListScreen.swipeTo(phone, center, position);
            ListScreen.card(center, position).findViewById(R.id.lambot_recyclerview_item_rl).performClick();
            DeviceActivity page = phone.runUntil(DeviceActivity.class, 20_000);
            // The page must be opened for the robot on the tapped card, which is read from the
            // "device_id" extra of the intent.
            assertEquals(position == 0 ? den : kitchen, page.getIntent().getStringExtra("device_id"));
            phone.run(1_000);
            phone.pressBack();
            center = phone.runUntil(CenterDeviceActivity.class, 10_000);
            phone.run(2_000);
        }

        // the view-only trial ends while the list shows it
        CloudServer.call("advanceClock", 180L);
        ListScreen.swipeTo(phone, center, 2);
        assertEquals("Attic", Phone.text(ListScreen.card(center, 2), R.id.recycleview_item_name));
        ListScreen.card(center, 2).findViewById(R.id.lambot_recyclerview_item_rl).performClick();
        phone.run(1_000);
        assertEquals("The trial of this robot has ended.", ListScreen.dialog());
        phone.answerDialog(true);
        phone.run(2_000);
        assertTrue(phone.top() instanceof CenterDeviceActivity);
        assertFalse(((List<?>) CloudServer.call("memberIds", attic)).contains(CloudServer.call("userId", me)));
        // After Attic is removed, 4 items are left: Den, Kitchen, Garage and the add page; Garage
        // moves up to position 2.
        assertEquals(4, ListScreen.cards(center).getAdapter().getItemCount());

        // the lender stops sharing the garage robot
        CloudServer.call("removeDeviceUser", garage, me);
        ListScreen.swipeTo(phone, center, 2);
        assertEquals("Garage", Phone.text(ListScreen.card(center, 2), R.id.recycleview_item_name));
        ListScreen.card(center, 2).findViewById(R.id.lambot_recyclerview_item_rl).performClick();
        phone.run(1_000);
        assertEquals("You no longer have access to this robot.", ListScreen.dialog());
        phone.answerDialog(true);
        phone.run(2_000);
        // After Garage is removed, 3 items are left: Den, Kitchen and the add page.
        assertEquals(3, ListScreen.cards(center).getAdapter().getItemCount());
        assertTrue(phone.top() instanceof CenterDeviceActivity);
    }

    // 31: buy button hidden; its handler's shop choice opens each shop's app when installed, else the web
    @Test
    public void buyLinksOpenTheShops() {
        phone = Phone.of(Phone.application());
        CenterDeviceActivity center = ListScreen.signIn(phone, Phone.ACCOUNT, Phone.PASSWORD);
        // The button cannot be tapped, so the test calls buyDevice on the activity directly for
        // each choice.
        assertEquals(View.INVISIBLE, center.findViewById(R.id.buy_device).getVisibility());
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        // With a package of this name installed, one shop's choice opens that app's own link
        // instead of a web page.
        shadowOf(center.getPackageManager()).installPackage(taobao);
        // The fourth choice is cancel, so four choices should send only three links out of the
        // app.
        int[] shops = {R.id.buy_shop_jd, R.id.buy_shop_tmall, R.id.buy_shop_suning, R.id.cancel};
        for (int shop : shops) {
            center.buyDevice();
            phone.run(300);
            ShadowDialog.getLatestDialog().findViewById(shop).performClick();
            phone.run(300);
            // Each choice, cancel included, must close the dialog before the next buyDevice call.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals(List.of("https://mall.jd.com/index-812055.html", "taobao://item.taobao.com/item.htm?id=576254867335",
                "https://vendor-store.example"), phone.outside());
        assertTrue(phone.top() instanceof CenterDeviceActivity);
    }

    // A message for the list that comes while another screen is in front shows once the list is back
    @Test
    public void showsAMessageThatCameWhileAnotherScreenWasInFront() {
        phone = Phone.of(Phone.application());
        CenterDeviceActivity center = ListScreen.signIn(phone, Phone.ACCOUNT, Phone.PASSWORD);
        center.findViewById(R.id.toolbar_menu).performClick();
        phone.runUntil(MenuActivity.class, 5_000);
        // The dialog is asked for on the list activity while the menu is in front, so it can only
        // appear once the list is back.
        DialogHelper.showMessageDialog(center, R.string.toast_network_error);
        phone.pressBack();
        phone.runUntil(CenterDeviceActivity.class, 5_000);
        assertTrue(phone.shows(center.getString(R.string.toast_network_error)));
    }

    /**
     * Always renames the first card. Any error dialog stays open for the caller to read and
     * dismiss.
     */
    static void renameOnCard(Phone phone, CenterDeviceActivity center, String name) {
        ListScreen.card(center, 0).findViewById(R.id.recycleview_edit).performClick();
        phone.run(300);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_name)).setText(name);
        phone.answerDialog(true);
        phone.run(2_000);
    }

    /**
     * Scans every robot on CloudServer and returns the first one whose JSON has the exact name and
     * contains the user id anywhere, which means a robot where the user is only a member also
     * matches. Throws an AssertionError when nothing matches.
     */
    static String deviceId(String account, String name) {
        String userId = (String) CloudServer.call("userId", account);
        for (Object id : (List<?>) CloudServer.call("deviceIds")) {
            String json = (String) CloudServer.call("deviceJson", id);
            if (json.contains("\"device_name\":\"" + name + "\"") && json.contains(userId)) {
                return (String) id;
            }
        }
        throw new AssertionError("no robot " + name);
    }
}
