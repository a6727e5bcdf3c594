/*
 * Holds one linked account as returned by the service, mapping the JSON keys id, name and type
 * onto public string fields for Moshi.
 */
package com.dorrinia.android.cloudservice.moshi.user;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class BindingAccountMoshi {

    @Json(name = "id")
    @Keep
    public String id;

    @Json(name = "name")
    @Keep
    public String name;

    @Json(name = "type")
    @Keep
    public String type;
}
