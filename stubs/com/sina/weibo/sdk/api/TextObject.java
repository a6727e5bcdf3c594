/*
 * Stand-in for the Weibo SDK, 4.x API (com.sina.weibo.sdk): only the members the app calls.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
