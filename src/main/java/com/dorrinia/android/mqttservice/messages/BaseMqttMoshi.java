package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

/**
 * Mqtt message root class
 */
public abstract class BaseMqttMoshi {

  /**
   * The function type
   */
  @Json(name = "f")
  @Keep
  public int function;

}
