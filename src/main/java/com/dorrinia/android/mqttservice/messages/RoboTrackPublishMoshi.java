/*
 * Sends a single integer index as the p value of the message.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public final class RoboTrackPublishMoshi extends BaseMqttMoshi {
    @Keep
    @Json(name = "p")
    public int index;
}
