package com.dorrinia.android.robohome.views.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;

import app.mqtt.MqttClientManager;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.account.LoginSessionManager;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.List;

import standin.CloudServer;
import standin.MqttBroker;
import standin.Phone;

/**
 * The first-run terms prompt, signing in with a phone number or an e-mail
 * address and its error messages, and being signed out by a sign-in elsewhere or a refused session.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
        CloudServer.call("addAccount", "13822223333", "phone123", "Phone user");
        CloudServer.call("addAccount", "sleepy@example.com", "sleepy12", "Sleepy", false);
    }

    private Phone phone;

    @Before
    public void phone() {
        phone = Phone.of(Phone.application());
    }

    /**
     * The app is closed and no one is signed in, as the app's own sign-out leaves it
     * (BaseActivity.forceLogout): its singletons and stores outlive a test of the class.
     */
    @After
    public void closeAndSignOut() {
        phone.closeApp();
        AccountSession.getInstance().clearSession();
        LoginSessionManager.clearInstance();
        DeviceContainerManager.getInstance().releaseAll();
        MqttClientManager.getInstance().disconnect();
    }

    static LoginActivity signIn(Phone phone, String account, String password) {
        LoginActivity login = (LoginActivity) phone.top();
        ((EditText) login.findViewById(R.id.login_phonenumber)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        phone.run(2_000);
        return login;
    }

    // The terms prompt (the brand shows it only where LoginActivity's flavour gate lets it:
    // reached through the screen's own prompt method); decline closes the app, agree shows the
    // policy, agree again closes it for good
    @Test
    public void termsPromptDeclineClosesTheAppAgreeShowsThePolicyOnce() throws Exception {
        phone.launch();
        Method prompt = LoginActivity.class.getDeclaredMethod("handleNoNetwork");
        prompt.setAccessible(true);
        prompt.invoke(phone.runUntil(LoginActivity.class, 20_000));
        assertTrue(phone.shows("Terms of use"));
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_decline).performClick();
        phone.run(500);
        assertNull(phone.top());

        phone.launch();
        prompt.invoke(phone.runUntil(LoginActivity.class, 20_000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.prompt_agree).performClick();
        phone.run(500);
        assertTrue(phone.shows("We do not sell your data"));
        dialog.findViewById(R.id.prompt_agree).performClick();
        phone.run(500);
        assertFalse(dialog.isShowing());
        prompt.invoke(phone.top());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Sign in: an empty password, an unknown number, a wrong password, an account not
    // activated (its mail sent again), then the e-mail account to its robots
    @Test
    public void signInShowsEachErrorThenOpensTheRobotList() {
        phone.launch();
        LoginActivity login = phone.runUntil(LoginActivity.class, 20_000);
        signIn(phone, Phone.ACCOUNT, "");
        assertTrue(phone.shows(login.getString(R.string.alert_msg_input_account_password)));
        phone.answerDialog(true);
        signIn(phone, "13900001111", "whatever1");
        assertTrue(phone.shows(login.getString(R.string.account_not_register)));
        phone.answerDialog(true);
        signIn(phone, "13822223333", "wrong123");
        assertTrue(phone.shows(login.getString(R.string.message_login_error)));
        phone.answerDialog(true);
        int mails = ((List<?>) CloudServer.call("messagesTo", "sleepy@example.com")).size();
        signIn(phone, "sleepy@example.com", "sleepy12");
        assertTrue(phone.shows(login.getString(R.string.have_no_activate_email_and_resend)));
        assertEquals(mails + 1, ((List<?>) CloudServer.call("messagesTo", "sleepy@example.com")).size());
        phone.answerDialog(true);

        signIn(phone, Phone.ACCOUNT, Phone.PASSWORD);
        phone.runUntil(CenterDeviceActivity.class, 20_000);
        phone.run(2_000);
        assertTrue(phone.shows("Living room"));
    }

    // Another phone signs in to the same account (its login record on the broker), then a session
    // the cloud refuses: each ends at sign-in with its message (and the remembered account)
    @Test
    public void signedOutBySignInElsewhereAndByARefusedSession() {
        phone.launch();
        Activity login = phone.runUntil(LoginActivity.class, 20_000);
        signIn(phone, "13822223333", "phone123");
        phone.runUntil(CenterDeviceActivity.class, 20_000);
        phone.run(3_000);
        String topic = "users/" + CloudServer.call("userId", "13822223333") + "/login_app";
        // a sign-in there older than this one changes nothing; a newer one signs this phone out
        MqttBroker.call("publish", topic, "{\"login_id\":\"other-phone\",\"login_time\":\""
                + DateTime.now().minusHours(1) + "\"}", true);
        phone.run(1_500);
        assertTrue(phone.top() instanceof CenterDeviceActivity && !phone.shows(login.getString(R.string.message_mqtt_kick_out)));
        MqttBroker.call("publish", topic, "{\"login_id\":\"other-phone\",\"login_time\":\""
                + DateTime.now().plusSeconds(1) + "\"}", true);
        phone.run(2_000);
        assertTrue(phone.shows(login.getString(R.string.message_mqtt_kick_out)));
        // Back does not dismiss it: the user must answer it
        Dialog kickOut = ShadowDialog.getLatestDialog();
        kickOut.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        kickOut.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        phone.run(500);
        assertTrue(phone.shows(login.getString(R.string.message_mqtt_kick_out)));
        phone.answerDialog(true);
        phone.runUntil(LoginActivity.class, 5_000);
        assertTrue(phone.shows("13822223333"));

        signIn(phone, "13822223333", "phone123");
        phone.runUntil(CenterDeviceActivity.class, 20_000);
        CloudServer.call("expireAccessTokens", "13822223333");
        CloudServer.call("expireRefreshTokens", "13822223333");
        // back on the robot list from the menu, the list reloads
        phone.top().findViewById(R.id.toolbar_menu).performClick();
        phone.run(1_000);
        phone.pressBack();
        phone.run(2_000);
        assertTrue(phone.shows(login.getString(R.string.unauthorized_failed)));
        phone.answerDialog(true);
        phone.runUntil(LoginActivity.class, 5_000);
    }
}
