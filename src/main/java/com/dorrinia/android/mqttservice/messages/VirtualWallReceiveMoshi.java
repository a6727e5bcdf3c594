/*
 * Decodes p as wall entries of two [x, y] points each and rebuilds them as a Vector of Line
 * objects on every call.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.PointF;
import com.squareup.moshi.Json;

import java.util.Vector;

public final class VirtualWallReceiveMoshi extends BaseMqttMoshi {
    @Keep
    @Json(name = "p")
    public float[][][] points;

    @Keep
    public Vector<Line> getVirtualWall() {
        Vector<Line> lines = new Vector<>();

        if (points != null) {
            for (float[][] point : points) {
                // Entries with fewer than two points, or a point with fewer than two numbers, are
                // skipped, and extra values are ignored. For example, [[0,0],[5,1,9]] gives a line
                // from (0,0) to (5,1).
                if (point.length >= 2) {
                    float[] start = point[0];
                    float[] end = point[1];

                    if (point[0].length >= 2 && point[1].length >= 2) {
                        lines.add(new Line(new PointF(start[0], start[1]), new PointF(end[0], end[1])));
                    }

                }
            }
        }

        return lines;
    }
}
