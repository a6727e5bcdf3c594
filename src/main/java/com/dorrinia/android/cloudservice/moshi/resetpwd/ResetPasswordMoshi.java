/*
 * Carries a new password and a pin under the JSON keys password and pin.
 */
package com.dorrinia.android.cloudservice.moshi.resetpwd;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class ResetPasswordMoshi {
    @Json(name = "password")
    @Keep
    public String password;

    @Json(name = "pin")
    @Keep
    public String pin;
}
