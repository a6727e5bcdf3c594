/*
 * Stand-in for the Weibo SDK, 4.x API (com.sina.weibo.sdk): only the members the app calls.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * The app's Weibo key, its redirect URL and the scope it asks for.
 */
public class AuthInfo {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
