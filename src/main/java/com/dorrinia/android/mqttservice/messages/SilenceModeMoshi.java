/*
 * Wraps a SilenceParamMoshi as the p payload of a BaseMqttMoshi message.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class SilenceModeMoshi extends BaseMqttMoshi {
    @Keep
    @Json(name = "p")
    public SilenceParamMoshi param;
}
