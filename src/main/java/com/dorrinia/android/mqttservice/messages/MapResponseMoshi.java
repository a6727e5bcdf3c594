/*
 * Wraps a MapResponseParamMoshi under key p, next to the inherited function code f.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class MapResponseMoshi extends BaseMqttMoshi {

  @Json(name = "p")
  @Keep
  public MapResponseParamMoshi param;

}
