package com.dorrinia.android.robohome.views.sharedevice;

import static com.dorrinia.android.robohome.views.sharedevice.SharePages.dialogText;
import static com.dorrinia.android.robohome.views.sharedevice.SharePages.openSettings;
import static com.dorrinia.android.robohome.views.sharedevice.SharePages.openShare;
import static com.dorrinia.android.robohome.views.sharedevice.SharePages.row;
import static com.dorrinia.android.robohome.views.sharedevice.SharePages.signIn;
import static com.dorrinia.android.robohome.views.sharedevice.SharePages.tap;
import static com.dorrinia.android.robohome.views.sharedevice.SharePages.uses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.Phone.deviceId;
import static standin.Phone.find;
import static standin.Phone.text;

import android.view.View;
import android.widget.ListView;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.message.MessageCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;
import standin.Phone;

/**
 * The invited side of sharing: the invited account answers the owner's invitations in
 * its message centre; the robot it accepts joins its list, and its owner sees the share.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareInvitationJobsTest {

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

    /**
     * Robot list → message centre → "Sharing messages". The app reloads its messages at most every
     * 10 s and keeps them over a sign-out (MessageManager), so the user opens them 10 s after signing in.
     */
    private static void openShareMessages(Phone phone, CenterDeviceActivity center) {
        phone.run(10_000);
        tap(phone, center.findViewById(R.id.messagenotification_iv));
        MessageCenterActivity messages = phone.runUntil(MessageCenterActivity.class, 10_000);
        phone.run(1_500);
        ListView rows = messages.findViewById(R.id.messagecenter_lv);
        View shareRow = find(rows, "Sharing messages");
        while (shareRow.getParent() != rows) {
            shareRow = (View) shareRow.getParent();
        }
        int position = rows.getPositionForView(shareRow);
        rows.performItemClick(shareRow, position, rows.getItemIdAtPosition(position));
        phone.runUntil(ShareMessageActivity.class, 10_000);
        phone.run(1_500);
    }

    // Accept one invitation and reject another; the accepted robot joins the list, its owner sees the share
    @Test
    public void answersInvitationsFromTheMessageCentre() {
        CloudServer.call("addAccount", "friend@example.com", "friend12", "Friend");
        String living = deviceId("Living room");
        String upstairs = deviceId("Upstairs");
        CloudServer.call("invite", living, "friend@example.com");
        CloudServer.call("invite", upstairs, "friend@example.com");
        CenterDeviceActivity center = signIn(phone, "friend@example.com", "friend12");
        assertFalse(phone.shows("Living room"));

        openShareMessages(phone, center);
        assertTrue(phone.shows("Owner wants to share a robot with you"));
        View livingRow = row(phone, "Living room", R.id.message_lv_relative);
        tap(phone, livingRow.findViewById(R.id.accept_txt));
        phone.run(1_500);
        assertTrue(row(phone, "Living room", R.id.message_lv_relative).findViewById(R.id.isaccept_txt).isShown());
        tap(phone, row(phone, "Upstairs", R.id.message_lv_relative).findViewById(R.id.reject_txt));
        phone.run(1_500);
        assertTrue(row(phone, "Upstairs", R.id.message_lv_relative).findViewById(R.id.isreject_txt).isShown());
        assertEquals("ACCEPTED", CloudServer.call("invitationStatus", living, "friend@example.com"));
        assertEquals("REJECTED", CloudServer.call("invitationStatus", upstairs, "friend@example.com"));
        assertTrue(uses(living, "friend@example.com"));
        assertFalse(uses(upstairs, "friend@example.com"));

        // back on the robot list the accepted robot is there
        phone.pressBack();
        phone.run(500);
        phone.pressBack();
        phone.runUntil(CenterDeviceActivity.class, 5_000);
        phone.run(3_000);
        assertTrue(phone.shows("Living room"));
        // it is not Friend's to share
        assertFalse(openSettings(phone, (CenterDeviceActivity) phone.top(), "Living room").findViewById(R.id.share_device).isShown());

        // its owner, signed in on this phone after Friend, sees the share
        ShareDeviceActivity share = openShare(phone, Phone.ACCOUNT, Phone.PASSWORD, "Living room");
        assertEquals("Shared with 1 people", text(share, R.id.share_device_item_date));
        tap(phone, share.findViewById(R.id.share_device_relative));
        phone.run(1_000);
        assertTrue(phone.shows("Shared with Friend"));
    }

    // Accepting an invitation its owner has withdrawn meanwhile says so, and the row goes
    @Test
    public void acceptingAWithdrawnInvitationSaysSo() {
        CloudServer.call("addAccount", "13700000002", "guest123", "Guest");
        String upstairs = deviceId("Upstairs");
        CloudServer.call("invite", upstairs, "13700000002");
        openShareMessages(phone, signIn(phone, "13700000002", "guest123"));
        View upstairsRow = row(phone, "Upstairs", R.id.message_lv_relative);

        CloudServer.call("withdrawInvitation", upstairs, "13700000002");
        tap(phone, upstairsRow.findViewById(R.id.accept_txt));
        phone.run(1_500);
        assertEquals("This share has been cancelled.", dialogText());
        phone.answerDialog(true);
        assertFalse(phone.shows("Upstairs"));
        assertFalse(uses(upstairs, "13700000002"));
    }
}
