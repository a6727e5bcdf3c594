/*
 * Carries one boolean that is read from or written to the JSON key response.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class MapResponseParamMoshi {

  @Json(name = "response")
  @Keep
  public boolean response;

}
