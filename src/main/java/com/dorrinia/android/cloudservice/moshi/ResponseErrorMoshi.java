/*
 * Moshi model of an error response. Keys missing from the JSON leave the strings null and code at
 * 0.
 */
package com.dorrinia.android.cloudservice.moshi;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class ResponseErrorMoshi {
    @Keep @Json(name = "error")
    public String error;
    @Keep @Json(name = "error_description")
    public String errorDescription;
    @Keep @Json(name = "code")
    public int code;
    @Keep @Json(name = "type")
    public String type;
    @Keep @Json(name = "message")
    public String message;
}
