/*
 * Stand-in for the Weibo SDK, 4.x API (com.sina.weibo.sdk): only the members the app calls. It also plays the Weibo
 * app, which posts what it is given.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Shares from an Activity. The outcome goes to that Activity, when it is a WbShareCallback, on the main thread
 * after shareMessage has returned, as it would when the user comes back from Weibo.
 */
public class WbShareHandler {
    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        WbSdk.checkInit();
        registered = true;
        return true;
    }

    public void setProgressColor(int color) {
    }

    public void shareMessage(final WeiboMultiMessage message, boolean clientOnly) {
        if (!(activity instanceof WbShareCallback)) {
            return;
        }
        final WbShareCallback callback = (WbShareCallback) activity;
        final boolean sent = registered && message != null
                && (message.textObject != null || message.imageObject != null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sent) {
                    callback.onWbShareSuccess();
                } else {
                    callback.onWbShareFail();
                }
            }
        });
    }
}
