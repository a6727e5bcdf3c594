/*
 * Holds the list of regions read from JSON; the nested RegionInfo models one list element with an
 * integer id and count.
 */
package com.dorrinia.android.cloudservice.moshi.device;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

import java.util.List;

public class RegionMoshi {
    @Keep
    @Json(name = "regions")
    public List<RegionInfo> regions;

    public static class RegionInfo {
        @Keep
        @Json(name = "id")
        public int id;

        @Keep
        @Json(name = "count")
        public int count;
    }
}
