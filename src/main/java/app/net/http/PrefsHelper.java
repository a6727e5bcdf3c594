/*
 * Reads int values from the SharedPreferences file named after the app package. getIntPref uses
 * MODE_PRIVATE and returns def when the key is absent.
 */
package app.net.http;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static int getIntPref(Context context, String key, int def) {
        return getIntPrefWithMode(context, key, def, Context.MODE_PRIVATE);
    }

    public static int getIntPrefWithMode(Context context, String key, int def, int mode) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), mode);
        return pref.getInt(key, def);
    }

}
