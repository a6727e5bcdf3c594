package com.dorrinia.android.robohome.views.launch;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

/**
 * The app's start from its launcher: with no stored session the splash leads to the sign-in
 * screen; after the user has signed in there (against the cloud stand-in) and left the app, the
 * next start leads to the robot list.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
    }

    @Test
    public void startsAtSignInAndAfterASignInAtTheRobotList() {
        Phone phone = Phone.of(Phone.application());
        assertTrue(phone.launch() instanceof LaunchActivity);

        LoginActivity login = phone.runUntil(LoginActivity.class, 10_000);
        ((EditText) login.findViewById(R.id.login_phonenumber)).setText(Phone.ACCOUNT);
        ((EditText) login.findViewById(R.id.login_password)).setText(Phone.PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        phone.runUntil(CenterDeviceActivity.class, 20_000);
        phone.run(3_000);
        assertTrue(phone.shows("Living room"));

        // back twice leaves the app; its icon starts it again, with the session stored
        phone.pressBack();
        phone.pressBack();
        assertNull(phone.top());
        assertTrue(phone.launch() instanceof LaunchActivity);
        phone.runUntil(CenterDeviceActivity.class, 20_000);
        phone.run(3_000);
        assertTrue(phone.shows("Living room"));
    }
}
