/*
 * Holds the map identifier string serialized under the JSON key map_id.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class SetMapParamMoshi {
    @Keep
    @Json(name = "map_id")
    public String mapId;
}
