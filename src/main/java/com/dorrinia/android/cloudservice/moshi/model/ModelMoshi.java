/*
 * Decodes one device model entry: numeric manufacturer and model ids with their display names. The
 * ids are primitive ints, so they stay 0 when their keys are missing.
 */
package com.dorrinia.android.cloudservice.moshi.model;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class ModelMoshi {

    @Json(name = "manufacturer_id")
    @Keep
    public int manufacturer_id;

    @Json(name = "model_id")
    @Keep
    public int model_id;

    @Json(name = "model_name")
    @Keep
    public String model_name;

    @Json(name = "manufacturer_name")
    @Keep
    public String manufacturer_name;

}
