/*
 * Maps four JSON fields, command, data, param and id, onto public fields for Moshi. The data and
 * param fields both use the MopModeDataMoshi type.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class MopModeParamMoshi {
    @Keep
    @Json(name = "command")
    public String command;

    @Keep
    @Json(name = "data")
    public MopModeDataMoshi data;

    @Keep
    @Json(name = "param")
    public MopModeDataMoshi param;

    @Keep
    @Json(name = "id")
    public String id;

}
