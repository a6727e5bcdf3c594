/*
 * Adds an integer action parameter, sent under key p, next to the inherited function code f.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public final class ActionOperatePublishMoshi extends BaseMqttMoshi {

  /**
   * The action type
   */
  @Json(name = "p")
  @Keep
  public int param;
}
