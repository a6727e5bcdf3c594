/*
 * Decodes an ad configuration: file type, product, type, a per-country list of AdRegionMoshi
 * entries, and start and expiry time strings. The package-private fields are filled by Moshi. The
 * two time getters parse their string with Joda-Time on every call and return a java.util.Date
 * instead of the raw text.
 */
package com.dorrinia.android.cloudservice.moshi.resource;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class AdConfigMoshi {
    @Json(name = "expire_time")
    @Keep
    String expireTime;

    @Json(name = "file_type")
    @Keep
    String fileType;

    @Json(name = "product")
    @Keep
    String product;

    @Json(name = "region")
    @Keep
    List<AdRegionMoshi> regions;

    @Json(name = "start_time")
    @Keep
    String startTime;

    @Json(name = "type")
    @Keep
    String type;


    /**
     * The string is parsed by Joda's ISO parser, so a malformed value throws here rather than
     * during JSON decoding.
     */
    public Date getExpireTime() {
        return DateTime.parse(expireTime).toDate();
    }

    public String getFileType() {
        return fileType;
    }

    public String getProduct() {
        return product;
    }

    public List<AdRegionMoshi> getRegions() {
        return regions;
    }

    public Date getStartTime() {
        return DateTime.parse(startTime).toDate();
    }

    public String getType() {
        return type;
    }
}
