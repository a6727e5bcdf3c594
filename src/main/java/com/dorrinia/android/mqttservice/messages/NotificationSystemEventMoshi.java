/*
 * Wraps a NotificationSystemEventParamMoshi as the p payload of a BaseMqttMoshi message.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class NotificationSystemEventMoshi extends BaseMqttMoshi {
    @Keep
    @Json(name = "p")
    public NotificationSystemEventParamMoshi param;
}
