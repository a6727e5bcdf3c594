package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

/**
 * Sweep mode sent as a bare int under "p".
 */
public class SweepModeMoshi extends BaseMqttMoshi {
    @Keep
    @Json(name = "p")
    public int mode;
}
