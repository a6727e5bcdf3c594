/*
 * Wraps a MopModeParamMoshi under key p, next to the inherited function code f.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class MopModeMoshi extends BaseMqttMoshi {

  @Json(name = "p")
  @Keep
  public MopModeParamMoshi param;

}
