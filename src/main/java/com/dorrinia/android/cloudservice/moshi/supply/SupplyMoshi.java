/*
 * Builds a supply stats payload whose list is serialized under the JSON key stats even though the
 * field is named status; the no-argument constructor fills it with three fixed entries.
 */
package com.dorrinia.android.cloudservice.moshi.supply;

import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

public class SupplyMoshi extends BaseMoshi {

    /**
     * Initialized at declaration so it already exists when the constructor body appends to it.
     */
    @Json(name = "stats")
    @Keep
    public List<SupplyCategory> status = new ArrayList<>();

    /**
     * Entries go in as FILTER (id 0), BRUSHBAR (id 2), SIDEBRUSH (id 1), so list position does not
     * equal category id; each entry's Category and Supply share id and name.
     */
    public SupplyMoshi(){
        SupplyCategory supplyCategory = new SupplyCategory(new Category(0,"FILTER"),
                new Supply(0,"FILTER",540000000L,100L,"2017-08-04T03:06:59.684+0000"));
        status.add(supplyCategory);
        supplyCategory = new SupplyCategory(new Category(2,"BRUSHBAR"),
                new Supply(2,"BRUSHBAR",1080000000L,100L,"2017-08-07T07:06:58.269+0000"));
        status.add(supplyCategory);
        supplyCategory = new SupplyCategory(new Category(1,"SIDEBRUSH"),
                new Supply(1,"SIDEBRUSH",720000000L,100L,"2017-11-10T07:04:04.126+0000"));
        status.add(supplyCategory);
    }
}
