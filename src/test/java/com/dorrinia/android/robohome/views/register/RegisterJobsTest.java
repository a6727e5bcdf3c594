package com.dorrinia.android.robohome.views.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.mqtt.MqttClientManager;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.account.LoginSessionManager;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;
import standin.Phone;

/**
 * Sign-up by phone with an SMS code (this brand's sign-in screen offers the
 * e-mail sign-up: the phone one is reached by its own Intent), sign-up by e-mail with the
 * activation mail, and reading the terms and the privacy policy.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    /**
     * Reassigned before every test; the helpers and tests act on the app through it.
     */
    private Phone phone;

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
    }

    @Before
    public void phone() {
        phone = Phone.of(Phone.application());
        phone.launch();
        // Every test begins on the sign-in screen; this waits up to 20 s for LoginActivity to be
        // on top.
        phone.runUntil(LoginActivity.class, 20_000);
    }

    /** The app closed, no one signed in, as the app's sign-out leaves it (BaseActivity.forceLogout). */
    @After
    public void closeAndSignOut() {
        phone.closeApp();
        // Runs after the app is closed, so no screen is left using the session or connections
        // being cleared.
        AccountSession.getInstance().clearSession();
        LoginSessionManager.clearInstance();
        DeviceContainerManager.getInstance().releaseAll();
        MqttClientManager.getInstance().disconnect();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Callers assert right after tap, so this 1.5 s run is what gives the click's requests and
        // new screens time to finish.
        phone.run(1_500);
    }

    // A bad number, a wrong code and a short password are refused; then the account is
    // made with the SMS code and signed in on the robot list (with the support prompt)
    @Test
    public void registerByPhoneWithTheSmsCode() {
        // Started from whatever activity is on top, so the phone sign-up screen stacks above
        // sign-in.
        phone.top().startActivity(new Intent(phone.top(), RegisterActivity.class));
        RegisterActivity register = phone.runUntil(RegisterActivity.class, 2_000);
        // Seven digits is too short for a phone number, so no code is sent and only a toast
        // appears.
        type(register, R.id.register_phonenumber, "1390000");
        tap(register, R.id.register_send_verification);
        assertEquals(register.getString(R.string.message_wrong_phone), ShadowToast.getTextOfLatestToast());

        type(register, R.id.register_phonenumber, "13900004444");
        tap(register, R.id.register_send_verification);
        TextView resend = register.findViewById(R.id.register_send_verification);
        // Once a code is sent the button turns into a disabled countdown; matching 50 to 59 lets
        // the check hold whichever second the countdown shows after the tap's delay.
        assertTrue(resend.getText().toString().matches("5[0-9]") && !resend.isEnabled());
        String code = (String) CloudServer.call("lastCode", "13900004444");
        ((CheckBox) register.findViewById(R.id.register_agree_checkbox)).setChecked(true);
        // Always differs from the real code: "111111" if the code happens to be "000000",
        // otherwise "000000".
        type(register, R.id.register_verification, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.register_password, "pass1234");
        tap(register, R.id.register_btn);
        assertTrue(phone.shows(register.getString(R.string.message_wrong_verify_code)));
        phone.answerDialog(true);
        type(register, R.id.register_verification, code);
        // The code is right this time, so only the too-short password can cause the refusal.
        type(register, R.id.register_password, "pass");
        tap(register, R.id.register_btn);
        assertTrue(phone.shows(register.getString(R.string.message_wrong_password)));
        phone.answerDialog(true);
        // Neither refused attempt created an account.
        assertNull(CloudServer.call("userId", "13900004444"));

        type(register, R.id.register_password, "pass1234");
        tap(register, R.id.register_btn);
        phone.runUntil(CenterDeviceActivity.class, 10_000);
        // A finished sign-up lands signed in on the robot list, with the support prompt shown.
        assertTrue(phone.shows("Customer service"));
        assertEquals("pass1234", CloudServer.call("password", "13900004444"));
    }

    // Mismatched passwords and an address already used are refused; the new account gets
    // its activation mail, "log in" before the mail is opened says so, after it signs in
    @Test
    public void registerByEmailWithTheActivationMail() {
        tap(phone.top(), R.id.login_register_tv);
        EmailRegisterActivity register = phone.runUntil(EmailRegisterActivity.class, 2_000);
        ((CheckBox) register.findViewById(R.id.register_agree_checkbox)).setChecked(true);
        type(register, R.id.register_Email, "fresh@example.com");
        type(register, R.id.register_password, "fresh123");
        // Differs from the first password only in its last character.
        type(register, R.id.register_password_repeat, "fresh124");
        tap(register, R.id.register_btn);
        assertTrue(phone.shows(register.getString(R.string.message_password_not_match)));
        phone.answerDialog(true);
        type(register, R.id.register_Email, Phone.ACCOUNT);
        type(register, R.id.register_password_repeat, "fresh123");
        tap(register, R.id.register_btn);
        assertTrue(phone.shows(register.getString(R.string.message_error_account_already_exists)));
        phone.answerDialog(true);

        type(register, R.id.register_Email, "fresh@example.com");
        tap(register, R.id.register_btn);
        assertTrue(phone.shows("Activate your account"));
        // The activation mail carries the activation link.
        assertTrue(((String) CloudServer.call("lastMessage", "fresh@example.com")).contains("/accounts/activate"));
        tap(register, R.id.login_btn);
        assertTrue(phone.shows(register.getString(R.string.have_no_activate_email)));
        phone.answerDialog(true);
        // Acts as the user opening the link from the mail.
        assertTrue((Boolean) CloudServer.call("openActivationLink", "fresh@example.com"));
        tap(register, R.id.login_btn);
        phone.runUntil(CenterDeviceActivity.class, 10_000);
        assertTrue(phone.shows("Customer service"));
    }

    // The privacy policy from the sign-up screen's link, the terms from the phone sign-up's
    private static final String TERMS = "control robots that you own";

    @Test
    public void readTheTermsAndThePrivacyPolicy() {
        tap(phone.top(), R.id.login_register_tv);
        // The privacy link on the e-mail sign-up screen.
        tap(phone.runUntil(EmailRegisterActivity.class, 2_000), R.id.register_privacy);
        UserTermActivity page = phone.runUntil(UserTermActivity.class, 2_000);
        assertTrue(phone.shows(page.getString(R.string.menu_check_personal)) && phone.shows("We do not sell your data"));
        // The terms text must not show, so the page really is the policy and not the terms.
        assertFalse(phone.shows(TERMS));
        tap(page, R.id.common_title_back);

        phone.top().startActivity(new Intent(phone.top(), RegisterActivity.class));
        tap(phone.runUntil(RegisterActivity.class, 2_000), R.id.register_term);
        page = phone.runUntil(UserTermActivity.class, 2_000);
        assertTrue(phone.shows(page.getString(R.string.menu_check_userprotocol)) && phone.shows(TERMS));
    }
}
