/*
 * Pairs one ModelMoshi with a type string; ModelConfigMoshi holds a list of these.
 */
package com.dorrinia.android.cloudservice.moshi.model;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class ModelTypeMoshi {
    @Json(name = "model")
    @Keep
    public ModelMoshi model;

    @Json(name = "type")
    @Keep
    public String type;
}
