package com.dorrinia.android.cloudservice.moshi.resource;

import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

import java.util.Locale;

public class AdRegionMoshi extends BaseMoshi {
    @Json(name = "country")
    @Keep
    String country;

    @Json(name = "file")
    @Keep
    String fileName;

    @Json(name = "link")
    @Keep
    String link;


    public String getCountry() {
        // Lower-cases independently of the device locale. Throws if country was absent from the JSON.
        return country.toLowerCase(Locale.ROOT);
    }

    public String getFileName() {
        return fileName;
    }

    public String getLink() {
        return link;
    }
}
