/*
 * Decodes a model configuration: a version number, a last-update string and the list of
 * ModelTypeMoshi entries, each wrapping one ModelMoshi.
 */
package com.dorrinia.android.cloudservice.moshi.model;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

import java.util.List;

public class ModelConfigMoshi {

    @Json(name = "last_updated")
    @Keep
    public String last_updated;

    @Json(name = "model_types")
    @Keep
    public List<ModelTypeMoshi> model_types;

    @Json(name = "version")
    @Keep
    public Integer version;

}
