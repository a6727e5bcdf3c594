/*
 * Plain Moshi holder for a firmware description read from JSON.
 */
package com.dorrinia.android.cloudservice.moshi.firm;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class FirmwareMoshi {
    @Json(name = "brief")
    @Keep
    public String brief;

    @Json(name = "date")
    @Keep
    public String date;

    @Json(name = "firmware")
    @Keep
    public String firmware;

    /**
     * The JSON key, not the field name, decides the binding: key fireware_id fills firmware_id,
     * and key model fills mode.
     */
    @Json(name = "fireware_id")
    @Keep
    public String firmware_id;

    @Json(name = "manufacturer")
    @Keep
    public String manufacturer;

    @Json(name = "model")
    @Keep
    public String mode;

    @Json(name = "checksum")
    @Keep
    public String  checksum;
}
