/*
 * Holds a system event as Moshi reads it from JSON: raw key and type strings, device id, timestamp
 * text, message, an integer value and untyped data. getKeyEnum and getTypeEnum convert the raw
 * strings through fromValue on every call. The timestamp stays a string, and receivedAt is set
 * only by callers.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

import org.joda.time.DateTime;

import app.mqtt.model.SystemEventKey;
import app.mqtt.model.SystemEventType;

public class NotificationSystemEventParamMoshi {

    /**
     * Typed as Object, so Moshi fills it with maps, lists, strings, doubles or booleans to match
     * the JSON.
     */
    @Keep
    @Json(name = "data")
    Object data;

    @Keep
    @Json(name = "message")
    String message;

    @Keep
    @Json(name = "value")
    int value;

    /**
     * Marked transient, so Moshi neither reads nor writes this field.
     */
    private transient DateTime receivedAt;

    @Keep
    @Json(name = "key")
    String key;

    public void setType(String type) {
        this.type = type;
    }

    @Keep
    @Json(name = "type")
    String type;

    @Keep
    @Json(name = "device_id")
    String device_id;

    @Keep
    @Json(name = "timestamp")
    String timestamp;

    public String getDeviceId() {
        return this.device_id;
    }

    /**
     * Raw key string mapped through SystemEventKey.fromValue.
     */
    public SystemEventKey getKeyEnum() {
        return SystemEventKey.fromValue(this.key);
    }

    public String getTimestamp() {
        return timestamp;
    }

    public SystemEventType getTypeEnum() {
        return SystemEventType.fromValue(this.type);
    }

    public DateTime getReceivedAt() {
        return receivedAt;
    }

    public void setReceivedAt(DateTime receivedAt) {
        this.receivedAt = receivedAt;
    }
}
