/*
 * Builds a p object of fourteen boolean flags sent together in one message. Each field maps to a
 * short JSON key that often differs from its Java name, such as run_time for sweepTime. Renaming a
 * field therefore leaves the wire name unchanged, while editing a @Json name changes what is sent.
 * Any flag left unset goes out as false, since primitive booleans default to false.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public final class StartMqttUpdatePublishMoshi extends BaseMqttMoshi {
    @Keep
    @Json(name = "p")
    public StartMqttUpdateParamMoshi param;

    /**
     * Static, because Moshi's reflective adapter cannot build non-static inner classes.
     */
    public static final class StartMqttUpdateParamMoshi {
        @Keep
        @Json(name = "run_time")
        public boolean sweepTime;
        @Keep
        @Json(name = "dc")
        public boolean dcConnected;
        @Keep
        @Json(name = "s_map")
        public boolean sweepMap;
        @Keep
        @Json(name = "b_chr")
        public boolean batteryCharging;
        @Keep
        @Json(name = "d_pose")
        public boolean dockPose;
        @Keep
        @Json(name = "e_map")
        public boolean exploreMap;
        @Keep
        @Json(name = "v_wall")
        public boolean virtualWall;
        @Keep
        @Json(name = "c_act")
        public boolean currentAction;
        @Keep
        @Json(name = "b_tmp")
        public boolean boardTemperature;
        @Keep
        @Json(name = "pose")
        public boolean pose;
        @Keep
        @Json(name = "sweep_area")
        public boolean sweepArea;
        @Keep
        @Json(name = "b_per")
        public boolean batteryPercentage;
        @Keep
        @Json(name = "sweeping_region")
        public boolean sweepingRegion;
        @Keep
        @Json(name = "mop_sensor_mount")
        public boolean mopSensorMount;

    }
}
