/*
 * Groups the app name, device token, language, platform and user id as strings under matching
 * snake_case JSON keys for Moshi.
 */
package com.dorrinia.android.cloudservice.moshi.xg;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class XGMoshi {

    @Json(name = "app_name")
    @Keep
    public String app_name;

    @Json(name = "device_token")
    @Keep
    public String device_token;

    @Json(name = "language")
    @Keep
    public String language;

    @Json(name = "platform")
    @Keep
    public String platform;

    @Json(name = "user_id")
    @Keep
    public String user_id;
}
