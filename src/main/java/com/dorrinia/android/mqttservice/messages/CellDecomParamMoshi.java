/*
 * Holds one double read from or written to the JSON field celldecom_distance.
 */
package com.dorrinia.android.mqttservice.messages;

import com.squareup.moshi.Json;

public class CellDecomParamMoshi {
    @Json(name = "celldecom_distance")
    public double celldecomDistance;
}
