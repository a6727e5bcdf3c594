package com.dorrinia.android.robohome.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.dorrinia.android.robohome.BaseApplication;

/**
 * Screen metrics and dp conversion, read from the application's display metrics.
 */
public class DisplayUtils {

    private static DisplayMetrics metrics() {
        Context context = BaseApplication.getAppContext();
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics();
    }

    /**
     * dp to pixels, rounded: 10 dp is 20 px at density 2.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * metrics().density);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    /**
     * Width (x) and height (y) of the screen in pixels.
     */
    public static Point getScreenSize() {
        DisplayMetrics metrics = metrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The system status bar's height in pixels, 0 where the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * False when the app's theme hides the status bar (windowFullscreen).
     */
    public static boolean isStatusBarShown() {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return true;
        }
        TypedArray attributes = context.getTheme()
                .obtainStyledAttributes(new int[]{android.R.attr.windowFullscreen});
        try {
            return !attributes.getBoolean(0, false);
        } finally {
            attributes.recycle();
        }
    }

    /**
     * a times b, rounded to the nearest pixel: density 2.625 times 10 dp gives 26.
     */
    public static int multiplyRounded(float a, float b) {
        return Math.round(a * b);
    }
}
