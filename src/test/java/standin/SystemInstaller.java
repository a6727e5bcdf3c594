package standin;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * The system's package installer as an app that is not the installer of record meets it: a
 * committed session is answered on its status receiver with STATUS_PENDING_USER_ACTION and the
 * Intent of the installer's confirmation screen, which the app must start (Robolectric's own
 * shadow reports success at once, with no status). Tests add it with
 * {@code @Config(shadows = SystemInstaller.class)} and read the package the app handed over.
 */
@Implements(PackageInstaller.Session.class)
public class SystemInstaller extends ShadowPackageInstaller.ShadowSession {

    /** The confirmation screen of the system installer. */
    public static final String CONFIRM_INSTALL = "android.content.pm.action.CONFIRM_INSTALL";

    /** The package bytes of the last committed session. */
    public static volatile byte[] committed;

    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    @Implementation
    @Override
    protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) {
        return written;
    }

    @Implementation
    @Override
    protected void commit(IntentSender statusReceiver) {
        committed = written.toByteArray();
        Intent status = new Intent()
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, new Intent(CONFIRM_INSTALL).setPackage("com.android.packageinstaller"));
        try {
            statusReceiver.sendIntent(RuntimeEnvironment.getApplication(), 0, status, null, null);
        } catch (IntentSender.SendIntentException e) {
            throw new IllegalStateException(e);
        }
    }
}
