/*
 * Thin static wrappers over SharedPreferences for string, int and boolean values, plus removal.
 * Each call looks up the file again through the Context. Writes go through apply, so a read right
 * after a put sees the new value in memory, while the disk write happens later.
 */
package com.dorrinia.android.robohome.util;

import android.content.Context;

/**
 * All entries live in the preferences file named after the package. Each method comes in two
 * overloads: one takes the file mode as its last argument, the other fixes MODE_PRIVATE.
 */
public class PreferenceHelper {
    public static String getString(Context c, String key, String defaultValue) {
        return getString(c, key, defaultValue, Context.MODE_PRIVATE);
    }

    public static void putString(Context c, String key, String val) {
        putString(c, key, val, Context.MODE_PRIVATE);
    }

    public static void putInt(Context c, String key, int val) {
        putInt(c, key, val, Context.MODE_PRIVATE);
    }

    public static String getString(Context c, String key, String defaultValue,
                                   int mode) {
        // Returns defaultValue when the key is absent. A key stored under another type makes
        // getString throw ClassCastException.
        return c.getSharedPreferences(c.getPackageName(), mode).getString(key,
                defaultValue);
    }

    public static void putString(Context c, String key, String val, int mode) {
        // apply() updates the in-memory map at once and writes to disk in the background, so no
        // success or failure is reported to the caller.
        c.getSharedPreferences(c.getPackageName(), mode).edit()
                .putString(key, val).apply();
    }

    public static int getInt(Context c, String key, int defaultValue) {
        return getInt(c, key, defaultValue, Context.MODE_PRIVATE);
    }

    public static void putInt(Context c, String key, int val, int mode) {
        c.getSharedPreferences(c.getPackageName(), mode).edit()
                .putInt(key, val).apply();
    }

    public static int getInt(Context c, String key, int defaultValue, int mode) {
        // An absent key gives defaultValue; for example, getInt(c, "count", 0) on a fresh install
        // returns 0.
        return c.getSharedPreferences(c.getPackageName(), mode).getInt(key,
                defaultValue);
    }

    public static void putBoolean(Context c, String key, boolean val) {
        putBoolean(c, key, val, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context c, String key, boolean defaultValue) {
        return getBoolean(c, key, defaultValue, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context c, String key, boolean val, int mode) {
        c.getSharedPreferences(c.getPackageName(), mode).edit()
                .putBoolean(key, val).apply();
    }

    public static boolean getBoolean(Context c, String key,
                                     boolean defaultValue, int mode) {
        return c.getSharedPreferences(c.getPackageName(), mode).getBoolean(key,
                defaultValue);
    }

    public static void remove(Context c, String key, int mode) {
        // Removing a key that is not there changes nothing. As with the puts, the change is
        // applied asynchronously.
        c.getSharedPreferences(c.getPackageName(), mode).edit().remove(key)
                .apply();
    }

    public static void remove(Context c, String key) {
        remove(c, key, Context.MODE_PRIVATE);
    }
}
