/*
 * Drives the settings menu through MenuSteps as a user would, then checks each choice against what
 * the screens show and what CloudServer, RobotStandIn and SystemInstaller record. Every test
 * starts with user.launch(), and most open the menu with user.menu(). closeApp runs after every
 * test, so the next test starts from a new launch, and Phone's services start once for the whole
 * class. Tests that change a kept choice (area unit, notification switch, language, signed-in
 * account) set it back before they end, because later launches read it. The private helpers at the
 * end read the help page's URL and the language list's rows for several tests.
 */
package com.dorrinia.android.robohome.views.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.views.register.EmailRegisterActivity;
import com.dorrinia.android.robohome.widgets.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import standin.CloudServer;
import standin.Phone;
import standin.RobotStandIn;
import standin.SystemInstaller;

/**
 * The app-settings jobs of the menu (robot list → toolbar_menu): area unit, notifications switch,
 * language, app update, help pages, about and contact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemInstaller.class)
public class SettingsJobsTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so each test gets its own MenuSteps
     * and phone.
     */
    private final MenuSteps user = new MenuSteps();

    /**
     * Runs once for the class, before any test launches the app, so the calls to CloudServer and
     * RobotStandIn have something to answer them.
     */
    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
    }

    /**
     * Runs after every test, whether it passed or failed, so the next launch does not begin on the
     * screen this test left behind.
     */
    @After
    public void closeApp() {
        user.phone.closeApp();
    }

    /**
     * The robots clean, then stop on a low battery. The robot list shows the first robot's area
     * rounded, first in m² and then in ft² after the unit is switched. The choice outlives a
     * relaunch, and the test switches back to meters at the end.
     */
    @Test
    public void theAreaUnitIsChosenAndTheRobotListFollowsIt() throws Exception {
        // the robots have cleaned a while, then gone back to charge: their area stays
        List<?> robots = (List<?>) CloudServer.call("deviceIds");
        // Every robot id the cloud returns starts a scheduled cleaning, so each robot gathers a
        // cleaned area during the 8 s run that follows.
        for (Object robot : robots) {
            RobotStandIn.call((String) robot, "startScheduledCleaning");
        }
        user.launch();
        user.phone.run(8_000);
        // A battery of 10.0 on every robot ends the cleaning. The area read afterwards from the
        // first robot's snapshot is the value the list must show.
        for (Object robot : robots) {
            RobotStandIn.call((String) robot, "setBattery", 10.0);
        }
        user.phone.run(3_000);
        double area = (Double) ((java.util.Map<?, ?>) RobotStandIn.call((String) robots.get(0), "snapshot")).get("area");
        assertEquals("m²", user.text(R.id.center_device_area_unit));
        // The list shows the area rounded to a whole number. For example, 12.4 m² is shown as
        // "12".
        assertEquals(String.valueOf(Math.round(area)), user.text(R.id.clean_area));

        user.menu();
        assertEquals("Square meters (m²)", user.text(R.id.text_unit_desc));
        // Opening the unit dialog and cancelling must leave meters selected. Only tapping one of
        // the unit rows changes the choice.
        user.tap(R.id.unit_relative);
        user.tapInDialog(R.id.unit_cancel);
        assertEquals("Square meters (m²)", user.text(R.id.text_unit_desc));
        user.tap(R.id.unit_relative);
        user.tapInDialog(R.id.text_unit_feet);
        assertEquals("Square feet (ft²)", user.text(R.id.text_unit_desc));
        // Back from the menu to the robot list, which after 3 s shows the area converted. For
        // example, 12.4 × 10.7639104 = 133.47, which is shown as "133".
        user.phone.pressBack();
        user.phone.run(3_000);
        assertEquals("ft²", user.text(R.id.center_device_area_unit));
        assertEquals(String.valueOf(Math.round(area * 10.7639104)), user.text(R.id.clean_area));

        // kept for the next start
        user.phone.closeApp();
        // After closeApp and a new launch the list still shows ft², so the unit is kept across a
        // relaunch.
        user.launch();
        assertEquals("ft²", user.text(R.id.center_device_area_unit));
        user.menu();
        user.tap(R.id.unit_relative);
        // Meters are chosen again, so later tests and launches start from m².
        user.tapInDialog(R.id.text_unit_meter);
        assertEquals("Square meters (m²)", user.text(R.id.text_unit_desc));
    }

    /**
     * The switch starts on, one tap turns it off, and the off state survives a relaunch. A second
     * tap turns it on again, which is the state later tests expect.
     */
    @Test
    public void theNotificationSwitchIsKeptAcrossLaunches() {
        user.launch();
        MenuActivity menu = user.menu();
        assertTrue(((SwitchButton) menu.findViewById(R.id.switch_slipbutton)).isChecked());
        user.tap(R.id.switch_relative);
        assertFalse(((SwitchButton) menu.findViewById(R.id.switch_slipbutton)).isChecked());
        user.phone.closeApp();
        user.launch();
        menu = user.menu();
        assertFalse(((SwitchButton) menu.findViewById(R.id.switch_slipbutton)).isChecked());
        user.tap(R.id.switch_relative);
        assertTrue(((SwitchButton) menu.findViewById(R.id.switch_slipbutton)).isChecked());
    }

    // Czech, Polish, then English again (and the guide in Polish)
    @Test
    public void theChosenLanguageComesBackOnTheScreens() throws Exception {
        // The language list is opened four times: once cancelled, then Czech, Polish and English
        // each confirmed with Done. Each confirmation must recreate the menu in the new language.
        user.launch();
        MenuActivity menu = user.menu();
        user.tap(R.id.set_language_relative);
        RecyclerView list = user.phone.runUntil(SetLanguageActivity.class, 5_000).findViewById(R.id.recycler_view_set_language);
        // The rows hold each language's native name in this order. Only English, the current
        // language, has its tick (iv_ok) visible.
        assertEquals(Arrays.asList("Čeština", "English", "Polski"), rows(list, R.id.text_language));
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE), checks(list));
        // picked but not confirmed: nothing changes
        row(list, 2).performClick();
        // Tapping Polski moves the tick to row 2 at once, but nothing is applied without Done.
        // Back returns to the same MenuActivity instance, still in English.
        user.phone.run(500);
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE), checks(list));
        user.tap(R.id.common_title_back);
        assertEquals(menu, user.phone.top());
        assertEquals("en", menu.getResources().getConfiguration().locale.getLanguage());

        // Čeština, then Polski: the menu in that language
        user.tap(R.id.set_language_relative);
        list = user.phone.runUntil(SetLanguageActivity.class, 5_000).findViewById(R.id.recycler_view_set_language);
        // Row 0 and then Done: a new MenuActivity replaces the old one, which is destroyed, and
        // the new one's locale and visible text are Czech.
        row(list, 0).performClick();
        user.phone.run(500);
        user.tap(R.id.text_done);
        MenuActivity again = user.phone.runUntil(MenuActivity.class, 5_000);
        assertFalse(again == menu);
        assertTrue(menu.isDestroyed());
        assertEquals("cs", again.getResources().getConfiguration().locale.getLanguage());
        assertTrue(user.phone.shows("Nápověda"));

        user.tap(R.id.set_language_relative);
        list = user.phone.runUntil(SetLanguageActivity.class, 5_000).findViewById(R.id.recycler_view_set_language);
        // Polish is chosen the same way, and helpPage then reports the guide URL for Polish. That
        // path has no trailing slash, unlike the English path in the help test.
        row(list, 2).performClick();
        user.phone.run(500);
        user.tap(R.id.text_done);
        again = user.phone.runUntil(MenuActivity.class, 5_000);
        assertEquals("pl", again.getResources().getConfiguration().locale.getLanguage());
        assertTrue(user.phone.shows("Pomoc"));
        assertEquals(System.getProperty("guide.url") + "/mount/delta_pl/user_guide", helpPage());

        user.tap(R.id.set_language_relative);
        list = user.phone.runUntil(SetLanguageActivity.class, 5_000).findViewById(R.id.recycler_view_set_language);
        // With Polish active, the description column names the three languages in Polish.
        assertEquals(Arrays.asList("Czeski", "Angielski", "Polski"), rows(list, R.id.text_language_desc));
        // Row 1 and Done bring English back, so the tests that follow see English screens.
        row(list, 1).performClick();
        user.phone.run(500);
        user.tap(R.id.text_done);
        again = user.phone.runUntil(MenuActivity.class, 5_000);
        assertEquals("en", again.getResources().getConfiguration().locale.getLanguage());
        assertTrue(user.phone.shows("Help"));
    }

    @Test
    public void theUpdateCheckFindsNoneOrDownloadsTheNewReleaseForTheInstaller() throws Exception {
        // The check-update row is hidden, yet tapping it still runs its handler, and the first
        // check finds nothing newer. The cloud is then given a release three times: first it is
        // only offered with Later, then the download is refused storage permission, and finally it
        // is granted, downloaded and handed to SystemInstaller.
        user.launch();
        MenuActivity menu = user.menu();
        // the brand hides the row (BrandConfig.isFeatureEnabled); its handler is the check
        assertEquals(View.GONE, menu.findViewById(R.id.checkupdate_relative).getVisibility());
        user.tap(R.id.checkupdate_relative);
        assertTrue(user.phone.shows("You have the latest version of the app."));
        user.answer(AlertDialog.BUTTON_POSITIVE);

        // A 300,000-byte package whose bytes cycle through all 256 values. Comparing it with what
        // SystemInstaller committed catches lost, repeated or reordered data.
        byte[] apk = new byte[300_000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        // a release this version (151) still satisfies: offered with Later, not forced
        CloudServer.call("setLatestApp", "HERON", 152, "2.1.4", 151, "Faster maps", apk);
        // With 151 as the fourth value, the offer shows the Later button, and the negative button
        // closes it without any download.
        user.tap(R.id.checkupdate_relative);
        assertTrue(user.phone.shows(menu.getString(R.string.button_update_later)));
        user.answer(AlertDialog.BUTTON_NEGATIVE);
        // The same release with 140 as the fourth value. This time the dialog shows the version
        // name "2.1.4" and the notes text.
        CloudServer.call("setLatestApp", "HERON", 152, "2.1.4", 140, "Faster maps", apk);
        // the download asks for storage: refused, nothing is downloaded
        user.tap(R.id.checkupdate_relative);
        assertTrue(user.phone.shows("2.1.4"));
        assertTrue(user.phone.shows("Faster maps"));
        user.answer(AlertDialog.BUTTON_POSITIVE);
        // The positive button asks for storage permission. Refusing it shows the
        // storage-permission toast, and no download dialog follows.
        user.phone.answerPermissions(false);
        assertEquals(menu.getString(R.string.setting_open_storage_permission), ShadowToast.getTextOfLatestToast());
        user.tap(R.id.checkupdate_relative);
        user.answer(AlertDialog.BUTTON_POSITIVE);
        // On a second try with permission granted, the download dialog appears.
        user.phone.answerPermissions(true);
        assertTrue(user.phone.shows("Downloading the new version"));
        // The progress dialog is the latest dialog shown. Within 3 s it reaches 100 and closes,
        // and the install prompt takes its place.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        user.phone.run(3_000);
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertTrue(user.phone.shows("The update has been downloaded. Install it now?"));
        // After the install prompt is accepted and 1 s passes, SystemInstaller holds exactly the
        // package bytes. The last intent sent out of the app has the confirm-install action.
        user.answer(AlertDialog.BUTTON_POSITIVE);
        user.phone.run(1_000);
        assertTrue(Arrays.equals(apk, SystemInstaller.committed));
        assertEquals(SystemInstaller.CONFIRM_INSTALL, last(user.phone.outsideIntents()).getAction());
    }

    // The user guide from the guide host; while the host does not answer, the not-found
    // panel, and Try again loads the guide once it answers
    @Test
    public void theHelpPageShowsTheGuideAndTryAgainLoadsItOnceTheHostAnswers() throws Exception {
        // While the host answers, helpPage must show the guide, and the guide URL is also fetched
        // directly to check the page the host serves. The web host is then stopped and the help
        // screen opened again.
        user.launch();
        user.menu();
        String guide = System.getProperty("guide.url") + "/mount/delta/user_guide/";
        assertEquals(guide, helpPage());
        // The \A delimiter makes next() return the whole stream as one token, so contains searches
        // the entire page.
        try (Scanner page = new Scanner(new URL(guide).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("User guide"));
        }
        assertTrue(user.phone.top() instanceof MenuActivity);

        CloudServer.call("stopWeb");
        // stopped stays true until startWeb has run inside the try. If an assertion fails first,
        // finally restarts the host, so later tests do not find it down.
        boolean stopped = true;
        try {
            user.tap(R.id.help_relative);
            HelpActivity help = user.phone.runUntil(HelpActivity.class, 5_000);
            user.phone.run(2_000);
            WebView page = help.findViewById(R.id.menuhelp_webview);
            // With the host down, after 2 s the not-found panel is visible, the WebView is hidden
            // and last loaded about:blank, and the progress dialog is closed.
            assertEquals(View.VISIBLE, help.findViewById(R.id.help_notfound_relative).getVisibility());
            assertEquals(View.GONE, page.getVisibility());
            assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
            assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
            CloudServer.call("startWeb");
            stopped = false;
            // With the host back, Try again hides the panel, shows the WebView and loads the guide
            // URL, all without leaving HelpActivity.
            user.tap(R.id.help_notfound_btn);
            assertEquals(View.GONE, help.findViewById(R.id.help_notfound_relative).getVisibility());
            assertEquals(View.VISIBLE, page.getVisibility());
            assertEquals(guide, shadowOf(page).getLastLoadedUrl());
        } finally {
            if (stopped) {
                CloudServer.call("startWeb");
            }
        }
    }

    @Test
    public void aboutShowsTheVersionAndSupport() {
        // The about screen shows the version name followed by the version code in brackets, and
        // the support line. Back returns to the menu.
        user.launch();
        user.menu();
        user.tap(R.id.about_relative);
        user.phone.runUntil(AboutActivity.class, 5_000);
        assertEquals("Version 2.1.3(151)", user.text(R.id.about_version));
        assertEquals("Support: support@vendor.example", user.text(R.id.about_support));
        user.tap(R.id.common_title_back);
        assertTrue(user.phone.top() instanceof MenuActivity);
    }

    @Test
    public void supportIsContactedFromTheMenuAndFromThePromptAfterSigningUp() throws Exception {
        // The contact screen is checked first. Then the user signs out, registers a new e-mail
        // account, activates it through CloudServer and signs in, which must bring up the support
        // prompt over the robot list.
        user.launch();
        user.menu();
        user.tap(R.id.contact_relative);
        user.phone.runUntil(ContactCustomerActivity.class, 5_000);
        assertTrue(user.phone.shows("Write to our support team by e-mail"));
        assertTrue(user.phone.shows("official account in WeChat"));
        user.tap(R.id.common_title_back);

        // a new user: signs up by e-mail, activates, signs in and gets the support prompt
        user.tap(R.id.header_logout_btn);
        user.phone.runUntil(LoginActivity.class, 10_000);
        user.tap(R.id.login_register_tv);
        EmailRegisterActivity register = user.phone.runUntil(EmailRegisterActivity.class, 5_000);
        ((CheckBox) register.findViewById(R.id.register_agree_checkbox)).setChecked(true);
        ((EditText) register.findViewById(R.id.register_Email)).setText("newcomer@example.com");
        ((EditText) register.findViewById(R.id.register_password)).setText("newcomer1");
        ((EditText) register.findViewById(R.id.register_password_repeat)).setText("newcomer1");
        user.tap(R.id.register_btn);
        // openActivationLink must return true for the new address before the sign-in that follows
        // is tried.
        assertTrue((Boolean) CloudServer.call("openActivationLink", "newcomer@example.com"));
        user.tap(R.id.login_btn);
        user.phone.runUntil(CenterDeviceActivity.class, 10_000);
        assertTrue(user.phone.shows("Customer service"));
        user.tapInDialog(R.id.btn_prompt_contact);
        // The prompt's contact button sends an intent out of the app that carries another intent
        // in EXTRA_INTENT. That inner intent must be a SENDTO to the support mailto address.
        Intent mail = last(user.phone.outsideIntents()).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@vendor.example", mail.getDataString());
        user.tapInDialog(R.id.btn_prompt_close);
        // Closing the prompt removes it from the screen.
        assertFalse(user.phone.shows("Customer service"));

        // signed out again: the other tests sign in with the seeded account
        user.menu();
        // The menu's logout must reach LoginActivity within 10 s.
        user.tap(R.id.header_logout_btn);
        user.phone.runUntil(LoginActivity.class, 10_000);
    }

    // ---------------------------------------------------------------- the user's steps

    /**
     * Opens the help page from the menu: the guide host answers, so the WebView shows the page the
     * app picks (returned) and the not-found panel stays hidden; back from the guide's home page.
     */
    private String helpPage() {
        // Waits 2 s after HelpActivity appears so the page can load before the panel and the
        // WebView are checked.
        user.tap(R.id.help_relative);
        HelpActivity help = user.phone.runUntil(HelpActivity.class, 5_000);
        user.phone.run(2_000);
        WebView page = help.findViewById(R.id.menuhelp_webview);
        assertEquals(View.GONE, help.findViewById(R.id.help_notfound_relative).getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        // The URL last loaded into the WebView is the page the app picked. It is read before back
        // is pressed.
        String url = shadowOf(page).getLastLoadedUrl();
        // back: the app asks the page whether it is at its home, which it is
        user.phone.pressBack();
        // Back makes the app evaluate JavaScript in the page. Answering its callback with "true"
        // makes back leave the help screen, because the page reports it is at its home.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        user.phone.run(1_000);
        return url;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row without a bound holder, and reading
     * itemView would then throw.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Collects the text of the given view id from every adapter row, in adapter order. For
     * text_language in English this gives ["Čeština", "English", "Polski"].
     */
    private static List<String> rows(RecyclerView list, int id) {
        String[] texts = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = ((TextView) row(list, i).findViewById(id)).getText().toString();
        }
        return Arrays.asList(texts);
    }

    /**
     * Collects the visibility of each row's tick in adapter order. For example, [GONE, VISIBLE,
     * GONE] means the second row is the current language.
     */
    private static List<Integer> checks(RecyclerView list) {
        Integer[] visibility = new Integer[list.getAdapter().getItemCount()];
        for (int i = 0; i < visibility.length; i++) {
            visibility[i] = row(list, i).findViewById(R.id.iv_ok).getVisibility();
        }
        return Arrays.asList(visibility);
    }

    /**
     * Returns the last element, and throws IndexOutOfBoundsException on an empty list, for example
     * when no intent was sent out of the app.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
