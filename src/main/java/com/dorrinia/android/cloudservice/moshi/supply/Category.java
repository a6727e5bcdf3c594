/*
 * Holds one supply category as a numeric id and a name, mapped to the JSON keys category_id and
 * name; SupplyCategory pairs it with a Supply.
 */
package com.dorrinia.android.cloudservice.moshi.supply;

import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

public class Category extends BaseMoshi {

    @Json(name = "name")
    @Keep
    public String name;

    @Json(name = "category_id")
    @Keep
    public Integer category_id;

    public Category(Integer category_id, String name){
        this.name = name;
        this.category_id = category_id;
    }
}
