/*
 * Holds a firmware progress report that Moshi maps from one-letter JSON keys: an error code, the
 * total step count, and the current step's index, name and progress.
 */
package com.dorrinia.android.mqttservice.moshi;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public final class FirmwareProgressMoshi {
    /**
     * s
     */
    @Json(name = "s")
    @Keep
    public int error;

    /**
     * t
     */
    @Json(name = "t")
    @Keep
    public int totalStep;

    /**
     * n
     */
    @Json(name = "n")
    @Keep
    public String currentStepName;

    /**
     * c
     */
    @Json(name = "c")
    @Keep
    public int currentStep;

    /**
     * p
     */
    @Json(name = "p")
    @Keep
    public int currentStepProgress;

}
