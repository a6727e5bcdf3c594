/*
 * Wraps a SetMapParamMoshi, which carries a map id, as the p payload.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class SetMapMoshi extends BaseMqttMoshi {
    @Keep
    @Json(name = "p")
    public SetMapParamMoshi param;
}
