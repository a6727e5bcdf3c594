/*
 * Reads a p array of SweepRegionParamMoshi entries and exposes it as a list.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

public class SweepRegionMoshi extends BaseMqttMoshi {
    @Keep
    @Json(name = "p")
    public SweepRegionParamMoshi[] param;

    /**
     * Copies the entries into a fresh ArrayList, so callers can add or remove items without
     * touching param. A null or missing p gives an empty list.
     */
    @Keep
    public List<SweepRegionParamMoshi> getParam() {
        List<SweepRegionParamMoshi> items = new ArrayList<>();
        if (this.param != null) {
            for (SweepRegionParamMoshi item : this.param) {
                items.add(item);
            }
        }

        return items;
    }
}
