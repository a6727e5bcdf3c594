/*
 * Sends a displacement and an angle, both doubles, under the short JSON keys d and a inside the
 * message's p object.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public final class RockerPublishMoshi extends BaseMqttMoshi {
    @Keep
    @Json(name = "p")
    public RockerParamMqttMoshi param;

    public static final class RockerParamMqttMoshi {
        @Keep
        @Json(name = "d")
        public double displacement;
        @Keep
        @Json(name = "a")
        public double angle;
    }
}
