package com.dorrinia.android.robohome.views.devicecenter;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.views.menu.MenuActivity;

import org.robolectric.shadows.ShadowDialog;

import standin.Phone;

/** What the tests do on the robot list as its user: sign in, swipe the cards, read them. */
final class ListScreen {

    private ListScreen() {
    }

    /** Starts the app and signs in with the account (signing out whoever the stored session has). */
    static CenterDeviceActivity signIn(Phone phone, String account, String password) {
        phone.launch();
        for (int waited = 0; !(phone.top() instanceof LoginActivity); waited += 100) {
            if (phone.top() instanceof CenterDeviceActivity && waited > 3_000) {
                phone.top().findViewById(R.id.toolbar_menu).performClick();
                phone.runUntil(MenuActivity.class, 5_000).findViewById(R.id.header_logout_btn).performClick();
            } else if (waited > 30_000) {
                throw new AssertionError("no sign-in screen");
            }
            phone.run(100);
        }
        LoginActivity login = phone.runUntil(LoginActivity.class, 10_000);
        ((EditText) login.findViewById(R.id.login_phonenumber)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        CenterDeviceActivity center = phone.runUntil(CenterDeviceActivity.class, 20_000);
        phone.run(3_000);
        return center;
    }

    static RecyclerView cards(Activity center) {
        return center.findViewById(R.id.recycle_devices);
    }

    /** The card at the position as bound on screen, or null when it is not laid out. */
    static DeviceCellView card(Activity center, int position) {
        RecyclerView.ViewHolder holder = cards(center).findViewHolderForAdapterPosition(position);
        return holder == null ? null : (DeviceCellView) holder.itemView;
    }

    /** The user swipes the pager (right to left) until the card at position is in front. */
    static void swipeTo(Phone phone, Activity center, int position) {
        RecyclerView pager = cards(center);
        LinearLayoutManager layout = (LinearLayoutManager) pager.getLayoutManager();
        for (int tries = 0; layout.findFirstVisibleItemPosition() < position && tries < 30; tries++) {
            float y = pager.getHeight() / 2f;
            float from = pager.getWidth() * 0.8f;
            long down = SystemClock.uptimeMillis();
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
            for (int i = 1; i <= 10; i++) {
                pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i,
                        MotionEvent.ACTION_MOVE, from - pager.getWidth() * 0.06f * i, y, 0));
            }
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP,
                    from - pager.getWidth() * 0.6f, y, 0));
            phone.run(1_000);
        }
    }

    /** The message of the dialog in front, or null. */
    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }
}
