/*
 * Sends the ids of the given regions as a flat int array in p, in list order.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

import java.util.List;

public class SweepRegionDeleteMoshi extends BaseMqttMoshi {
    @Keep
    @Json(name = "p")
    public int[] param;

    @Keep
    public void setParam(List<SweepRegionParamMoshi> items) {
        // An empty list gives an empty array. A null list throws before param is replaced.
        this.param = new int[items.size()];

        int i = 0;
        for (SweepRegionParamMoshi region : items
        ) {
            this.param[i++] = region.getId();
        }
    }
}
