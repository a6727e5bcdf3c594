/*
 * Stand-in for the Weibo SDK, 4.x API (com.sina.weibo.sdk): only the members the app calls.
 */
package com.sina.weibo.sdk.api;

/**
 * A Weibo post: text and an image.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
