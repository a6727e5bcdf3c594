package com.dorrinia.android.robohome.views.sharedevice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static standin.Phone.find;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.devices.device.DeviceActivity;
import com.dorrinia.android.robohome.views.devices.set.SetActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.views.menu.MenuActivity;

import org.robolectric.shadows.ShadowDialog;

import standin.CloudServer;
import standin.Phone;

/** What the tests do as the user: sign in, reach a robot's share screen, tap, type, read. */
final class SharePages {

    private SharePages() {
    }

    /** Launch → sign in as the account (signing out a stored session of another) → robot list. */
    static CenterDeviceActivity signIn(Phone phone, String account, String password) {
        phone.launch();
        for (int waited = 0; !(phone.top() instanceof LoginActivity); waited += 100) {
            if (phone.top() instanceof CenterDeviceActivity && waited > 3_000) {
                if (account.equals(AccountSession.getInstance().getAccount())) {
                    return (CenterDeviceActivity) phone.top();
                }
                tap(phone, phone.top().findViewById(R.id.toolbar_menu));
                tap(phone, phone.runUntil(MenuActivity.class, 5_000).findViewById(R.id.header_logout_btn));
            } else if (waited > 30_000) {
                throw new AssertionError("no sign-in screen");
            }
            phone.run(100);
        }
        LoginActivity login = phone.runUntil(LoginActivity.class, 10_000);
        type(login.findViewById(R.id.login_phonenumber), account);
        type(login.findViewById(R.id.login_password), password);
        tap(phone, login.findViewById(R.id.login_btn));
        CenterDeviceActivity center = phone.runUntil(CenterDeviceActivity.class, 20_000);
        phone.run(3_000);
        return center;
    }

    /** The robot list → swipe to the robot's card → its page → its settings. */
    static SetActivity openSettings(Phone phone, CenterDeviceActivity center, String robot) {
        RecyclerView cards = center.findViewById(R.id.recycle_devices);
        for (int i = 1; find(cards, robot) == null && i < cards.getAdapter().getItemCount(); i++) {
            cards.smoothScrollToPosition(i);
            phone.run(1_500);
        }
        View card = find(cards, robot);
        while (card != null && card.getId() != R.id.lambot_recyclerview_item_rl) {
            card = (View) card.getParent();
        }
        assertNotNull("no card of " + robot, card);
        tap(phone, card);
        tap(phone, phone.runUntil(DeviceActivity.class, 20_000).findViewById(R.id.device_set));
        SetActivity set = phone.runUntil(SetActivity.class, 10_000);
        phone.run(500);
        return set;
    }

    /** Sign in → the robot's settings → share (a row for its owner only). */
    static ShareDeviceActivity openShare(Phone phone, String account, String password, String robot) {
        tap(phone, openSettings(phone, signIn(phone, account, password), robot).findViewById(R.id.share_device));
        ShareDeviceActivity share = phone.runUntil(ShareDeviceActivity.class, 10_000);
        phone.run(1_500);
        return share;
    }

    /** The user taps a view that shows on screen (or in the dialog in front). */
    static void tap(Phone phone, View view) {
        assertNotNull("nothing to tap", view);
        assertTrue("not on screen: " + view, view.isShown());
        view.performClick();
        phone.run(500);
    }

    /** The user taps the view of the id on the screen in front. */
    static void tap(Phone phone, int id) {
        tap(phone, phone.top().findViewById(id));
    }

    static void type(View field, String text) {
        assertTrue("not on screen: " + field, field.isShown());
        ((EditText) field).setText(text);
    }

    /** The list row (ancestor of that id) showing the text on the screen in front. */
    static View row(Phone phone, String text, int rowId) {
        View view = find(phone.top().getWindow().getDecorView(), text);
        while (view != null && view.getId() != rowId) {
            view = (View) view.getParent();
        }
        assertNotNull("no row with " + text, view);
        return view;
    }

    /** The message of the dialog showing now, or null. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The dialog showing now. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        return dialog;
    }

    /** Whether the account uses the robot (owner, shared or trial). */
    static boolean uses(String deviceId, String account) {
        return (Boolean) CloudServer.call("isDeviceUser", deviceId, CloudServer.call("userId", account));
    }
}
