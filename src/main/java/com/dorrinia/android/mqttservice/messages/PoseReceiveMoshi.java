/*
 * Wraps a PoseMqttMoshi under the JSON key p of a BaseMqttMoshi message.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public final class PoseReceiveMoshi extends BaseMqttMoshi {
    @Keep
    @Json(name = "p")
    public PoseMqttMoshi param;
}
