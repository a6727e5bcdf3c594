package com.dorrinia.android.robohome.views.devices.device;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static standin.Phone.find;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.devices.maps.MapTransformView;
import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.views.login.LoginActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.Phone;

/** What the control-page tests do as the user: open a robot's page, tap its controls, wait, read it. */
final class DevicePages {

    private DevicePages() {
    }

    /** Launch → sign in (or the stored session) → robot list → the robot's card → its control page. */
    static DeviceActivity openRobot(Phone phone, String robot) {
        return openCard(phone, robotList(phone), robot);
    }

    /** Launch → sign in (or the stored session) → the robot list. */
    static CenterDeviceActivity robotList(Phone phone) {
        phone.launch();
        Activity front = phone.top();
        for (int waited = 0; !(front instanceof LoginActivity || front instanceof CenterDeviceActivity) && waited < 20_000; waited += 100) {
            front = phone.run(100);
        }
        if (front instanceof LoginActivity) {
            ((EditText) front.findViewById(R.id.login_phonenumber)).setText(Phone.ACCOUNT);
            ((EditText) front.findViewById(R.id.login_password)).setText(Phone.PASSWORD);
            front.findViewById(R.id.login_btn).performClick();
        }
        CenterDeviceActivity center;
        try {
            center = phone.runUntil(CenterDeviceActivity.class, 20_000);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; dialog: " + dialogText() + "; " + texts(phone.top().getWindow().getDecorView()));
        }
        return center;
    }

    /** On the robot list: the user swipes to the robot's card and taps it. */
    static DeviceActivity openCard(Phone phone, CenterDeviceActivity center, String robot) {
        View cell = null;
        for (int i = 0; i < 100 && cell == null; i++) {
            // the list shows one card at a time: the user swipes to the robot's card
            RecyclerView list = first(center.getWindow().getDecorView(), RecyclerView.class);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.scrollToPosition(i % list.getAdapter().getItemCount());
            }
            phone.run(250);
            for (View v = find(center.getWindow().getDecorView(), robot); v != null && cell == null;
                    v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getId() == R.id.lambot_recyclerview_item_rl) {
                    cell = v;
                }
            }
        }
        assertNotNull("no card of " + robot, cell);
        // the card opens the robot once its robot is heard from (not offline): the user taps again
        DeviceActivity device = null;
        for (int attempt = 0; device == null; attempt++) {
            phone.run(2_000);
            if (dialogText() != null) {
                phone.answerDialog(true);
            }
            cell.performClick();
            try {
                device = phone.runUntil(DeviceActivity.class, attempt < 3 ? 8_000 : 20_000);
            } catch (AssertionError notYet) {
                if (attempt >= 3) {
                    throw notYet;
                }
            }
        }
        phone.run(3_000);
        return device;
    }

    /** The first view of the type under a view, or null. */
    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown view of the id on the screen in front. */
    static void tap(Phone phone, int id) {
        View view = phone.top().findViewById(id);
        assertNotNull("no view " + name(id) + " on " + phone.top().getClass().getSimpleName(), view);
        assertTrue(name(id) + " is not shown", view.isShown());
        // a view that takes no taps (setClickable(false)) does nothing under the finger
        if (view.isClickable()) {
            view.performClick();
        }
        phone.run(400);
    }

    static String name(int id) {
        return Phone.application().getResources().getResourceEntryName(id);
    }

    /** The message of the dialog showing now, or null. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        if (dialog instanceof android.app.ProgressDialog) {
            return String.valueOf(org.robolectric.Shadows.shadowOf((android.app.ProgressDialog) dialog).getMessage());
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? dialog.getClass().getSimpleName() : message.getText().toString();
    }

    /** All visible texts under a view (diagnostics). */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(view.getId() > 0 ? name(view.getId()) : "-").append('=').append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Where the user sees the floor point (x, y) (metres) on the page's map: pixels of the map view. */
    static float[] onMap(DeviceActivity page, double x, double y) {
        RPMapView map = page.findViewById(R.id.rpmapview);
        try {
            java.lang.reflect.Method toView = MapTransformView.class.getDeclaredMethod("mapToView",
                    com.dorrinia.android.slamwarelite.PointF.class);
            toView.setAccessible(true);
            android.graphics.Point p = (android.graphics.Point) toView.invoke(map.getScrollMapView(),
                    new com.dorrinia.android.slamwarelite.PointF((float) x, (float) y));
            return new float[]{p.x, p.y};
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finger on the view: down at the first point, moving through the others, up at the last. */
    static void touch(Phone phone, View view, float[]... points) {
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(start, start + 40L * i, action, points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            phone.run(100);
        }
        phone.run(300);
    }

    /** A finger drags on the view from one point to another, in steps of 12 pixels or more (a drag, not a tap). */
    static void drag(Phone phone, View view, float[] from, float[] to) {
        int steps = Math.max(1, (int) (Math.hypot(to[0] - from[0], to[1] - from[1]) / 12));
        float[][] points = new float[steps + 2][];
        points[0] = from;
        for (int i = 1; i <= steps + 1; i++) {
            float t = Math.min(1, i / (float) steps);
            points[i] = new float[]{from[0] + (to[0] - from[0]) * t, from[1] + (to[1] - from[1]) * t};
        }
        touch(phone, view, points);
    }

    /** A long finger stroke through the points, as fast as the screen reports them (no pause between). */
    static void stroke(Phone phone, View view, List<float[]> points) {
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < points.size(); i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.size() - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(start, start + 16L * i, action, points.get(i)[0], points.get(i)[1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        phone.run(500);
    }
}
