/*
 * Holds an int volume percent under sound_volume_percent, with no range check applied.
 */
package com.dorrinia.android.mqttservice.messages;

import com.squareup.moshi.Json;

public class SoundVolumeParamMoshi {
    @Json(name = "sound_volume_percent")
    public int soundVolumePercent;
}
