/*
 * Encodes each Line as a pair of [x, y] points, which gives p a three-level float array ordered
 * like the input list.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.dorrinia.android.slamwarelite.Line;
import com.squareup.moshi.Json;

import java.util.List;

public final class VirtualWallPublishMoshi extends BaseMqttMoshi {
    @Keep
    @Json(name = "p")
    public float[][][] param;

    @Keep
    public void setParam(List<Line> virtualWall) {
        param = new float[virtualWall.size()][2][2];

        int i = 0;
        for (Line line:
                virtualWall) {
            float[] start = new float[2];
            float[] end = new float[2];
            start[0] = line.getStartX();
            start[1] = line.getStartY();
            end[0] = line.getEndX();
            end[1] = line.getEndY();
            float[][] b = new float[2][2];
            b[0] = start;
            b[1] = end;
            // For a line from (1,2) to (3,4), the entry stored here is [[1,2],[3,4]]. A null list
            // throws before any array is built.
            param[i++] = b;
        }
    }
}
