/*
 * Reads upgrade progress from p: step progress, step name, total steps, current step and a status
 * code, each under a one-letter key. The inner key p is distinct from the outer p that holds this
 * object.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public final class VoiceUpgradeProcessMoshi extends BaseMqttMoshi {
    @Keep
    @Json(name = "p")
    public UpgradeProcessMoshi param;

    public static final class UpgradeProcessMoshi {
        @Keep
        @Json(name = "p")
        public int currentStepProgress;
        @Keep
        @Json(name = "n")
        public String currentStepName;
        @Keep
        @Json(name = "t")
        public int totalStep;
        @Keep
        @Json(name = "c")
        public int currentStep;
        @Keep
        @Json(name = "s")
        public int updateStatus;
    }
}
