/*
 * Moshi model of one page of a paged result: page index and size, first and last flags, totals,
 * sort orders and the content items of type T. Because T is erased at runtime, content decodes as
 * T only when the adapter is requested with a parameterized type.
 */
package com.dorrinia.android.cloudservice.moshi;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

import java.util.List;

public final class PageMoshi<T extends BaseMoshi> extends BaseMoshi {

    @Keep @Json(name = "number")
    public int number;
    @Keep @Json(name = "size")
    public int size;
    @Keep @Json(name = "first")
    public boolean first;
    @Keep @Json(name = "last")
    public boolean last;
    @Keep @Json(name = "totalPages")
    public int totalPages;
    @Keep @Json(name = "totalElements")
    public int totalElements;
    @Keep @Json(name = "numberOfElements")
    public int numberOfElements;
    @Keep @Json(name = "sort")
    public List<PageSortMoshi> sort;
    @Keep @Json(name = "content")
    public  List<T> content;
}
