/*
 * Decodes a single hash string from the JSON key hash.
 */
package com.dorrinia.android.cloudservice.moshi.resource;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class IconHashMoshi {

    @Json(name = "hash")
    @Keep
    public String hash;

}
