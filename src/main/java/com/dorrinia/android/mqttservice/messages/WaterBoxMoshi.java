/*
 * Carries a single boolean as the p value of the message.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class WaterBoxMoshi extends BaseMqttMoshi {
    @Keep
    @Json(name = "p")
    public boolean param;
}
