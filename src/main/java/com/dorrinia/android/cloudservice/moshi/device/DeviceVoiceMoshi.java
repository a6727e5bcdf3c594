/*
 * Describes a voice package of a device, read by Moshi from JSON: version, maker, model, size,
 * checksum, dates and the voice's name in several languages. Only the nested properties, the voice
 * name and the voice id as a UUID have accessors here. The other private fields are filled through
 * their @Json keys.
 */
package com.dorrinia.android.cloudservice.moshi.device;

import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

import java.util.UUID;

public class DeviceVoiceMoshi extends BaseMoshi {

    @Json(name = "version")
    @Keep
    private int version;
    @Json(name = "manufacturer_id")
    @Keep
    private int manufacturerId;
    @Json(name = "manufacturer_name")
    @Keep
    private String manufacturerName;
    @Json(name = "model_id")
    @Keep
    private int modelId;
    @Json(name = "model_name")
    @Keep
    private String modelName;
    @Json(name = "voice_id")
    @Keep
    private String voiceId;
    @Json(name = "voice_name")
    @Keep
    private String voiceName;
    @Json(name = "description")
    @Keep
    private String description;
    /**
     * Nested object under the properties key; it stays null when the JSON has no such key.
     */
    @Json(name = "properties")
    @Keep
    private Properties properties;
    @Json(name = "last_updated")
    @Keep
    private String lastUpdated;
    @Json(name = "created")
    @Keep
    private String created;
    @Json(name = "size")
    @Keep
    private int size;
    @Json(name = "checksum")
    @Keep
    private String checksum;
    @Json(name = "language")
    @Keep
    private String language;
    @Json(name = "gender")
    @Keep
    private String gender;

    public Properties getProperties() {
        return properties;
    }

    /**
     * Converts the string voice_id into a UUID. It returns null both when the id is absent and
     * when UUID.fromString rejects its form, so callers must check for null instead of catching an
     * exception.
     */
    public UUID getVoiceUuid() {
        if (voiceId == null) {
            return null;
        }
        try {
            return UUID.fromString(voiceId);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public String getVoiceName() {
        return voiceName;
    }


    /**
     * Holds one voice name per language, each read from its own JSON key such as
     * english_voice_name. A key missing from the JSON leaves its field null, and each getter
     * returns its field unchanged.
     */
    public static class Properties {
        @Keep
        @Json(name = "english_voice_name")
        private String english;

        @Keep
        @Json(name = "japanese_voice_name")
        private String japanse;

        @Keep
        @Json(name = "french_voice_name")
        private String french;

        @Keep
        @Json(name = "german_voice_name")
        private String german;

        @Keep
        @Json(name = "korean_voice_name")
        private String korean;

        @Keep
        @Json(name = "spanish_voice_name")
        private String spanish;

        @Keep
        @Json(name = "chinese_voice_name")
        private String chinese;

        @Keep
        @Json(name = "italian_voice_name")
        private String italian;

        @Keep
        @Json(name = "czech_voice_name")
        private String czech;

        @Keep
        public String getEnglish() {
            return english;
        }

        @Keep
        public String getJapanse() {
            return japanse;
        }

        @Keep
        public String getFrench() {
            return french;
        }

        @Keep
        public String getGerman() {
            return german;
        }

        @Keep
        public String getKorean() {
            return korean;
        }

        @Keep
        public String getSpanish() {
            return spanish;
        }

        @Keep
        public String getChinese() {
            return chinese;
        }

        @Keep
        public String getItalian() {
            return italian;
        }

        @Keep
        public String getCzech() {
            return czech;
        }
    }
}
