/*
 * Maps the single JSON key app_id onto a public string field for Moshi.
 */
package com.dorrinia.android.cloudservice.moshi.wechat;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

/**
 * WeChat app id
 */
public class WeChatAppIdMoshi {

    @Json(name = "app_id")
    @Keep
    public String app_id;

}
