/*
 * Sends a single spot location, x and y as doubles, inside a static nested class under the p key.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public final class SweepSpotPublishMoshi extends BaseMqttMoshi {
    @Keep
    @Json(name = "p")
    public SpotLocationMoshi param;

    public static final class SpotLocationMoshi {
        @Keep
        @Json(name = "x")
        public double x;
        @Keep
        @Json(name = "y")
        public double y;

    }
}
