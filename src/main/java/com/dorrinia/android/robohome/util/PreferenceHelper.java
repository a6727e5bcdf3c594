package com.dorrinia.android.robohome.util;

import android.content.Context;

/**
 * All entries live in the preferences file named after the package. Methods with suffix 3 fix
 * MODE_PRIVATE and methods with suffix 2 take a mode. For ints the roles swap: putInt2 and getInt3
 * fix the mode, while putInt3 and getInt2 take it. The unsuffixed boolean and remove methods fix it
 * too.
 */
public class PreferenceHelper {
    public static String getString3(Context c, String key, String defaultValue) {
        return getString2(c, key, defaultValue, Context.MODE_PRIVATE);
    }

    public static void putString3(Context c, String key, String val) {
        putString2(c, key, val, Context.MODE_PRIVATE);
    }

    public static void putInt2(Context c, String key, int val) {
        putInt3(c, key, val, Context.MODE_PRIVATE);
    }

    public static String getString2(Context c, String key, String defaultValue,
                                    int mode) {
        // Returns defaultValue when the key is absent.
        return c.getSharedPreferences(c.getPackageName(), mode).getString(key,
                defaultValue);
    }

    public static void putString2(Context c, String key, String val, int mode) {
        // apply() writes to disk in the background, but reads in this process see the new value at
        // once.
        c.getSharedPreferences(c.getPackageName(), mode).edit()
                .putString(key, val).apply();
    }

    public static int getInt3(Context c, String key, int defaultValue) {
        return getInt2(c, key, defaultValue, Context.MODE_PRIVATE);
    }

    public static void putInt3(Context c, String key, int val, int mode) {
        c.getSharedPreferences(c.getPackageName(), mode).edit()
                .putInt(key, val).apply();
    }

    public static int getInt2(Context c, String key, int defaultValue, int mode) {
        return c.getSharedPreferences(c.getPackageName(), mode).getInt(key,
                defaultValue);
    }

    public static void putBoolean(Context c, String key, boolean val) {
        putBoolean2(c, key, val, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context c, String key, boolean defaultValue) {
        return getBoolean2(c, key, defaultValue, Context.MODE_PRIVATE);
    }

    public static void putBoolean2(Context c, String key, boolean val, int mode) {
        c.getSharedPreferences(c.getPackageName(), mode).edit()
                .putBoolean(key, val).apply();
    }

    public static boolean getBoolean2(Context c, String key,
                                      boolean defaultValue, int mode) {
        return c.getSharedPreferences(c.getPackageName(), mode).getBoolean(key,
                defaultValue);
    }

    public static void remove2(Context c, String key, int mode) {
        c.getSharedPreferences(c.getPackageName(), mode).edit().remove(key)
                .apply();
    }

    public static void remove(Context c, String key) {
        remove2(c, key, Context.MODE_PRIVATE);
    }
}
