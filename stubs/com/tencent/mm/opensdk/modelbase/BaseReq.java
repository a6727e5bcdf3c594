/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk:wechat-sdk-android): only the members the app calls.
 */
package com.tencent.mm.opensdk.modelbase;

/**
 * A request the app sends to WeChat.
 */
public abstract class BaseReq {
    public String transaction;

    /** The command type, one of the ConstantsAPI.COMMAND_* numbers (1 sign-in, 2 share). */
    public abstract int getType();
}
