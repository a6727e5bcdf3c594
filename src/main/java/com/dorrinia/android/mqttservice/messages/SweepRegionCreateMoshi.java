/*
 * Builds a create request whose p value is an array of region entries. Each entry copies the
 * label, points, type code and rad from one SweepRegionParamMoshi, in list order, while id and
 * number are left out. param stays null until setParam runs.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.dorrinia.android.slamwarelite.PointF;
import com.squareup.moshi.Json;

import java.util.List;

public class SweepRegionCreateMoshi extends BaseMqttMoshi {
    static class CreateMoshi {
        @Keep
        @Json(name = "label")
        public String label;

        @Keep
        @Json(name = "points")
        public PointF[] points = new PointF[4];

        @Keep
        @Json(name = "type")
        public int type;

        @Keep
        @Json(name = "rad")
        public float rad;

        public CreateMoshi(String label, PointF[] points, int type, float rad) {
            this.label = label;
            // Keeps the caller's array itself, so later changes to the source region's points also
            // show in this entry.
            this.points = points;
            this.type = type;
            this.rad = rad;
        }

    }

    @Keep
    @Json(name = "p")
    public CreateMoshi[] param;

    @Keep
    public void setParam(List<SweepRegionParamMoshi> items) {
        // The array is sized to the list, so an empty list yields an empty JSON array, and a null
        // list throws.
        this.param = new CreateMoshi[items.size()];

        int i = 0;
        for (SweepRegionParamMoshi region : items
        ) {
            this.param[i++] = new CreateMoshi(region.getLabel(),
                    region.getPoints(),
                    region.type,
                    region.getRad());
        }
    }
}
