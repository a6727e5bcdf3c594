/*
 * Lazily created singleton whose initialize, onResume and onPause hooks all have empty bodies.
 */
package com.dorrinia.android.robohome.manager;

import android.content.Context;

public class ContextHelper {
    private static volatile ContextHelper instance;

    private ContextHelper() {
    }

    public void initialize(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    /**
     * Double-checked locking on the volatile field creates exactly one instance.
     */
    public static ContextHelper getInstance() {
        if (instance == null) {
            synchronized (ContextHelper.class) {
                if (instance == null) {
                    instance = new ContextHelper();
                }
            }
        }

        return instance;
    }
}
