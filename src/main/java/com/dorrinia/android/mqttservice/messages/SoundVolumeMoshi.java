/*
 * Wraps a SoundVolumeParamMoshi as the p payload of the message.
 */
package com.dorrinia.android.mqttservice.messages;

import com.squareup.moshi.Json;

public class SoundVolumeMoshi extends BaseMqttMoshi {
    @Json(name = "p")
    public SoundVolumeParamMoshi param;
}
