/*
 * Holds one consumable supply record mapped to the JSON keys supply_id, name, duration, usage_time
 * and created, and SupplyMoshi builds instances through the constructor, whose arguments follow
 * field order.
 */
package com.dorrinia.android.cloudservice.moshi.supply;

import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

public class Supply extends BaseMoshi {

    @Json(name = "supply_id")
    @Keep
    public Integer supply_id;

    @Json(name = "name")
    @Keep
    public String name;

    @Json(name = "duration")
    @Keep
    public Long duration;

    @Json(name = "usage_time")
    @Keep
    public Long usage_time;

    /**
     * Kept as raw timestamp text; nothing here parses or validates it.
     */
    @Json(name = "created")
    @Keep
    public String created;

    public Supply(Integer supply_id, String name, Long duration, Long usage_time, String created){
        this.supply_id=supply_id;
        this.name=name;
        this.duration=duration;
        this.usage_time=usage_time;
        this.created=created;
    }
}
