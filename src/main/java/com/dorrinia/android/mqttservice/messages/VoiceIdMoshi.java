/*
 * Carries a voice id string in p and offers it parsed as a UUID.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

import java.util.UUID;

public final class VoiceIdMoshi extends BaseMqttMoshi {
    @Keep
    @Json(name = "p")
    public VoiceIdParamMoshi param;

    public static final class VoiceIdParamMoshi {
        @Keep
        @Json(name = "voice_id")
        public String voiceId;

        public VoiceIdParamMoshi(String voiceId) {
            this.voiceId = voiceId;
        }

        @Keep
        public UUID getVoiceId() {
            // Returns null when voiceId is null or is not a valid UUID string, because the parse
            // error is swallowed. Callers must check for null rather than catch an exception.
            UUID id = null;
            try {
                if (voiceId != null) {
                    id = UUID.fromString(voiceId);
                }
            } catch (IllegalArgumentException ignored) {
            }
            return id;
        }
    }
}
