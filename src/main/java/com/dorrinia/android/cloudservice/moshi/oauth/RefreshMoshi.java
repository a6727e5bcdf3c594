/*
 * A token response that also carries a refresh token; its expiry is checked by the inherited
 * isExpired.
 */
package com.dorrinia.android.cloudservice.moshi.oauth;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class RefreshMoshi extends BaseTokenMoshi {
    /**
     * refresh token，用于刷新access token。
     */
    @Json(name = "refresh_token")
    @Keep
    public String refreshToken;
}
