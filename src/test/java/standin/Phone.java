package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The phone around the app under Robolectric, for the start harness and the job tests: the world
 * the app talks to (the cloud stand-in seeded with one account and its two robots, the broker and
 * the robots, started once per JVM), what the phone has installed (WeChat and Weibo), and what
 * Android does with the app's activities: it starts the launcher activity from the manifest, then
 * each activity the app starts (by its Intent), and moves the activities through their lifecycle
 * as one replaces another. Time runs on the main looper (Robolectric's clock, paused mode) and on
 * the wall clock together, so the app's handler timers and its RxJava timers (real threads) both
 * come due. It never does the app's work: every screen change is the app's own startActivity.
 */
public final class Phone {

    /** The seeded account: its sign-in name and password; the home Wi-Fi (2.4 GHz) its robots are on. */
    public static final String ACCOUNT = "owner@example.com";
    public static final String PASSWORD = "secret12";
    public static final String HOME_SSID = "Home";
    public static final String HOME_PASSWORD = "home-wifi-1";
    /** The app's manufacturer id (the HERON brand's robots) and the seeded robots' models. */
    public static final int MANUFACTURER = 21573;
    public static final int MODEL = 272;
    public static final int MODEL_2 = 288;

    private static final long STEP_MS = 100;

    private final Application app;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<ActivityController<?>, Integer> forResult = new HashMap<>();
    private final List<String> outside = new ArrayList<>();
    private final List<Intent> outsideIntents = new ArrayList<>();
    private ScreenListener listener;
    private boolean unshown;

    /** Told of each activity once it shows (laid out), and when another replaces it. */
    public interface ScreenListener {
        void onShown(Activity activity);

        void onLeaving(Activity activity);
    }

    private Phone(Application app) {
        this.app = app;
    }

    /**
     * Starts (once per JVM) the cloud stand-in, seeded with ACCOUNT, its two robots (models and
     * icons, a splash ad for the region, the latest app release = this one, the help guide pages),
     * the broker and a robot stand-in for each device; points the app's host settings at them. Call it before the
     * application is created (from @BeforeClass), as the world exists before the app starts.
     */
    public static void startStandIns() {
        Host.startCloud();
        if (CloudServer.call("userId", ACCOUNT) == null) {
            CloudServer.call("addModelType", MANUFACTURER, "Heron", MODEL, "HERON T7", "VACUUM");
            CloudServer.call("addModelType", MANUFACTURER, "Heron", MODEL_2, "HERON T8", "VACUUM");
            CloudServer.call("setModelIcon", MANUFACTURER, "" + MODEL, CloudServer.solidPng(96, 0x2f6fb5));
            CloudServer.call("setModelIcon", MANUFACTURER, "" + MODEL_2, CloudServer.solidPng(96, 0x3c9d5d));
            int ad = (Integer) CloudServer.call("addAd", "tesla", "splash", "image",
                    "2020-01-01T00:00:00.000+0000", "2099-01-01T00:00:00.000+0000");
            CloudServer.call("addAdRegion", ad, "US", "splash_us.png", CloudServer.solidPng(360, 0xf2a33a),
                    "https://shop.example/heron");
            CloudServer.call("setLatestApp", "HERON", 151, "2.1.3", 140, "This release", "PK".getBytes());
            CloudServer.call("addGuidePage", "mount/delta/user_guide", "User guide", "Start cleaning from the robot list.");
            CloudServer.call("addGuidePage", "mount/delta_pl/user_guide", "Instrukcja", "Sprzątanie uruchomisz z listy robotów.");
            CloudServer.call("addGuidePage", "mount/delta/device_guide", "Robot guide", "Empty the dust bin after each run.");
            CloudServer.call("addGuidePage", "mount/delta_pl/device_guide", "Instrukcja robota", "Opróżnij pojemnik po każdym sprzątaniu.");
            CloudServer.call("addAccount", ACCOUNT, PASSWORD, "Owner");
            CloudServer.call("addDevice", null, "Living room", MANUFACTURER, MODEL, "1.9.0", ACCOUNT);
            CloudServer.call("addDevice", null, "Upstairs", MANUFACTURER, MODEL_2, "1.9.0", ACCOUNT);
        }
        System.setProperty("guide.url", (String) CloudServer.call("webUrl"));
        Host.startBroker();
        Host.startRobots(HOME_SSID, 1.0);
    }

    /**
     * The phone of the application Robolectric created for this test: Paho's MqttService bound
     * as Android binds it, WeChat and Weibo installed, as on a phone with those apps, and the
     * phone on the home Wi-Fi.
     */
    public static Phone of(Application app) {
        Host.registerMqttService(app);
        Host.registerWifiService(app);
        install(app, "com.tencent.mm");
        install(app, "com.sina.weibo");
        // shared storage as on Android: the public folders (Pictures, Download) are in its root
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // at home, on the Wi-Fi the robots are on
        Host.addWifiNetwork(app, HOME_SSID, HOME_PASSWORD, 2437);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return new Phone(app);
    }

    private static void install(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    public Phone setScreenListener(ScreenListener listener) {
        this.listener = listener;
        return this;
    }

    /** Starts the app as the home screen does: the manifest's MAIN/LAUNCHER activity. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest has no launcher activity");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(intent, -1);
        return top();
    }

    /** The activity in front, or null. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Intents the app started that no activity of the app answers (a browser, WeChat, ...). */
    public List<String> outside() {
        return outside;
    }

    /** The Intents the app started that no activity of the app answers, as started. */
    public List<Intent> outsideIntents() {
        return outsideIntents;
    }

    /**
     * The app outside (a picker, the camera, ...) answers the last Intent the app started outside
     * itself for a result: Android hands the answer to the activity in front that asked for it.
     */
    public void answerOutside(int resultCode, Intent data) {
        shadowOf(top()).receiveResult(outsideIntents.get(outsideIntents.size() - 1), resultCode, data);
        follow();
    }

    /**
     * The user answers the system's permission dialog the activity in front asked for: allows
     * (the permissions are granted to the app) or denies.
     */
    public void answerPermissions(boolean allow) {
        Activity front = top();
        ShadowActivity.PermissionsRequest request = shadowOf(front).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        front.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        follow();
    }

    /** Lets ms of time pass (main looper and wall clock), following the app's activities. */
    public Activity run(long ms) {
        for (long passed = 0; passed < ms; passed += STEP_MS) {
            step();
        }
        return top();
    }

    /** Runs until an activity of the class is in front and shown; fails after maxMs. */
    public <T extends Activity> T runUntil(Class<T> activity, long maxMs) {
        for (long passed = 0; passed < maxMs; passed += STEP_MS) {
            if (activity.isInstance(top()) && !unshown) {
                return activity.cast(top());
            }
            step();
        }
        throw new AssertionError("no " + activity.getSimpleName() + " within " + maxMs + " ms; in front: "
                + (top() == null ? "nothing" : top().getClass().getSimpleName()));
    }

    /**
     * Runs until the activity in front has stayed in front for quietMs (the app waits for the
     * user); returns it. Fails after maxMs.
     */
    public Activity runUntilRest(long quietMs, long maxMs) {
        Activity front = null;
        long since = 0;
        for (long passed = 0; passed < maxMs; passed += STEP_MS) {
            step();
            if (top() != front) {
                front = top();
                since = passed;
            } else if (passed - since >= quietMs) {
                return front;
            }
        }
        throw new AssertionError("the app did not come to rest within " + maxMs + " ms");
    }

    private void step() {
        Looper main = Looper.getMainLooper();
        shadowOf(main).idleFor(Duration.ofMillis(STEP_MS));
        try {
            // the app's RxJava threads, Paho and the stand-ins run meanwhile on the wall clock
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(main).idle();
        follow();
        if (unshown && top() != null && top().getWindow().getDecorView().getWidth() > 0) {
            unshown = false;
            if (listener != null) {
                listener.onShown(top());
            }
        }
    }

    /** What Android does with the activities the app started or finished since the last step. */
    private void follow() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // the same start in the list with request codes (-1: not for a result)
            ShadowActivity.IntentForResult request = null;
            if (top() != null) {
                do {
                    request = shadowOf(top()).getNextStartedActivityForResult();
                } while (request != null && request.intent != next);
            }
            start(next, request == null ? -1 : request.requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                boolean front = i == stack.size() - 1;
                if (front) {
                    leaving(controller.get());
                    controller.pause();
                }
                stack.remove(i);
                syncTask();
                if (front && !stack.isEmpty()) {
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                    if (forResult.containsKey(controller)) {
                        Activity done = controller.get();
                        shadowOf(below.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                                shadowOf(done).getResultIntent());
                    }
                    below.restart().resume();
                    unshown = true;
                }
                forResult.remove(controller);
                controller.stop().destroy();
            }
        }
    }

    private void start(Intent intent, int requestCode) {
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        ComponentName component = intent.getComponent();
        if (component == null && resolved != null && resolved.activityInfo != null) {
            component = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        }
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            outside.add(intent.toUri(0));
            outsideIntents.add(intent);
            System.out.println("[phone] outside the app: " + intent.toUri(0));
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName(), false, app.getClassLoader()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity class " + component.getClassName(), e);
        }
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null && previous.get().getClass() == type && singleTop(intent, component)) {
            // a single-top activity in front takes the Intent itself (onNewIntent)
            previous.newIntent(intent);
            return;
        }
        int existing = singleTaskIndex(type, component);
        if (existing >= 0 && existing == stack.size() - 1) {
            previous.newIntent(intent);
            return;
        }
        if (existing >= 0) {
            // a single-task activity already in the task: the ones above it finish, it takes the Intent
            leaving(previous.get());
            previous.pause();
            ActivityController<? extends Activity> target = stack.get(existing);
            target.newIntent(intent);
            target.restart().resume();
            while (stack.size() > existing + 1) {
                ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
                forResult.remove(above);
                above.get().finish();
                above.stop().destroy();
            }
            syncTask();
            unshown = true;
            System.out.println("[phone] back to " + type.getName());
            return;
        }
        if (previous != null) {
            leaving(previous.get());
            previous.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        if (requestCode >= 0) {
            forResult.put(controller, requestCode);
        }
        syncTask();
        controller.setup();
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                stack.remove(previous);
                forResult.remove(previous);
                syncTask();
                previous.destroy();
            }
        }
        unshown = true;
        System.out.println("[phone] shows " + type.getName());
    }

    /** Where an activity of the type launched singleTask stands in the task, or -1. */
    private int singleTaskIndex(Class<? extends Activity> type, ComponentName component) {
        try {
            if (app.getPackageManager().getActivityInfo(component, 0).launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
                return -1;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().getClass() == type && !stack.get(i).get().isFinishing()) {
                return i;
            }
        }
        return -1;
    }

    private boolean singleTop(Intent intent, ComponentName component) {
        try {
            return (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    || app.getPackageManager().getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's task as ActivityManager reports it (getRunningTasks): its activities, bottom to top. */
    private void syncTask() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = new ComponentName(app, stack.get(0).get().getClass());
            task.topActivity = new ComponentName(app, stack.get(stack.size() - 1).get().getClass());
            task.numActivities = stack.size();
            task.numRunning = stack.size();
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private void leaving(Activity activity) {
        if (listener != null && !unshown) {
            listener.onLeaving(activity);
        }
    }

    /** The user presses the back key: Android hands it to the window in front. */
    public void pressBack() {
        Activity front = top();
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        follow();
    }

    /**
     * The user swipes the app away from the recent apps: Android finishes and destroys its
     * activities (the next test of a class then starts without the last one's screens listening).
     */
    public void closeApp() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.remove(i);
            if (i == stack.size() && !controller.get().isFinishing()) {
                controller.pause().stop();
            }
            controller.get().finish();
            controller.destroy();
        }
        forResult.clear();
        syncTask();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The phone loses its network (or gets it back): ConnectivityManager reports it, and calls
     * the network callbacks the app registered, as Android does.
     */
    public void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        android.net.Network network = org.robolectric.shadows.ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            if (online) {
                callback.onAvailable(network);
            } else {
                callback.onLost(network);
            }
        }
        follow();
    }

    /** The user taps the positive (OK) or the negative (Cancel) button of the dialog in front. */
    public void answerDialog(boolean positive) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog == null || !dialog.isShowing() ? null
                : dialog.findViewById(positive ? android.R.id.button1 : android.R.id.button2);
        if (button == null) {
            throw new AssertionError("no dialog with that button in front");
        }
        button.performClick();
        follow();
    }

    /** Runs until the condition holds; fails after maxMs. */
    public void waitFor(String what, long maxMs, BooleanSupplier condition) {
        for (long passed = 0; passed < maxMs; passed += 200) {
            if (condition.getAsBoolean()) {
                return;
            }
            run(200);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        throw new AssertionError("not within " + maxMs + " ms: " + what + "; in front: " + top()
                + (dialog != null && dialog.isShowing() ? ", " + dialog.getClass().getSimpleName() : ""));
    }

    /** The id of the seeded robot of that name. */
    @SuppressWarnings("unchecked")
    public static String deviceId(String name) {
        for (String id : (List<String>) CloudServer.call("deviceIds")) {
            try {
                if (name.equals(new JSONObject((String) CloudServer.call("deviceJson", id)).optString("device_name"))) {
                    return id;
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("no robot " + name);
    }

    /** The robot stand-in's state. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> robot(String deviceId) {
        return (Map<String, Object>) RobotStandIn.call(deviceId, "snapshot");
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** True when the screen in front shows a text view (or dialog line) holding the text. */
    public boolean shows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && unwrap(dialog) == top()
                && find(dialog.getWindow().getDecorView(), text) != null) {
            return true;
        }
        return top() != null && find(top().getWindow().getDecorView(), text) != null;
    }

    /** The visible text view holding the text under a view, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the phone shows: the activity in front, and the dialog it shows on top of it. */
    public Bitmap capture() {
        Activity front = top();
        View decor = front.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && unwrap(dialog) == front) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /** Writes a bitmap as a PNG file. */
    public static File writePng(Bitmap bitmap, File file) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
        return file;
    }

    private static Activity unwrap(Dialog dialog) {
        android.content.Context context = dialog.getContext();
        while (context instanceof android.content.ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The application Robolectric made from the manifest for the running test. */
    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }
}
