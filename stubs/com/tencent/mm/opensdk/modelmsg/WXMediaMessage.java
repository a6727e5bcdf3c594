/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk:wechat-sdk-android): only the members the app calls.
 */
package com.tencent.mm.opensdk.modelmsg;

/**
 * The content of a share: a media object and an optional thumbnail (PNG or JPEG bytes).
 */
public final class WXMediaMessage {
    public IMediaObject mediaObject;
    public byte[] thumbData;

    /** What a message can carry. */
    public interface IMediaObject {
    }
}
