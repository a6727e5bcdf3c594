/*
 * Carries the WeChat profile received when binding an account: gender, avatar image URL, language,
 * nickname and union id. These come in addition to whatever RefreshMoshi declares.
 */
package com.dorrinia.android.cloudservice.moshi.wechat;

import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.oauth.RefreshMoshi;
import com.squareup.moshi.Json;

public class BindAccountInfoMoshi extends RefreshMoshi {

    @Json(name = "gender")
    @Keep
    public String gender;

    @Json(name = "head_img_url")
    @Keep
    public String head_img_url;

    @Json(name = "language")
    @Keep
    public String language;

    @Json(name = "nickname")
    @Keep
    public String nickname;

    @Json(name = "union_id")
    @Keep
    public String union_id;
}
