package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.IOException;

/**
 * MediaStore.Images.Media.getBitmap as Android runs it: it decodes the picture the content
 * resolver serves for the Uri (a picker's or a FileProvider's). Robolectric's own shadow answers
 * every Uri with a blank 100x100 bitmap; tests where a picked picture is the input add this one
 * with {@code @Config(shadows = MediaStoreImages.class)}.
 */
@Implements(MediaStore.Images.Media.class)
public class MediaStoreImages {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        return reflector(MediaReflector.class).getBitmap(resolver, uri);
    }

    @ForType(MediaStore.Images.Media.class)
    interface MediaReflector {
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver resolver, Uri uri);
    }
}
