/*
 * Wraps a CellDecomParamMoshi payload under the JSON key p.
 */
package com.dorrinia.android.mqttservice.messages;

import com.squareup.moshi.Json;

public class CellDecomMoshi extends BaseMqttMoshi {
    @Json(name = "p")
    public CellDecomParamMoshi param;
}
