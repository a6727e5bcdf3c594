package com.dorrinia.android.robohome.views.sharedevice;

import static com.dorrinia.android.robohome.views.sharedevice.SharePages.dialog;
import static com.dorrinia.android.robohome.views.sharedevice.SharePages.dialogText;
import static com.dorrinia.android.robohome.views.sharedevice.SharePages.openShare;
import static com.dorrinia.android.robohome.views.sharedevice.SharePages.row;
import static com.dorrinia.android.robohome.views.sharedevice.SharePages.tap;
import static com.dorrinia.android.robohome.views.sharedevice.SharePages.type;
import static com.dorrinia.android.robohome.views.sharedevice.SharePages.uses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.Phone.deviceId;
import static standin.Phone.text;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.dorrinia.android.robohome.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import standin.CloudServer;
import standin.Phone;

/**
 * The owner's side of sharing: inviting an account, seeing and ending shares, offering
 * the robot for random trials; from the app's start, through settings → share.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    private Phone phone;

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
    }

    @Before
    public void takePhone() {
        phone = Phone.of(Phone.application());
    }

    /** The user swipes the app away, so the next test starts without this one's screens. */
    @After
    public void closeApp() {
        phone.closeApp();
    }

    /** Looks the account up on the add-share page, waits for it to show and sends the invitation. */
    private static void invite(Phone phone, ShareDeviceActivity share, String input) {
        tap(phone, share.findViewById(R.id.share_device_relative2));
        type(share.findViewById(R.id.addShare_et), input);
        lookUp(phone, share);
        tap(phone, share.findViewById(R.id.add_share_sure));
        waitForDialog(phone);
    }

    /** Taps the check button and waits until the cloud's answer shows the account (Send shows). */
    private static void lookUp(Phone phone, ShareDeviceActivity share) {
        tap(phone, share.findViewById(R.id.add_share_check));
        phone.waitFor("the account found", 20_000, () -> share.findViewById(R.id.add_share_sure).isShown());
    }

    /** Waits until the cloud's answer shows as a dialog. */
    private static void waitForDialog(Phone phone) {
        phone.waitFor("a dialog", 20_000, () -> dialogText() != null);
    }

    // Share my robot with another account by phone number or e-mail
    @Test
    public void invitesAnAccountByPhoneOrEmail() {
        CloudServer.call("addAccount", "13912345678", "neigh123", "Neighbour");
        CloudServer.call("addAccount", "friend@example.com", "friend12", "Friend");
        String living = deviceId("Living room");
        ShareDeviceActivity share = openShare(phone, Phone.ACCOUNT, Phone.PASSWORD, "Living room");

        // a phone number typed with spaces: the account's name shows, then the invitation goes out
        tap(phone, share.findViewById(R.id.share_device_relative2));
        assertTrue(phone.shows("Invite someone to use Living room"));
        type(share.findViewById(R.id.addShare_et), " 139 1234 5678 ");
        lookUp(phone, share);
        assertEquals("Neighbour", text(share, R.id.add_share_name));
        tap(phone, share.findViewById(R.id.add_share_sure));
        waitForDialog(phone);
        assertEquals("The invitation has been sent.", dialogText());
        phone.answerDialog(true);
        phone.run(500);
        assertTrue(phone.shows("Manage sharing"));
        assertEquals("INVITED", CloudServer.call("invitationStatus", living, "13912345678"));

        invite(phone, share, "friend@example.com");
        assertEquals("The invitation has been sent.", dialogText());
        assertEquals("INVITED", CloudServer.call("invitationStatus", living, "friend@example.com"));
        assertFalse(uses(living, "friend@example.com"));
    }

    // The answers "not registered", "already shared", and what the page refuses to look up
    @Test
    public void sharingSaysWhoCannotBeInvited() {
        CloudServer.call("addAccount", "mate@example.com", "mate1234", "Mate");
        String living = deviceId("Living room");
        CloudServer.call("addDeviceUser", living, "mate@example.com");
        ShareDeviceActivity share = openShare(phone, Phone.ACCOUNT, Phone.PASSWORD, "Living room");

        // a mistyped address is not looked up
        tap(phone, share.findViewById(R.id.share_device_relative2));
        type(share.findViewById(R.id.addShare_et), "mate@example");
        tap(phone, share.findViewById(R.id.add_share_check));
        assertEquals("Enter a valid phone number or email address.", dialogText());
        phone.answerDialog(true);
        // nobody has this address, and the owner's own one is refused
        type(share.findViewById(R.id.addShare_et), "nobody@example.com");
        tap(phone, share.findViewById(R.id.add_share_check));
        waitForDialog(phone);
        assertEquals("No account uses this phone number or email.", dialogText());
        phone.answerDialog(true);
        type(share.findViewById(R.id.addShare_et), Phone.ACCOUNT);
        tap(phone, share.findViewById(R.id.add_share_check));
        waitForDialog(phone);
        assertEquals("You cannot share a robot with yourself.", dialogText());
        phone.answerDialog(true);
        // an account that already has the robot
        type(share.findViewById(R.id.addShare_et), "mate@example.com");
        lookUp(phone, share);
        tap(phone, share.findViewById(R.id.add_share_sure));
        waitForDialog(phone);
        assertEquals("This person already has the robot.", dialogText());
        assertNull(CloudServer.call("invitationStatus", living, "mate@example.com"));
    }

    // See who shares the robot and the pending invitations; end a share, cancel an invitation
    @Test
    public void seesAndEndsShares() {
        CloudServer.call("addAccount", "pal@example.com", "pal12345", "Pal");
        CloudServer.call("addAccount", "13800000001", "cousin12", "Cousin");
        String upstairs = deviceId("Upstairs");
        CloudServer.call("addDeviceUser", upstairs, "pal@example.com");
        CloudServer.call("invite", upstairs, "13800000001");
        ShareDeviceActivity share = openShare(phone, Phone.ACCOUNT, Phone.PASSWORD, "Upstairs");
        phone.waitFor("the share count", 20_000, () -> !"Not shared with anyone".equals(text(share, R.id.share_device_item_date)));
        assertEquals("Shared with 2 people", text(share, R.id.share_device_item_date));

        tap(phone, share.findViewById(R.id.share_device_relative));
        phone.waitFor("the shares", 20_000, () -> phone.shows("Shared with Pal"));
        assertTrue(phone.shows("Shared with Cousin"));
        // asked to confirm, the user thinks better of it: nothing changes
        tap(phone, row(phone, "Shared with Pal", R.id.share_device_relative).findViewById(R.id.share_device_cancel));
        assertEquals("Stop sharing the robot with this person?", dialogText());
        phone.answerDialog(false);
        assertTrue(uses(upstairs, "pal@example.com"));
        // confirmed: Pal's share ends, then Cousin's invitation
        tap(phone, row(phone, "Shared with Pal", R.id.share_device_relative).findViewById(R.id.share_device_cancel));
        phone.answerDialog(true);
        phone.waitFor("Pal's share gone", 20_000, () -> !phone.shows("Shared with Pal"));
        assertFalse(uses(upstairs, "pal@example.com"));
        tap(phone, row(phone, "Shared with Cousin", R.id.share_device_relative).findViewById(R.id.share_device_cancel));
        phone.answerDialog(true);
        phone.waitFor("no shares", 20_000, () -> phone.shows("This robot is not shared yet."));
        assertEquals("DISMISSED", CloudServer.call("invitationStatus", upstairs, "13800000001"));
    }

    /** UTC minute of day of a local time, as the trial window is kept. */
    private static int utcMinute(int localHour) {
        return Math.floorMod(localHour * 60 - TimeZone.getDefault().getOffset(0L) / 60_000, 1440);
    }

    /** The user turns a time wheel (hour column) by steps, as a drag moves it. */
    private static void turnHours(Phone phone, ShareDeviceActivity share, int linearId, int steps) {
        NumberPicker hours = (NumberPicker) ((ViewGroup) ((ViewGroup) share.findViewById(linearId)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < Math.abs(steps); i++) {
            hours.scrollBy(0, (steps > 0 ? -1 : 1) * hours.getHeight() / 3);
            phone.run(200);
        }
    }

    /** The random-share page: its row shows only for another brand, so its own click handler opens it. */
    private static void openRandomShare(Phone phone, ShareDeviceActivity share) {
        View row = share.findViewById(R.id.random_share_device_relative);
        assertFalse(row.isShown());
        row.performClick();
        phone.run(1_000);
    }

    private static void choose(Phone phone, int rowId, int choiceId) {
        tap(phone, phone.top().findViewById(rowId));
        tap(phone, dialog().findViewById(choiceId));
    }

    // Offer my robot for random trials; save, change and stop offering
    @Test
    public void offersTheRobotForTrials() {
        String living = deviceId("Living room");
        ShareDeviceActivity share = openShare(phone, Phone.ACCOUNT, Phone.PASSWORD, "Living room");
        openRandomShare(phone, share);
        phone.waitFor("the offer loaded", 20_000, () -> "Turn on".equals(text(share, R.id.random_share_tv)));
        assertTrue(phone.shows("Random sharing is off for this robot."));
        tap(phone, share.findViewById(R.id.random_share_tv));
        assertEquals("Save", text(share, R.id.random_share_tv));
        choose(phone, R.id.random_share_authority_relative, R.id.random_share_authority_just_look);
        choose(phone, R.id.random_share_person_limit_relative, R.id.random_share_person_limit_three);
        choose(phone, R.id.random_share_allow_time_relative, R.id.random_share_allow_time_three);
        tap(phone, share.findViewById(R.id.random_share_start_time_relative));
        turnHours(phone, share, R.id.random_share_start_time_linear, 1);
        tap(phone, share.findViewById(R.id.random_share_start_time_relative));
        tap(phone, share.findViewById(R.id.random_share_end_time_relative));
        turnHours(phone, share, R.id.random_share_end_time_linear, -2);
        tap(phone, share.findViewById(R.id.random_share_end_time_relative));
        assertEquals("10:00", text(share, R.id.random_share_start_time_desc));
        assertEquals("14:00", text(share, R.id.random_share_end_time_desc));
        tap(phone, share.findViewById(R.id.random_share_tv));
        phone.waitFor("back to sharing", 20_000, () -> phone.shows("Manage sharing"));
        assertEquals("[VIEW] " + utcMinute(10) + "-" + utcMinute(14) + " 60 3", CloudServer.call("trialOffer", living));

        // opened again it shows what was saved; the user lets it be cleaned, by 10 people, 15 minutes each
        openRandomShare(phone, share);
        phone.waitFor("the saved offer", 20_000, () -> phone.shows("View only"));
        assertTrue(phone.shows("3 people"));
        assertTrue(phone.shows("60 minutes"));
        assertEquals("10:00", text(share, R.id.random_share_start_time_desc));
        choose(phone, R.id.random_share_authority_relative, R.id.random_share_authority_allow_sweep);
        choose(phone, R.id.random_share_person_limit_relative, R.id.random_share_person_limit_ten);
        choose(phone, R.id.random_share_allow_time_relative, R.id.random_share_allow_time_one);
        tap(phone, share.findViewById(R.id.random_share_tv));
        phone.waitFor("back to sharing", 20_000, () -> phone.shows("Manage sharing"));
        assertEquals("[OPERATE] " + utcMinute(10) + "-" + utcMinute(14) + " 15 10", CloudServer.call("trialOffer", living));

        // and stops offering it
        openRandomShare(phone, share);
        tap(phone, share.findViewById(R.id.random_share_exit_btn));
        phone.waitFor("the offer off", 20_000, () -> phone.shows("Random sharing is off for this robot."));
        assertEquals("Turn on", text(share, R.id.random_share_tv));
        assertNull(CloudServer.call("trialOffer", living));
    }

    // The page shows an offer saved earlier; stopping one already ended elsewhere shows it off
    @Test
    public void stoppingAnOfferEndedElsewhereShowsItOff() {
        String upstairs = deviceId("Upstairs");
        CloudServer.call("offerTrial", upstairs, utcMinute(8), utcMinute(20), 30, 5, "VIEW");
        ShareDeviceActivity share = openShare(phone, Phone.ACCOUNT, Phone.PASSWORD, "Upstairs");
        openRandomShare(phone, share);
        phone.waitFor("the offer loaded", 20_000, () -> "Save".equals(text(share, R.id.random_share_tv)));
        assertTrue(phone.shows("View only"));
        assertTrue(phone.shows("5 people"));
        assertTrue(phone.shows("30 minutes"));
        assertEquals("08:00", text(share, R.id.random_share_start_time_desc));
        assertEquals("20:00", text(share, R.id.random_share_end_time_desc));

        CloudServer.call("withdrawTrialOffer", upstairs);
        tap(phone, share.findViewById(R.id.random_share_exit_btn));
        phone.waitFor("the offer off", 20_000, () -> phone.shows("Random sharing is off for this robot."));
        assertNull(dialogText());
        assertEquals("Turn on", text(share, R.id.random_share_tv));
    }
}
