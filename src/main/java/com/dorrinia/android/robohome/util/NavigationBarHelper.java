package com.dorrinia.android.robohome.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.dorrinia.android.robohome.BaseApplication;

/**
 * The height of the system navigation bar, measured once and kept until reset. DeviceActivity
 * resets it when its root layout's bottom edge moves, which happens when the bar is shown or
 * hidden.
 */
public class NavigationBarHelper {

    private static volatile NavigationBarHelper instance;

    /**
     * In pixels; -1 until measured.
     */
    private int navigationBarHeight = -1;

    private NavigationBarHelper() {
    }

    public static NavigationBarHelper getInstance() {
        if (instance == null) {
            synchronized (NavigationBarHelper.class) {
                if (instance == null) {
                    instance = new NavigationBarHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The height in pixels the navigation bar takes from the app now: the display's full height
     * less the height apps may use; 0 while the bar is hidden or the system has none.
     */
    public synchronized int getNavigationBarHeight() {
        if (navigationBarHeight < 0) {
            Context context = BaseApplication.getAppContext();
            WindowManager windowManager = context == null ? null
                    : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return 0;
            }
            Display display = windowManager.getDefaultDisplay();
            Point full = new Point();
            Point usable = new Point();
            display.getRealSize(full);
            display.getSize(usable);
            navigationBarHeight = Math.max(0, full.y - usable.y);
        }
        return navigationBarHeight;
    }

    /**
     * Forgets the measured height, so the next read measures again.
     */
    public synchronized void reset() {
        navigationBarHeight = -1;
    }
}
