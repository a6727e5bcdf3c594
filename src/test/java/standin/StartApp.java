package standin;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The program's start (the README's start command, `mvn -q -B test -Dtest=StartApp`): the host's
 * part only. It starts the stand-ins on localhost (the cloud seeded with an account and its two
 * robots, the MQTT broker, the robots) and points the app's host setting at them; Robolectric
 * creates BaseApplication from the manifest; then the phone starts the manifest's launcher
 * activity and each activity the app starts after it, prints each one that shows and writes a PNG
 * of it (and of its last frame, when that differs) under the build directory's screens/, until the
 * app rests on a screen that waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** How long the screen in front must stay unchanged to count as waiting for the user. */
    private static final long REST_MS = 10_000;

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
        System.out.println("[start] cloud " + System.getProperty("cloud.url") + ", resources "
                + System.getProperty("cloud.resource.url") + ", broker " + System.getProperty("mqtt.url"));
    }

    @Test
    public void start() throws IOException {
        File dir = screensDir();
        File[] old = dir.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
        Phone phone = Phone.of(Phone.application());
        phone.setScreenListener(new Phone.ScreenListener() {
            private int count;
            private Bitmap shown;

            @Override
            public void onShown(Activity activity) {
                shown = phone.capture();
                write(shown, activity, "");
            }

            @Override
            public void onLeaving(Activity activity) {
                Bitmap last = phone.capture();
                if (shown == null || !shown.sameAs(last)) {
                    write(last, activity, "-last");
                }
            }

            private void write(Bitmap bitmap, Activity activity, String suffix) {
                File file = new File(dir, String.format("%02d-%s%s.png", ++count, activity.getClass().getSimpleName(), suffix));
                Phone.writePng(bitmap, file);
                System.out.println("[start] png " + file.getPath());
            }
        });
        phone.launch();
        Activity rest = phone.runUntilRest(REST_MS, 120_000);
        System.out.println("[start] the app waits for the user on " + rest.getClass().getName());
    }

    /** screens/ in the build directory (where the build put resources.ap_, target/ by default). */
    static File screensDir() throws IOException {
        Properties config = new Properties();
        try (InputStream in = StartApp.class.getClassLoader()
                .getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File dir = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "screens");
        dir.mkdirs();
        return dir;
    }
}
