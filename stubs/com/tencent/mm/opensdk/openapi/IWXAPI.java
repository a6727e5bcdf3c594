/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk:wechat-sdk-android): only the members the app calls.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * The app's handle on WeChat, made by WXAPIFactory.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    /** Hands the request to WeChat; its answer comes back later through the app's WXEntryActivity. */
    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer from the Intent that started WXEntryActivity and gives it to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
