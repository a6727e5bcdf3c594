/*
 * A BaseMessageMoshi payload, so MessageMoshi.parseContent can produce it. It carries a type
 * string and a data string, each exposed through a getter.
 */
package com.dorrinia.android.cloudservice.moshi.message;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class BroadcastMessageMoshi extends BaseMessageMoshi {
    @Json(name = "data")
    @Keep
    public String data;

    @Json(name = "type")
    @Keep
    public String type;

    public String getData() {
        return data;
    }

    public String getType() {
        return type;
    }
}
