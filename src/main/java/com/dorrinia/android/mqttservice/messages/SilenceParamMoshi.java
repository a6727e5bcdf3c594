/*
 * Holds start and end strings under the keys s and e, plus an enable flag. The strings are passed
 * through without any format check.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class SilenceParamMoshi {
    @Keep
    @Json(name = "s")
    public String start;

    @Keep
    @Json(name = "e")
    public String end;

    @Keep
    @Json(name = "enable")
    public boolean enable;
}
