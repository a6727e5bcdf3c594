/*
 * Holds a pose as six floats, x, y, z, roll, pitch and yaw, each under a JSON key of the same
 * name.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public final class PoseMqttMoshi {
    @Keep
    @Json(name = "y")
    public float y;

    @Keep
    @Json(name = "yaw")
    public float yaw;

    @Keep
    @Json(name = "z")
    public float z;

    @Keep
    @Json(name = "roll")
    public float roll;

    @Keep
    @Json(name = "x")
    public float x;

    @Keep
    @Json(name = "pitch")
    public float pitch;
}
