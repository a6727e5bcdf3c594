package com.dorrinia.android.robohome.views.devices.set;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.Phone.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.devices.device.DeviceActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Phone;

/** What the settings-page tests do as the user: reach a robot's settings, tap, answer dialogs, wait. */
final class SetPages {

    private SetPages() {
    }

    /** Launch → sign in (or the stored session) → robot list → the robot's page → its settings button. */
    static SetActivity openSettings(Phone phone, String robot) {
        phone.launch();
        // the splash leads to the sign-in screen, or with a stored session to the robot list
        for (int i = 0; i < 200 && !(phone.top() instanceof LoginActivity || phone.top() instanceof CenterDeviceActivity); i++) {
            phone.run(100);
        }
        Activity front = phone.top();
        if (front instanceof LoginActivity) {
            phone.run(500);
            ((EditText) front.findViewById(R.id.login_phonenumber)).setText(Phone.ACCOUNT);
            ((EditText) front.findViewById(R.id.login_password)).setText(Phone.PASSWORD);
            front.findViewById(R.id.login_btn).performClick();
        }
        CenterDeviceActivity center = phone.runUntil(CenterDeviceActivity.class, 20_000);
        View cell = null;
        for (int i = 0; i < 100 && cell == null; i++) {
            // the list shows one card at a time: the user swipes to the robot's card
            List<RecyclerView> lists = views(center.getWindow().getDecorView(), RecyclerView.class);
            RecyclerView list = lists.isEmpty() ? null : lists.get(0);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.scrollToPosition(i % list.getAdapter().getItemCount());
            }
            phone.run(250);
            View name = find(center.getWindow().getDecorView(), robot);
            for (View v = name; v != null && cell == null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getId() == R.id.lambot_recyclerview_item_rl) {
                    cell = v;
                }
            }
        }
        assertNotNull("no card of " + robot, cell);
        // the card opens the robot once its robot is heard from (not offline)
        phone.run(2_000);
        cell.performClick();
        DeviceActivity device = phone.runUntil(DeviceActivity.class, 20_000);
        phone.run(1_000);
        device.findViewById(R.id.device_set).performClick();
        SetActivity set = phone.runUntil(SetActivity.class, 10_000);
        phone.run(1_000);
        return set;
    }

    /** The views of the type under a view, in layout order. */
    static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Taps the view of the id on the screen in front. */
    static void tap(Phone phone, int id) {
        View view = phone.top().findViewById(id);
        assertNotNull("no view " + id + " on " + phone.top().getClass().getSimpleName(), view);
        view.performClick();
        phone.run(300);
    }

    /** Taps the entry holding the text in the popup window (menu, action sheet) showing now. */
    static void tapPopupEntry(Phone phone, String text) {
        PopupWindow popup = shadowOf(Phone.application()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        View entry = find(content, text);
        assertNotNull("no entry " + text, entry);
        for (View v = entry; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                phone.run(300);
                return;
            }
        }
        entry.performClick();
        phone.run(300);
    }

    /** Turns a wheel (NumberPicker) to a value, as the user's scroll does. */
    static void turn(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        wheel.setValue(value);
        NumberPicker.OnValueChangeListener listener = shadowOf(wheel).getOnValueChangeListener();
        if (listener != null) {
            listener.onValueChange(wheel, old, value);
        }
    }

    /** Drags a seek bar to a progress and lets go. */
    static void drag(Phone phone, SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        phone.run(300);
    }

    /** Taps a view of the dialog showing now (a sheet of the app's own layout). */
    static void tapDialogView(Phone phone, int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View view = dialog.findViewById(id);
        assertNotNull("no view " + id + " in the dialog", view);
        view.performClick();
        phone.run(300);
    }

    /** Taps the entry holding the text in the dialog showing now. */
    static void tapDialogText(Phone phone, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View entry = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no entry " + text + " in the dialog", entry);
        entry.performClick();
        phone.run(300);
    }

    /** The message of the dialog showing now, or null. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog showing now. */
    static void answer(Phone phone, int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        ((AlertDialog) dialog).getButton(which).performClick();
        phone.run(300);
    }
}
