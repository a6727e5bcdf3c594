/*
 * Decodes a p object holding an index, a sweep id and rows of floats under the keys i, s and d.
 * getRoboTrack turns those rows into PointF objects on each call.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.dorrinia.android.slamwarelite.PointF;
import com.squareup.moshi.Json;

import java.util.ArrayList;

public final class RoboTrackReceiveMoshi extends BaseMqttMoshi {
    @Keep
    @Json(name = "p")
    public RoboTrackParamMoshi param;

    public static final class RoboTrackParamMoshi {
        @Keep
        @Json(name = "i")
        public int index;

        @Keep
        @Json(name = "s")
        public int sweepId;

        @Keep
        @Json(name = "d")
        public float[][] tracks;

        @Keep
        public ArrayList<PointF> getRoboTrack() {
            ArrayList<PointF> points = new ArrayList<>();

            // When the d key is missing, tracks is null and the method returns an empty list.
            if (tracks != null) {
                for (float[] tracks : tracks) {
                    // Rows shorter than two are dropped and extra values are ignored, so
                    // [[1,2],[3],[4,5,6]] gives (1,2) and (4,5).
                    if (tracks.length >= 2) {
                        points.add(new PointF(tracks[0], tracks[1]));
                    }
                }
            }

            return points;
        }
    }
}
