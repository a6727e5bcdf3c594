/*
 * Decodes the common fields of an OAuth-style token response and decides when its access token
 * should be treated as expired. Each instance records its own creation time in whole seconds.
 * isExpired adds a 30-second margin to the seconds elapsed since then and compares the sum with
 * expires. Subclasses add fields, such as a refresh token, but share this check.
 */
package com.dorrinia.android.cloudservice.moshi.oauth;

import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

import org.joda.time.DateTime;

public abstract class BaseTokenMoshi extends BaseMoshi {
    /**
     * token访问凭证。
     */
    @Json(name = "access_token")
    @Keep
    public String accessToken;

    /**
     * access token有效期，单位为秒。
     */
    @Json(name = "expires_in")
    @Keep
    public long expires;

    /**
     * token类型。
     */
    @Json(name = "token_type")
    @Keep
    public String tokenType;

    /**
     * access权限范围。
     */
    @Json(name = "scope")
    @Keep
    public String scope;


    /**
     * Seconds since the epoch, set by the field initializer when the instance is constructed. It
     * is transient, so Moshi neither reads nor writes it, and the token's age counts from
     * creation, not from any server time.
     */
    private transient long issuedAt = DateTime.now().getMillis() / 1000;

    /**
     * @return 当前access token是否过期（提前30秒视为过期）。
     */
    public boolean isExpired() {
        long now = DateTime.now().getMillis() / 1000;
        // Example: with expires 3600, 3570 elapsed seconds give 3600 >= 3600, so the token is
        // expired, while at 3569 it is not. An absent expires_in leaves 0, which reads as expired
        // from the start while the clock runs forward.
        return (now - issuedAt + 30) >= expires;
    }
}
