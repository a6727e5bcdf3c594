/*
 * Moshi model of one sort order in a page: the sorted property, its direction as a string, an
 * ascending flag, null handling and case sensitivity.
 */
package com.dorrinia.android.cloudservice.moshi;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public final class PageSortMoshi extends BaseMoshi {

    @Keep @Json(name = "direction")
    public String direction;
    @Keep @Json(name = "nullHandling")
    public String nullHandling;
    @Keep @Json(name = "ascending")
    public boolean ascending;
    @Keep @Json(name = "property")
    public String property;
    @Keep @Json(name = "ignoreCase")
    public boolean ignoreCase;
}
