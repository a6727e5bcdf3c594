/*
 * A concrete token type that adds nothing to BaseTokenMoshi's fields or expiry check.
 */
package com.dorrinia.android.cloudservice.moshi.oauth;

public final class OAuthTokenMoshi extends BaseTokenMoshi {
}
