/*
 * Sends a p array of id and number pairs, one per region, built by setParam from
 * SweepRegionParamMoshi objects in list order.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

import java.util.List;

public class SweepRegionStartMoshi extends BaseMqttMoshi {
    public static class StartMoshi {
        @Keep
        @Json(name = "id")
        public int id;
        @Keep
        @Json(name = "number")
        public int number;

        /**
         * The no-argument constructor gives Moshi a way to build instances when reading JSON.
         */
        public StartMoshi() {
        }

        public StartMoshi(int id, int number) {
            this.id = id;
            this.number = number;
        }

    }

    @Keep
    @Json(name = "p")
    public StartMoshi[] param;

    @Keep
    public void setParam(List<SweepRegionParamMoshi> items) {
        this.param = new StartMoshi[items.size()];

        int i = 0;
        for (SweepRegionParamMoshi region : items
        ) {
            // Reads number as a field directly, so a region made by the point constructor sends id
            // -1 and number 1.
            this.param[i++] = new StartMoshi(region.getId(), region.number);
        }
    }
}
