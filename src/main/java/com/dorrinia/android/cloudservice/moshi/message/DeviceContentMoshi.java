/*
 * Decodes a device message payload that MessageMoshi.parseContent can produce from its content
 * string. It carries the device id and name, numeric manufacturer and model ids, the message text
 * and its type, and a creation time string, and exposes each through a getter.
 */
package com.dorrinia.android.cloudservice.moshi.message;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class DeviceContentMoshi extends BaseMessageMoshi {
    @Json(name = "created_time")
    @Keep
    public String created_time;

    @Json(name = "device_id")
    @Keep
    public String device_id;

    @Json(name = "device_name")
    @Keep
    public String device_name;

    /**
     * This is a primitive int, so a missing key leaves 0 instead of null; the same holds for
     * model_id.
     */
    @Json(name = "manufacturer_id")
    @Keep
    public int manufacturer_id;

    @Json(name = "message")
    @Keep
    public String message;

    @Json(name = "message_type")
    @Keep
    public String message_type;

    @Json(name = "model_id")
    @Keep
    public int model_id;

    public String getCreatedTime() {
        return created_time;
    }

    public String getDeviceId() {
        return device_id;
    }

    public String getDeviceName() {
        return device_name;
    }

    public int getManufacturerId() {
        return manufacturer_id;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageType() {
        return message_type;
    }

    public int getModelId() {
        return model_id;
    }
}
