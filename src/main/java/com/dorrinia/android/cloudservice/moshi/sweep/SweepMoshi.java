/*
 * Holds sweep statistics mapped to JSON keys; a fresh instance starts with zero area and duration
 * and a fixed last_updated text, while the three totals start null.
 */
package com.dorrinia.android.cloudservice.moshi.sweep;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class SweepMoshi {

    @Json(name = "area_square")
    @Keep
    public Double area_square = 0d;

    @Json(name = "duration")
    @Keep
    public Long duration = 0L;

    @Json(name = "last_updated")
    @Keep
    public String last_updated = "2017-01-01T10:20:55.741+0000";

    /**
     * Null rather than zero until set, so an unset total can be told apart from a real zero.
     */
    @Json(name = "sweep_count")
    @Keep
    public Long sweep_count = null;

    @Json(name = "total_duration")
    @Keep
    public Long total_duration = null;

    @Json(name = "total_area_squre")
    @Keep
    public Double total_area_squre = null;
}
