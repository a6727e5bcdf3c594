/*
 * Moshi model of drawn lines, each line an array of float x and y points.
 */
package com.dorrinia.android.cloudservice.moshi.app;

import android.support.annotation.Keep;

import com.dorrinia.android.slamwarelite.PointF;
import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

public class Image2PathMoshi {

    @Keep @Json(name = "lines")
    public float[][][] lines;

    /**
     * Each point contributes indexes 0 and 1 as x and y, and lines with no points are dropped. A
     * null lines array, or a point shorter than two values, throws.
     */
    public List<List<PointF>> getPaths() {
        List<List<PointF>> paths = new ArrayList<>();

        for (float[][] line : lines) {
            List<PointF> path = new ArrayList<>();
            for (float[] point : line) {
                path.add(new PointF(point[0], point[1]));
            }
            if (path.size() > 0)
                paths.add(path);
        }

        return paths;
    }
}
