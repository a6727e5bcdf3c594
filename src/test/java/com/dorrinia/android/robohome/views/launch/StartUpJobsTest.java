package com.dorrinia.android.robohome.views.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.manager.AdConfigManager;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import standin.CloudServer;
import standin.Phone;

/**
 * The start from a stored session (accepted or refused by the cloud), and the splash
 * ad a later start shows from the config an earlier start stored.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpJobsTest {

    private Phone phone;

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
        CloudServer.call("addAccount", "13811112222", "start123", "Starter");
        CloudServer.call("addDevice", null, "Kitchen", Phone.MANUFACTURER, Phone.MODEL, "1.9.0", "13811112222");
    }

    @Before
    public void phone() {
        phone = Phone.of(Phone.application());
    }

    @After
    public void close() {
        phone.closeApp();
    }

    /**
     * Android ended the app's process in the background: the next start builds the ad manager
     * anew, which reads the ad config from the store (the Realm stand-in keeps its data for the
     * JVM, as the phone keeps the Realm file). The manager reads the store once per process.
     */
    private static void newProcess() throws ReflectiveOperationException {
        Field instance = AdConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    // A start with the stored session opens the robot list; once the cloud refuses it, the
    // start leads to sign-in with the message
    @Test
    public void storedSessionStartsAtTheRobotListARefusedOneAtSignIn() {
        phone.launch();
        LoginActivity login = phone.runUntil(LoginActivity.class, 20_000);
        ((EditText) login.findViewById(R.id.login_phonenumber)).setText("13811112222");
        ((EditText) login.findViewById(R.id.login_password)).setText("start123");
        login.findViewById(R.id.login_btn).performClick();
        phone.runUntil(CenterDeviceActivity.class, 20_000);
        phone.closeApp();

        phone.launch();
        phone.runUntil(CenterDeviceActivity.class, 20_000);
        phone.run(2_000);
        assertTrue(phone.shows("Kitchen"));
        phone.closeApp();

        CloudServer.call("expireRefreshTokens", "13811112222");
        phone.launch();
        login = phone.runUntil(LoginActivity.class, 20_000);
        phone.run(500);
        assertTrue(phone.shows(login.getString(R.string.unauthorized_failed)));
    }

    // A first start only stores the ad; the next process shows it with its countdown, and
    // skip leads on; tapped, it leads on and opens its link in the browser
    @Test
    public void splashAdOfAnEarlierStartSkippedOrTapped() throws ReflectiveOperationException {
        phone.launch();
        phone.runUntil(LoginActivity.class, 20_000);
        phone.run(2_000);
        phone.closeApp();
        newProcess();

        LaunchActivity splash = (LaunchActivity) phone.launch();
        phone.run(2_000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.image_ad).getVisibility());
        assertTrue(((TextView) splash.findViewById(R.id.text_skip_ad)).getText().toString().matches("[1-5]"));
        splash.findViewById(R.id.text_skip_ad).performClick();
        phone.runUntil(LoginActivity.class, 1_000);
        assertTrue(phone.outside().isEmpty());
        phone.closeApp();

        splash = (LaunchActivity) phone.launch();
        phone.run(2_000);
        splash.findViewById(R.id.image_ad).performClick();
        phone.runUntil(LoginActivity.class, 1_000);
        assertEquals(1, phone.outside().size());
        assertTrue(phone.outside().get(0).startsWith("https://shop.example/heron"));
    }

    // The stored ad's image never arrived (the resource host did not serve its file): the next
    // start goes on to sign-in without it
    @Test
    public void splashAdWhoseImageNeverArrivedIsLeftOut() throws ReflectiveOperationException {
        CloudServer.call("holdViewPage", "splash_us.png", true);
        try {
            // a coming ad changes the config, so this start stores it again with the file to fetch
            CloudServer.call("addAd", "tesla", "splash", "image",
                    "2098-01-01T00:00:00.000+0000", "2099-01-01T00:00:00.000+0000");
            newProcess();
            phone.launch();
            phone.runUntil(LoginActivity.class, 20_000);
            phone.run(2_000);
            phone.closeApp();
            newProcess();

            phone.launch();
            phone.runUntil(LoginActivity.class, 20_000);
        } finally {
            CloudServer.call("holdViewPage", "splash_us.png", false);
            newProcess();
        }
    }
}
