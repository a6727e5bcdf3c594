/*
 * Holds message ids as numbers under the JSON key messages. Only a setter is provided, so code
 * fills it and then encodes it.
 */
package com.dorrinia.android.cloudservice.moshi.message;

import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

import java.util.List;

public class DeviceDeleteMoshi extends BaseMoshi {
    @Json(name = "messages")
    @Keep
    List<Long> messages;

    public void setMessages(List<Long> messages) {
        this.messages = messages;
    }
}
