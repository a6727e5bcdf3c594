package com.dorrinia.android.robohome.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import timber.log.Timber;

/**
 * Opens other apps: a store app by its deep link, or the browser for a web address.
 */
public class AppLauncher {

    /**
     * True when the app with this package name is installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens uri (an app's deep link or an http(s) address) in the app that handles it. An address
     * no installed app handles, such as an empty one, opens nothing.
     */
    public static void launchUri(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "no app opens %s", uri);
        }
    }
}
