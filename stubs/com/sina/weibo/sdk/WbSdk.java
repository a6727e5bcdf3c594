/*
 * Stand-in for the Weibo SDK, 4.x API (com.sina.weibo.sdk): only the members the app calls.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Holds the app's Weibo registration; sharing needs it.
 */
public class WbSdk {
    private static AuthInfo authInfo;

    private WbSdk() {
    }

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    /** Throws, as the real SDK does, when install was not called first. */
    public static void checkInit() {
        if (authInfo == null) {
            throw new RuntimeException("please init sdk before use it. Wb.install()");
        }
    }
}
