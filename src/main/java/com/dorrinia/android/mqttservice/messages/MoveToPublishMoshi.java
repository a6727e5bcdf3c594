/*
 * Carries an x, y target point as doubles under the JSON key p. The point sits in a static nested
 * class, which Moshi's reflective adapter requires.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public final class MoveToPublishMoshi extends BaseMqttMoshi {
    @Keep
    @Json(name = "p")
    public MoveToLocationMoshi param;

    public static final class MoveToLocationMoshi {
        @Keep
        @Json(name = "x")
        public double x;
        @Keep
        @Json(name = "y")
        public double y;
    }
}
