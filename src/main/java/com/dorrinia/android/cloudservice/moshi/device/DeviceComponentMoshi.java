/*
 * Moshi model naming one device component with its hardware and firmware strings, all read from
 * snake_case JSON keys.
 */
package com.dorrinia.android.cloudservice.moshi.device;

import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

public final class DeviceComponentMoshi extends BaseMoshi {

    @Keep @Json(name = "component_name")
    public String componentName;
    @Keep @Json(name = "hardware")
    public String hardware;
    @Keep @Json(name = "firmware")
    public String firmware;
}
