/*
 * Holds the error and error_description fields of an error response body, decoded by Moshi.
 */
package com.dorrinia.android.cloudservice.moshi;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class ErrorBodyMoshi {
    @Keep @Json(name = "error")
    public String error;
    @Keep @Json(name = "error_description")
    public String error_description;
}
