package com.dorrinia.android.robohome.views.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import app.mqtt.MqttClientManager;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.account.LoginSessionManager;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;
import standin.Phone;

/**
 * Signing in with WeChat and linking a WeChat user to a phone account. This brand
 * hides the sign-in screen's WeChat entry (BrandConfig: isFeatureEnabled, isWeChatUnavailable),
 * so WeChat's answer comes as WeChat sends it after the user's consent: the Intent that starts
 * the app's WXEntryActivity with a fresh auth code (the request LoginViewModel.sendWeChatAuth
 * makes).
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatJobsTest {

    private Phone phone;

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
        CloudServer.call("addAccount", "13822220000", "linked12", "Has phone");
    }

    @Before
    public void phone() {
        phone = Phone.of(Phone.application());
        phone.launch();
        phone.runUntil(LoginActivity.class, 20_000);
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

    /** The WeChat user of the phone consents: WeChat answers the app with a sign-in code. */
    private void weChatSignIn(String nickname) {
        CloudServer.call("setWeChatUser", nickname, "FEMALE", "zh_CN");
        SendAuth.Req request = new SendAuth.Req();
        request.scope = "snsapi_userinfo";
        WXAPIFactory.createWXAPI(phone.top(), "NONE", true).sendReq(request);
        phone.run(2_000);
    }

    private void tap(int id) {
        phone.top().findViewById(id).performClick();
        phone.run(1_500);
    }

    // A WeChat user not linked yet goes to the link screen; a linked one to its robots
    @Test
    public void weChatSignInLinkedOrNot() {
        weChatSignIn("Lan");
        assertTrue(phone.top() instanceof ThirdPartyLoginActivity);
        assertTrue(phone.shows("not linked yet"));
        phone.pressBack();
        phone.runUntil(LoginActivity.class, 2_000);

        String unionId = (String) CloudServer.call("setWeChatUser", "Wei", "MALE", "zh_CN");
        CloudServer.call("linkWeChatUser", unionId, Phone.ACCOUNT);
        SendAuth.Req request = new SendAuth.Req();
        WXAPIFactory.createWXAPI(phone.top(), "NONE", true).sendReq(request);
        phone.runUntil(CenterDeviceActivity.class, 10_000);
        phone.run(2_000);
        assertTrue(phone.shows("Living room"));
    }

    // A new number needs the SMS code and a password (a short one refused), and gets the
    // WeChat photo; an existing number needs only the code sent to that account's phone
    @Test
    public void linkWeChatToANewPhoneAccountThenToAnExistingOne() {
        weChatSignIn("Mei");
        Activity link = phone.top();
        ((EditText) link.findViewById(R.id.thirdpartylogin_phonenumber)).setText("13855556666");
        link.findViewById(R.id.thirdpartylogin_verification).requestFocus();
        tap(R.id.thirdpartylogin_send_verification);
        assertTrue(link.findViewById(R.id.thirdpartylogin_password).isShown());
        assertTrue(phone.shows(link.getString(R.string.phone_has_not_register)));
        ((EditText) link.findViewById(R.id.thirdpartylogin_verification))
                .setText((String) CloudServer.call("lastCode", "13855556666"));
        ((EditText) link.findViewById(R.id.thirdpartylogin_password)).setText("mei");
        ((CheckBox) link.findViewById(R.id.thirdpartylogin_agree_checkbox)).setChecked(true);
        tap(R.id.thirdpartylogin_btn);
        assertTrue(phone.shows(link.getString(R.string.message_wrong_password)));
        phone.answerDialog(true);
        ((EditText) link.findViewById(R.id.thirdpartylogin_password)).setText("mei12345");
        tap(R.id.thirdpartylogin_btn);
        phone.runUntil(CenterDeviceActivity.class, 10_000);
        String userId = (String) CloudServer.call("userId", "13855556666");
        assertEquals(userId, CloudServer.call("weChatLinkedUserId"));
        assertEquals("mei12345", CloudServer.call("password", "13855556666"));
        assertTrue(((String) CloudServer.call("userJson", "13855556666")).contains("\"icon\":\"iVBOR"));

        tap(R.id.toolbar_menu);
        tap(R.id.header_logout_btn);
        phone.runUntil(LoginActivity.class, 5_000);
        weChatSignIn("Bo");
        link = phone.top();
        ((EditText) link.findViewById(R.id.thirdpartylogin_phonenumber)).setText("13822220000");
        link.findViewById(R.id.thirdpartylogin_verification).requestFocus();
        tap(R.id.thirdpartylogin_send_verification);
        assertFalse(link.findViewById(R.id.thirdpartylogin_password).isShown());
        ((EditText) link.findViewById(R.id.thirdpartylogin_verification))
                .setText((String) CloudServer.call("lastCode", "13822220000"));
        ((CheckBox) link.findViewById(R.id.thirdpartylogin_agree_checkbox)).setChecked(true);
        tap(R.id.thirdpartylogin_btn);
        phone.runUntil(CenterDeviceActivity.class, 10_000);
        assertEquals(CloudServer.call("userId", "13822220000"), CloudServer.call("weChatLinkedUserId"));
        assertEquals("linked12", CloudServer.call("password", "13822220000"));
    }
}
