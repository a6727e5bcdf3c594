package com.dorrinia.android.robohome.views.menu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import app.cloud.CloudClient;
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

import java.util.List;

import standin.CloudServer;
import standin.MqttBroker;
import standin.Phone;

/** Signing out, and deleting the account, from the menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private Phone phone;

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
    }

    @Before
    public void phone() {
        phone = Phone.of(Phone.application());
    }

    /** The app closed, no one signed in, as the app's sign-out leaves it (BaseActivity.forceLogout). */
    @After
    public void closeAndSignOut() {
        phone.closeApp();
        AccountSession.getInstance().clearSession();
        LoginSessionManager.clearInstance();
        DeviceContainerManager.getInstance().releaseAll();
        MqttClientManager.getInstance().disconnect();
    }

    private void tap(int id) {
        phone.top().findViewById(id).performClick();
        phone.run(1_500);
    }

    private void signIn(String account, String password) {
        phone.launch();
        Activity login = phone.runUntil(LoginActivity.class, 20_000);
        ((EditText) login.findViewById(R.id.login_phonenumber)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        tap(R.id.login_btn);
        phone.runUntil(CenterDeviceActivity.class, 10_000);
        phone.run(3_000);
    }

    // Sign out: the token is revoked, the broker connection closed, the account stays in
    // the sign-in field, and the next start asks to sign in
    @Test
    public void signOutRevokesTheSessionAndTheNextStartAsksToSignIn() {
        signIn(Phone.ACCOUNT, Phone.PASSWORD);
        String userId = (String) CloudServer.call("userId", Phone.ACCOUNT);
        String token = CloudClient.getInstance().getRefreshMoshi().accessToken;
        assertTrue(((List<?>) MqttBroker.call("connectedUsers")).contains(userId));
        tap(R.id.toolbar_menu);
        tap(R.id.header_logout_btn);
        phone.runUntil(LoginActivity.class, 5_000);
        assertTrue(phone.shows(Phone.ACCOUNT));
        assertNull(CloudServer.call("userIdOfToken", token));
        phone.run(1_000);
        assertFalse(((List<?>) MqttBroker.call("connectedUsers")).contains(userId));

        phone.closeApp();
        phone.launch();
        phone.runUntil(LoginActivity.class, 20_000);
    }

    // Delete the account: cancel keeps it; confirmed, it is gone from the cloud with its
    // robot, its broker connection is closed, signing in with it again says it is not registered,
    // and Back from sign-in leaves the app
    @Test
    public void deleteTheAccountAfterConfirming() {
        CloudServer.call("addAccount", "13866667777", "leave123", "Leaving");
        String deviceId = (String) CloudServer.call("addDevice", null, "Garage", Phone.MANUFACTURER, Phone.MODEL,
                "1.9.0", "13866667777");
        String userId = (String) CloudServer.call("userId", "13866667777");
        signIn("13866667777", "leave123");
        tap(R.id.toolbar_menu);
        tap(R.id.relative_delete_account);
        DeleteAccountActivity delete = phone.runUntil(DeleteAccountActivity.class, 2_000);
        tap(R.id.btn_delete_account);
        phone.answerDialog(false);
        phone.run(1_000);
        assertTrue(phone.top() == delete && userId.equals(CloudServer.call("userId", "13866667777")));

        tap(R.id.btn_delete_account);
        assertTrue(phone.shows(delete.getString(R.string.activity_delete_account_dialog_message)));
        phone.answerDialog(true);
        Activity login = phone.runUntil(LoginActivity.class, 5_000);
        assertNull(CloudServer.call("userId", "13866667777"));
        assertFalse((Boolean) CloudServer.call("isDeviceUser", deviceId, userId));
        phone.run(1_000);
        assertFalse(((List<?>) MqttBroker.call("connectedUsers")).contains(userId));

        ((EditText) login.findViewById(R.id.login_password)).setText("leave123");
        tap(R.id.login_btn);
        assertTrue(phone.shows(login.getString(R.string.account_not_register)));
        phone.answerDialog(true);
        // Back from sign-in leaves the app: none of the deleted account's screens is beneath it
        phone.pressBack();
        assertNull(phone.top());
    }
}
