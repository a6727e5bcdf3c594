package com.dorrinia.android.robohome.views.resetpwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudServer;
import standin.Phone;

/** A new password by SMS code or by e-mail link, then signing in with it. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordJobsTest {

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
        CloudServer.call("addAccount", "13833334444", "old12345", "Forgetful");
        CloudServer.call("addAccount", "forgetful@example.com", "old12345", "Forgetful too");
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void tap(Phone phone, int id) {
        // Acts on phone.top(), so it follows the app from screen to screen without holding an
        // activity.
        phone.top().findViewById(id).performClick();
        phone.run(1_500);
    }

    private static String dialogText() {
        // Reads the message view of the most recent dialog, so stale dialogs must be answered
        // first.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void signIn(Phone phone, String account, String password) {
        // Needs the app on or heading to the sign-in screen within 5 s, and fails unless the robot
        // list opens within 10 s.
        Activity login = phone.runUntil(LoginActivity.class, 5_000);
        type(login, R.id.login_phonenumber, account);
        type(login, R.id.login_password, password);
        tap(phone, R.id.login_btn);
        phone.runUntil(CenterDeviceActivity.class, 10_000);
    }

    // An unknown account and a wrong code are refused; the SMS code sets the new password,
    // which signs in; an e-mail account gets a link whose page sets the new one
    @Test
    public void resetByTheSmsCodeThenByTheMailLink() {
        Phone phone = Phone.of(Phone.application());
        phone.launch();
        phone.runUntil(LoginActivity.class, 20_000);
        tap(phone, R.id.login_forgetpwd_tv);
        Activity reset = phone.runUntil(ResetSendVerificationActivity.class, 2_000);
        // A number with no account, so the cloud refuses to send a code.
        type(reset, R.id.reset_account, "13899990000");
        tap(phone, R.id.reset_verifybtn);
        assertEquals(reset.getString(R.string.account_not_register), dialogText());
        phone.answerDialog(true);

        type(reset, R.id.reset_account, "13833334444");
        tap(phone, R.id.reset_verifybtn);
        String code = (String) CloudServer.call("lastCode", "13833334444");
        type(reset, R.id.reset_newpwd, "new12345");
        type(reset, R.id.reset_confirmpwd, "new12345");
        // Always differs from the sent code, so only the code is wrong.
        type(reset, R.id.reset_verification, code.equals("000000") ? "111111" : "000000");
        tap(phone, R.id.resetpwd_done_btn);
        assertEquals(reset.getString(R.string.message_wrong_verify_code), dialogText());
        phone.answerDialog(true);
        type(reset, R.id.reset_verification, code);
        tap(phone, R.id.resetpwd_done_btn);
        assertEquals(reset.getString(R.string.message_reset_password_done), dialogText());
        phone.answerDialog(true);
        // The cloud now holds the new password, not "old12345".
        assertEquals("new12345", CloudServer.call("password", "13833334444"));
        signIn(phone, "13833334444", "new12345");

        // signed out from the menu, the e-mail account's reset
        tap(phone, R.id.toolbar_menu);
        tap(phone, R.id.header_logout_btn);
        phone.runUntil(LoginActivity.class, 5_000);
        tap(phone, R.id.login_forgetpwd_tv);
        reset = phone.runUntil(ResetSendVerificationActivity.class, 2_000);
        type(reset, R.id.reset_account, "forgetful@example.com");
        tap(phone, R.id.reset_verifybtn);
        // An e-mail account gets a reset mail rather than an SMS code, so no code fields are used.
        assertEquals(reset.getString(R.string.send_email_reset_pwd), dialogText());
        phone.answerDialog(true);
        phone.runUntil(LoginActivity.class, 2_000);
        // Acts as the user setting "mail1234" on the mail link's page.
        assertTrue((Boolean) CloudServer.call("resetPasswordFromMail", "forgetful@example.com", "mail1234"));
        signIn(phone, "forgetful@example.com", "mail1234");
    }
}
