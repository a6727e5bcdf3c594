/*
 * Builds an update request whose p value is an array with one entry per region, in list order.
 * Each entry carries the id, label, corner points, type code and rad copied from a
 * SweepRegionParamMoshi. The region's number is not sent.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.dorrinia.android.slamwarelite.PointF;
import com.squareup.moshi.Json;

import java.util.List;

public class SweepRegionUpdateMoshi extends BaseMqttMoshi {
    static class UpdateMoshi {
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

        @Keep
        @Json(name = "id")
        public int id;

        public UpdateMoshi(int id, String label, PointF[] points, int type, float rad) {
            this.id = id;
            this.label = label;
            // Keeps the caller's array, so each entry shares the points array of its source
            // region.
            this.points = points;
            this.type = type;
            this.rad = rad;
        }

    }

    @Keep
    @Json(name = "p")
    public UpdateMoshi[] param;

    @Keep
    public void setParam(List<SweepRegionParamMoshi> items) {
        // Replaces any earlier param. A null list throws at items.size() before param changes.
        this.param = new UpdateMoshi[items.size()];

        int i = 0;
        for (SweepRegionParamMoshi region : items
        ) {
            this.param[i++] = new UpdateMoshi(
                    region.getId(),
                    region.getLabel(),
                    region.getPoints(),
                    region.type,
                    region.getRad());
        }
    }
}
