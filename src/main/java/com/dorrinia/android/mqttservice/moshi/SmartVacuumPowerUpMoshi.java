/*
 * Moshi model for a power-up message: it extends the shared base message and adds a nested
 * parameter object under JSON key p. That object carries an id, a requested value and a result,
 * and its three constructors set different subsets of those fields.
 */
package com.dorrinia.android.mqttservice.moshi;

import android.support.annotation.Keep;

import com.dorrinia.android.mqttservice.messages.BaseMqttMoshi;
import com.squareup.moshi.Json;

public class SmartVacuumPowerUpMoshi extends BaseMqttMoshi {

    /**
     * param
     */
    @Json(name = "p")
    @Keep
    public SmartVacuumPowerUpParamMoshi param;

    public static final class SmartVacuumPowerUpParamMoshi {
        /**
         * id
         */
        @Json(name = "id")
        @Keep
        public String id;

        /**
         * value
         */
        @Json(name = "value")
        @Keep
        public Boolean value;

        /**
         * result
         */
        @Json(name = "result")
        @Keep
        public Boolean result;

        /**
         * Sets id and value and leaves result null; the primitive argument is boxed into the
         * nullable Boolean field.
         */
        public SmartVacuumPowerUpParamMoshi(String id, boolean value) {
            this.id = id;
            this.value = value;
        }

        /**
         * Sets only the id, so value and result stay null.
         */
        public SmartVacuumPowerUpParamMoshi(String id) {
            this.id = id;
        }

        /**
         * No-argument constructor that leaves every field null, for Moshi to use when it builds
         * instances while parsing.
         */
        public SmartVacuumPowerUpParamMoshi() {}
    }
}
