/*
 * Wraps the region object that Moshi reads from JSON key region.
 */
package com.dorrinia.android.cloudservice.moshi.device;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class InfoMoshi {
    @Keep
    @Json(name = "region")
    public RegionMoshi region;
}
