/*
 * Carries an untyped p value, so any JSON shape fits the payload.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public final class SimpleMqttMoshi extends BaseMqttMoshi {
    @Keep
    @Json(name = "p")
    public Object param;
}
