/*
 * Pairs a Category with its Supply under the JSON keys category and supply, forming one element of
 * the stats list in SupplyMoshi.
 */
package com.dorrinia.android.cloudservice.moshi.supply;

import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

public class SupplyCategory extends BaseMoshi {

    @Json(name = "category")
    @Keep
    public Category category;

    @Json(name = "supply")
    @Keep
    public Supply supply;

    public SupplyCategory(Category category, Supply supply){
        this.category=category;
        this.supply=supply;
    }
}
