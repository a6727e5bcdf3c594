/*
 * Describes one region: four corner points, an id, an integer type code, a label, rad and number,
 * all mapped for Moshi. The point constructor starts a region with id -1, an empty label, rad 0
 * and number 1 around the four given points. The copy constructor duplicates another region field
 * by field but clones its points array. getTypeEnum resolves the type code through
 * SweepRegionType.fromValue each time it is called.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.dorrinia.android.slamwarelite.PointF;
import com.squareup.moshi.Json;

public class SweepRegionParamMoshi {
    public SweepRegionParamMoshi(PointF p0, PointF p1, PointF p2, PointF p3, int type) {
        id = -1;
        label = "";
        this.type = type;
        rad = 0f;
        number = 1;
        points[0] = p0;
        points[1] = p1;
        points[2] = p2;
        points[3] = p3;
    }

    public SweepRegionParamMoshi(SweepRegionParamMoshi item) {
        id = item.id;
        label = item.label;
        type = item.type;
        // The clone is shallow: the new array holds the same PointF objects, so mutating a point
        // affects both regions, but setPoints on either one replaces slots only in its own array.
        points = item.points.clone();
        rad = item.rad;
        number = item.number;
    }

    public enum SweepRegionType {
        SweepRegionTypeScope,
        SweepRegionTypeRestricted,
        SweepRegionTypeRestrictedForMop;

        /**
         * Only 0, 1 and 2 map to a constant; any other value returns null, so callers must handle
         * null.
         */
        public static SweepRegionType fromValue(int value) {
            switch (value) {
                case 0:
                    return SweepRegionTypeScope;
                case 1:
                    return SweepRegionTypeRestricted;
                case 2:
                    return SweepRegionTypeRestrictedForMop;
                default:
                    return null;
            }
        }
    }

    @Keep
    @Json(name = "points")
    public PointF[] points = new PointF[4];

    @Keep
    @Json(name = "id")
    public int id;

    @Keep
    @Json(name = "type")
    public int type;

    @Keep
    @Json(name = "label")
    public String label;

    @Keep
    @Json(name = "rad")
    public float rad;

    @Keep
    @Json(name = "number")
    public int number;

    public void setNumber(int number) {
        this.number = number;
    }

    public String getLabel() {
        return label;
    }

    public PointF[] getPoints() {
        return points;
    }

    public float getRad() {
        return rad;
    }

    public SweepRegionType getTypeEnum() {
        return SweepRegionType.fromValue(type);
    }

    public void setRad(float rad) {
        this.rad = rad;
    }

    public void setPoints(PointF p0, PointF p1, PointF p2, PointF p3) {
        this.points[0] = p0;
        this.points[1] = p1;
        this.points[2] = p2;
        this.points[3] = p3;
    }

    public int getId() {
        return id;
    }
}
